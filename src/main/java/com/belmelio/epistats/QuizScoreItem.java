/*
 * Splits a score string on single spaces and reads its fields by index, either one field as text
 * or a run of integer counts.
 */
package com.belmelio.epistats;

public class QuizScoreItem {

    private String[] parts;

    public QuizScoreItem(String histObject) {
        this.parts = histObject.split(" ");
    }

    public String getPart(int position)
    {
        return parts[position];
    }

    /**
     * Returns NumOfEq ints read from fields starting at StartAddr, with 0 for any position past
     * the end. Example: fields "x 1 2" with StartAddr 1 and NumOfEq 3 give {1,2,0}. A field that
     * is not an integer throws NumberFormatException.
     */
    public int[]getNumbers(int NumOfEq, int StartAddr) {
        int[]correctNumbers = new int[NumOfEq];
        for (int i=0; i<NumOfEq; i++)
        {
            if ((StartAddr+i)>=(parts.length))
                correctNumbers[i] = 0;
            else
                correctNumbers[i] = Integer.parseInt(parts[StartAddr+i]);
        }
        return correctNumbers;
    }
}
