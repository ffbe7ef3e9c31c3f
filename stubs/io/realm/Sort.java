// Stand-in for Realm (an in-memory object store): the sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
