// Stand-in for Realm (an in-memory object store): a list field of a model class.
package io.realm;

import java.util.ArrayList;

/** A plain list; the store copies its elements together with the object holding it. */
public class RealmList<E> extends ArrayList<E> {
}
