package app.ads;

import java.util.Comparator;

import data.SortableEntry;

/** Entry comparator. */
public final class EntryComparator implements Comparator {

    /**
     * Stateless, so one shared instance serves all sorts.
     */
    public static final EntryComparator INSTANCE = new EntryComparator();

    private EntryComparator() {
    }

    /**
     * Both arguments must be SortableEntry, otherwise the cast throws ClassCastException.
     */
    @Override
    public final int compare(Object entryA, Object entryB) {
        return TranslateRepository.compareByName((SortableEntry) entryA, (SortableEntry) entryB);
    }
}
