// Stand-in for Realm (an in-memory object store): the base class of model classes.
package io.realm;

/** Objects handed out by queries are managed: they are the stored data itself. */
public abstract class RealmObject {
    transient boolean managed;

    public boolean isManaged() {
        return managed;
    }

    /** Removes this managed object from the store; needs a write transaction. */
    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.remove(this);
    }
}
