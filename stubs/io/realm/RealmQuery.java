// Stand-in for Realm (an in-memory object store): a query over the stored objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** AND binds tighter than or(); groups nest; a field may be a path such as "fromLanguage.key". */
public class RealmQuery<E> {
    private final Class<E> clazz;
    /** Open groups, innermost first; a group holds OR-ed terms of AND-ed conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return anyOf(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return anyOf(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return anyOf(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return anyOf(field, value);
    }

    public RealmQuery<E> in(String field, String[] values) {
        return anyOf(field, (Object[]) values);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return anyOf(field, (Object[]) values);
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    /** Nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Comparator<Object> c = Comparator.comparing(o -> (Comparable<Object>) value(o, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /**
     * The results are a snapshot taken now; Realm's results update themselves as the store
     * changes.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object o : Realm.rows(clazz)) {
            if (matches(groups.peek(), o)) {
                found.add(clazz.cast(o));
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> anyOf(String field, Object... values) {
        return add(o -> {
            Object v = value(o, field);
            for (Object x : values) {
                if (v instanceof Number a && x instanceof Number b ? a.longValue() == b.longValue() : Objects.equals(v, x)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object o) {
        for (List<Predicate<Object>> term : group) {
            if (term.stream().allMatch(p -> p.test(o))) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) {
                return null;
            }
            // An unknown field name throws only here, while rows are tested, so a query over an
            // empty class never throws; Realm rejects the name when the condition is added.
            Field f = Realm.fields(o.getClass()).stream().filter(x -> x.getName().equals(name)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Invalid field name: " + name));
            o = Realm.read(f, o);
        }
        return o;
    }
}
