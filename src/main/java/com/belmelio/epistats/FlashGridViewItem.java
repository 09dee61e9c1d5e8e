/*
 * Holds one grid card's decoded icon, its title taken from the file name, and its favorite flag.
 */
package com.belmelio.epistats;

import android.graphics.Bitmap;

public class FlashGridViewItem {
    public Bitmap icon;
    public String title;
    public boolean favorite;

    public FlashGridViewItem(Bitmap icon, String title, boolean favorite) {
        this.icon = icon;
        this.title = title;
        this.favorite = favorite;
    }
}
