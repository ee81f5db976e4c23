/*
 * Checks PagedList's page rules. Adding fills pages up to the page size, and an insert into a full
 * page splits it. compact removes null gaps, after which flat positions and iteration skip both
 * the removed gaps and empty pages.
 */
package com.sonyericsson.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedListTest {

    @Test
    public void pagesHoldAtMostPageSizeItems() {
        PagedList list = new PagedList(2);
        for (String item : new String[] {"a", "b", "c", "d", "e"}) {
            // With page size 2, five items fill the pages [a, b] [c, d] [e].
            list.addLast(item);
        }
        assertEquals(3, list.getPageCount());
        assertEquals(1, list.getPageItemCount(2));

        // A full page split by an insert keeps its first page-size items; the rest opens the
        // next page.
        list.insertSplitting(0, 1, "x");
        assertEquals(4, list.getPageCount());
        assertEquals("x", list.get(0, 1));
        assertEquals("b", list.get(1, 0));
        assertEquals("c", list.get(2, 0));
        assertEquals(6, list.size());
    }

    @Test
    public void flatPositionsSkipEmptyPagesOnceGapsAreCompacted() {
        PagedList list = new PagedList(3);
        list.addPage();
        list.addToPage(0, "a");
        list.addToPage(0, null);
        list.addToPage(0, "b");
        list.addPage();
        list.addPage();
        list.addToPage(2, "c");

        list.compact();

        // After compact the pages are [a, b] [] [c], so flat position 2 is c, on page 2 at offset
        // 0.
        list.setOffset(2);
        assertEquals(2, list.getCurrentPage());
        assertEquals(0, list.getOffset());
        ArrayList items = new ArrayList();
        for (Object item : list) {
            items.add(item);
        }
        assertEquals("[a, b, c]", items.toString());
    }
}
