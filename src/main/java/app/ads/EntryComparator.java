package app.ads;

import java.util.Comparator;

import model.HistoryItem2;

/** Entry comparator. */
public final class EntryComparator implements Comparator {

    /**
     * Stateless, so one shared instance serves all sorts.
     */
    public static final EntryComparator INSTANCE = new EntryComparator();

    private EntryComparator() {
    }

    /**
     * Both arguments must be HistoryItem2, otherwise the cast throws ClassCastException.
     */
    @Override
    public final int compare(Object entryA, Object entryB) {
        return TranslateRepository.compareByName((HistoryItem2) entryA, (HistoryItem2) entryB);
    }
}
