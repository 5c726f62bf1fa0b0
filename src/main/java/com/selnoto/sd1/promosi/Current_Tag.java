package com.selnoto.sd1.promosi;

/**
 * The navigation drawer index; a new instance starts at the home item (0).
 */
public class Current_Tag {
    private int navIndex = 0;

    /**
     * There is no setter, so every instance reports 0.
     */
    public int getNavIndex() {
        return navIndex;
    }
}
