package com.ralnetra.android.common.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The biller list's section index: letters map to first positions and positions back to letters.
 */
public class AlphabetIndexerTest {

    private static class Item implements AlphabetIndexer.AlphabetIndexable {
        private final String value;

        Item(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static List<Item> items(String... values) {
        List<Item> list = new ArrayList<Item>();
        for (String value : values) {
            list.add(new Item(value));
        }
        return list;
    }

    @Test
    public void sectionsFollowTheFirstLetter() {
        List<Item> list = items("1st Bank", "acme", "Bell", "Duke");
        AlphabetIndexer<Item> indexer = new AlphabetIndexer<Item>(list, " abcde");

        assertEquals(Arrays.asList(" ", "A", "B", "C", "D", "E"), Arrays.asList(indexer.getSections()));
        // A letter with no item points at the next item after it, or past the end.
        assertEquals(0, indexer.getPositionForSection(0));
        assertEquals(1, indexer.getPositionForSection(1));
        assertEquals(3, indexer.getPositionForSection(3));
        assertEquals(4, indexer.getPositionForSection(5));
        // A digit falls in the space section; case does not matter.
        assertEquals(0, indexer.getSectionForPosition(0));
        assertEquals(1, indexer.getSectionForPosition(1));
        assertEquals(4, indexer.getSectionForPosition(3));
        assertEquals(0, indexer.getSectionForPosition(9));
    }

    @Test
    public void removalsFromTheOwnersListAreSeen() {
        List<Item> list = items("Acme", "Bell", "Duke");
        AlphabetIndexer<Item> indexer = new AlphabetIndexer<Item>(list, " ABCD");
        list.remove(1);
        assertEquals(1, indexer.getPositionForSection(2));
        assertEquals(4, indexer.getSectionForPosition(1));
    }
}
