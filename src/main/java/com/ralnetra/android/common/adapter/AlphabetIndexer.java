package com.ralnetra.android.common.adapter;

import android.widget.SectionIndexer;

import java.util.List;

/**
 * Section indexer over a list of items sorted by their value, one section per letter of an
 * alphabet.
 * <p>
 * Unlike android.widget.AlphabetIndexer, which reads a column of a Cursor, this reads each item's
 * {@link AlphabetIndexable#getValue()}. It keeps the list it is given and looks at it on every
 * call, so removals made by the owner are seen without rebuilding the indexer. Letters compare
 * without regard to case; a null or empty value counts as a space.
 */
public class AlphabetIndexer<T extends AlphabetIndexer.AlphabetIndexable> implements SectionIndexer {

    /**
     * An item that can be placed in an alphabet section.
     */
    public interface AlphabetIndexable {

        /**
         * The text whose first letter chooses the item's section.
         */
        String getValue();
    }

    private List<T> items;
    private String alphabet;
    private String[] sections;

    /**
     * The alphabet lists the section letters in ascending order, e.g. " ABCDEFGHIJKLMNOPQRSTUVWXYZ",
     * where the leading space collects values that start with a digit or a sign.
     */
    public AlphabetIndexer(List<T> items, String alphabet) {
        this.items = items;
        this.alphabet = alphabet.toUpperCase();
        sections = new String[alphabet.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(this.alphabet.charAt(i));
        }
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Returns the first position whose letter is the section's letter or later, or the item count
     * when there is none. For example, with "Acme", "Bell", "Duke" the section "C" gives 2.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section <= 0) {
            return 0;
        }
        if (section >= sections.length) {
            return items.size();
        }
        char letter = alphabet.charAt(section);
        for (int i = 0; i < items.size(); i++) {
            if (firstLetter(i) >= letter) {
                return i;
            }
        }
        return items.size();
    }

    /**
     * Returns the last section whose letter is not after the item's first letter; 0 when the item
     * comes before every letter or the position is outside the list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return 0;
        }
        char letter = firstLetter(position);
        int section = 0;
        for (int i = 0; i < sections.length; i++) {
            if (alphabet.charAt(i) <= letter) {
                section = i;
            }
        }
        return section;
    }

    private char firstLetter(int position) {
        String value = items.get(position).getValue();
        if (value == null || value.length() == 0) {
            return ' ';
        }
        return Character.toUpperCase(value.charAt(0));
    }
}
