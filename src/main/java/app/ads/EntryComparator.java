/*
 * Singleton comparator for HistoryItem2 that hands every comparison to
 * TranslateRepository.compareByName; the private constructor leaves INSTANCE as its only object.
 */
package app.ads;

import java.util.Comparator;

import model.HistoryItem2;

/** Entry comparator. */
public final class EntryComparator implements Comparator<HistoryItem2> {

    public static final EntryComparator INSTANCE = new EntryComparator();

    private EntryComparator() {
    }

    /**
     * Case-insensitive order by name.
     */
    @Override
    public final int compare(HistoryItem2 entryA, HistoryItem2 entryB) {
        return TranslateRepository.compareByName(entryA, entryB);
    }
}
