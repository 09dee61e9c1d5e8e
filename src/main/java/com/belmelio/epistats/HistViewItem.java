/*
 * Splits one history record on single spaces so its fields can be read by index.
 */
package com.belmelio.epistats;

public class HistViewItem {

    private String[] parts;


    // Constructor
    public HistViewItem(String histObject) {
        parts = histObject.split(" ");
    }

    public String getPart(int position) {
        return parts[position];

    }

}
