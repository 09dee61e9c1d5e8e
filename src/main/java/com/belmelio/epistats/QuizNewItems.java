/*
 * Holds a display name and a mutable selection flag for one checkbox row shown by
 * QuizNewItemAdapter.
 */
package com.belmelio.epistats;

public class QuizNewItems {

    private String name;
    private boolean selection;

    public QuizNewItems(String name, boolean selection) {
        this.name = name;
        this.selection = selection;
    }

    public void setState(boolean selection)
    {
        this.selection = selection;
    }

    public boolean getState()
    {
        return selection;
    }
    public String getName() {
        return name;
    }
}
