// Stand-in for SuperSLiM's GridSLM: the grid section id and the layout params that carry its settings.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class GridSLM {

    public static final int ID = 2;

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private int mSlm;
        private int mColumnWidth;
        private int mNumColumns;
        private int mFirstPosition;

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        // Copies width, height and margins of any layout params.
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other instanceof ViewGroup.MarginLayoutParams)
                return new LayoutParams((ViewGroup.MarginLayoutParams) other);
            return new LayoutParams(other);
        }

        /**
         * These settings are only stored here; nothing in this stub reads them, so they do not
         * affect layout.
         */
        public void setSlm(int slm) {
            mSlm = slm;
        }

        public void setColumnWidth(int columnWidth) {
            mColumnWidth = columnWidth;
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }
    }
}
