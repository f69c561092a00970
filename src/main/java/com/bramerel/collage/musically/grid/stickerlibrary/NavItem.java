/*
 * Holds one navigation drawer entry: a title, an icon resource and a new-badge flag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

public class NavItem {
    String title;
    int iconRes;
    boolean isNew =false;
    public NavItem(String title, int iconRes,int id) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
