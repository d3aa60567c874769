/*
 * Stand-in for the SlideAndDragListView library's Menu (com.yydcdut.sdlv), which no registry
 * serves: the buttons a row shows when it slides.
 */
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    /** onMenuItemClick's answers: leave the row as it is, or delete it. */
    public static final int ITEM_NOTHING = 0;
    public static final int ITEM_DELETE_FROM_BOTTOM_TO_TOP = 1;

    final List<MenuItem> items = new ArrayList<>();

    /**
     * The flag is accepted for the callers' sake; this stand-in always shows the buttons beside
     * the row.
     */
    public Menu(boolean slideOver) {
    }

    public void addItem(MenuItem menuItem) {
        items.add(menuItem);
    }
}
