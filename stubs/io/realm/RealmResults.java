// Stand-in for Realm (an in-memory object store): the read-only list of managed objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every object in these results (which then become empty); needs a write transaction. */
    public boolean deleteAllFromRealm() {
        Realm.checkWrite();
        for (E row : rows) {
            Realm.remove(row);
        }
        boolean deleted = !rows.isEmpty();
        rows.clear();
        return deleted;
    }
}
