package com.belmelio.epistats;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows flash cards in a SuperSlim grid with section headers. mItems is what is on screen.
 * mItemsSortAlpha and mItemsSortGroup keep the last alphabetical and grouped builds, so either
 * order can be shown again without calling addData.
 */
public class FlashViewGridAdapterSuperSlim extends RecyclerView.Adapter<FlashViewGridHolder> {

    private static final String TAG = "SuperSlimAdapter";

    private static final int VIEW_TYPE_HEADER = 1;

    private static final int VIEW_TYPE_CONTENT = 0;

    public static final int SORT_GROUP = 0;

    public static final int SORT_ALPHANETICAL = 1;

    public static final int SORT_RANDOM = 2;

    // Simple class for the array
    private static class LineItem {
        public String text;
        public FlashGridViewItem flashItem;
        public boolean isHeader;

        /**
         * Every entry of a section, header included, stores the index in mItems of that section's
         * header.
         */
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(String text, FlashGridViewItem item, boolean isHeader, int sectionManager, int position) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = position;
            flashItem = item;
        }
    }

    private final ArrayList<LineItem> mItems;
    private String lastHeaderText = "";
    private int sectionManager = -1;
    /**
     * While only addData fills mItems, headerCount plus count equals mItems.size(), which is where
     * the next header goes.
     */
    private int headerCount = 0; // Track how many headers added
    private int sectionFirstPosition = 0;
    private int count = 0; // Track actual item count (excluding header)
    private int mColumnWidth;
    private int mNumOfColums;
    private final Context mContext;
    private final ArrayList<LineItem> mItemsSortAlpha;
    private final ArrayList<LineItem> mItemsSortGroup;
    private String[] sectionID;
    private String[] eqArray;
    public ViewAdapterListener mListner;

    public FlashViewGridAdapterSuperSlim(Context context, int columnWidth, int numOfColums, ViewAdapterListener listener) {
        mContext = context;
        mColumnWidth = columnWidth;
        mNumOfColums = numOfColums;
        mListner = listener;
        mItems = new ArrayList<>();
        mItemsSortAlpha = new ArrayList<>();
        mItemsSortGroup = new ArrayList<>();
        // eqArray entry i belongs to sectionID entry i - 1, and eqArray entry 0 is never matched.
        sectionID = context.getResources().getStringArray(R.array.eq_section);
        eqArray = context.getResources().getStringArray(R.array.equations);
    }

    // method to access in activity after updating selection
    public interface ViewAdapterListener {
        void flashSelect(String eq_in);

        void updateFavorites(int position, boolean select);
    }

    @Override
    public FlashViewGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Header or item layout, selected by view type.
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.flashgrid_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.flashgrid_item, parent, false);
        }
        return new FlashViewGridHolder(view, mContext, new FlashViewGridHolder.ViewHolderListener() {
            @Override
            public void onCard(int pos) {
                LineItem card = mItems.get(pos);
                // Headers hold no flashItem, so taps on them do nothing.
                if (card.flashItem != null) mListner.flashSelect(card.flashItem.title);
            }

            @Override
            public void onFav(int pos, boolean select) {

                int i;

                // The shown card and mFav are updated whichever backups are filled; mFav follows
                // the title order of equations_alfa.
                mItems.get(pos).flashItem.favorite = select;
                String[] eqAlfa = mContext.getResources().getStringArray(R.array.equations_alfa);
                for (i = 1; i < eqAlfa.length; i++)
                    if (eqAlfa[i].equals(mItems.get(pos).flashItem.title))
                        mListner.updateFavorites(i - 1, select);

                // If AlphaBetically updates
                for (i = 0; i < mItemsSortAlpha.size(); i++) {
                    if (!mItemsSortAlpha.get(i).isHeader) {
                        if (mItemsSortAlpha.get(i).flashItem.title.equals(mItems.get(pos).flashItem.title)) {
                            mItemsSortAlpha.get(i).flashItem.favorite = select;
                            break;
                        }
                    }
                }

                // If grouped updates
                for (i = 0; i < mItemsSortGroup.size(); i++) {
                    if (!mItemsSortGroup.get(i).isHeader) {
                        if (mItemsSortGroup.get(i).flashItem.title.equals(mItems.get(pos).flashItem.title)) {
                            mItemsSortGroup.get(i).flashItem.favorite = select;
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(FlashViewGridHolder holder, int position) {
        final LineItem line = mItems.get(position);
        View itemView = holder.itemView;

        // We use the new Layout params.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.setMargins(5, 5, 5, 5);

        if (line.isHeader) {
            holder.bindItem(line.text);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            holder.bindItem(line.flashItem.title);
            holder.bindImage(line.flashItem.icon);
            holder.bindCheckBox(line.flashItem.favorite);
            // Two columns show image cards mColumnWidth wide and 1.3 times as tall, so 200 gives
            // 260. Any other column count shows full-width text rows mColumnWidth high.
            if (mNumOfColums == 2) {
                // Make sure image is on.
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mLayout.setBackgroundResource(R.color.flashgrid_overall_bg);
                // Make sure Title is off.
                holder.mTextView.setVisibility(View.INVISIBLE); // Set invisible still lets the layout keep its size. Not like GONE.
                lp.width = mColumnWidth; // Set columnWidth.
                lp.height = (int) (1.3 * mColumnWidth); // Set columnWidth x 1.3 for height of card.
            } else {
                // Make sure image is off.
                holder.mImageView.setVisibility(View.GONE);
                // Make sure Title is on.
                holder.mTextView.setVisibility(View.VISIBLE);
                holder.mLayout.setBackgroundResource(R.drawable.labels_flashgrid);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // Fill the row.
                lp.height = mColumnWidth; // Set columnWidth for height of card.
            }
            // Set the title text.
            holder.bindItem(line.flashItem.title);
        }

        // Set the section layout parameters as GridSLM.LayoutParams
        lp.setSlm(GridSLM.ID);
        lp.setColumnWidth(mColumnWidth);
        lp.setNumColumns(mNumOfColums);
        // This is the header index stored for this item when it was added.
        lp.setFirstPosition(line.sectionFirstPosition);

        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * When there is no alphabetical build, this clears mItems and the counters but keeps the
     * backups, then returns false so the caller can refill with addData. Otherwise it shows the
     * stored list and returns true.
     */
    public boolean sortAlphabetically() {
        boolean check = false;
        if (mItemsSortAlpha.size() == 0) {
            // No backup list yet, clear the adapter so it can be filled again.
            removeAllData(false);
        } else {
            mItems.removeAll(mItems);
            notifyDataSetChanged();
            // addAll puts the backup's own LineItem objects into mItems, so a change to one shows
            // in the other.
            mItems.addAll(mItemsSortAlpha);
            notifyDataSetChanged();
            check = true;
        }
        return check;
    }

    public boolean sortGroup() {
        boolean check = false;
        if (mItemsSortGroup.size() == 0) {
            // No backup list yet, clear the adapter so it can be filled again.
            removeAllData(false);
        } else {
            mItems.removeAll(mItems);
            notifyDataSetChanged();
            mItems.addAll(mItemsSortGroup);
            notifyDataSetChanged();
            check = true;
        }
        return check;
    }

    /**
     * Removes the headers and shuffles the cards in place. The backups are untouched, so a later
     * sort call brings back an ordered list.
     */
    public void randomize() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isHeader) {
                mItems.remove(i);
            }
        }
        Collections.shuffle(mItems);
        notifyDataSetChanged();
    }

    /**
     * Cards must arrive already ordered by section, because a header is added only when the
     * section text differs from the previous card's. Alphabetical sections use the first
     * character, so the title must not be empty. SORT_RANDOM fills neither backup.
     */
    public void addData(FlashGridViewItem data, int sort) {
        String check = "";
        int i;

        switch (sort) {
            case SORT_ALPHANETICAL:
                // Get a section header. Only the first letter
                check = data.title.substring(0, 1);
                break;
            case SORT_GROUP:
                // Get a section header. Find Equation in array, then get same position in length matched array
                for (i = 1; i < eqArray.length; i++) {
                    if (eqArray[i].equals(data.title)) {
                        check = sectionID[i - 1];
                    }
                }
                break;
        }

        if (!(check.equals(lastHeaderText))) {
            // Will be the next section now after increment in headercount.
            sectionFirstPosition = count + headerCount;
            lastHeaderText = check;
            headerCount++;
            mItems.add(new LineItem(check, null, true, sectionManager, sectionFirstPosition));
            switch (sort) {
                case SORT_ALPHANETICAL:
                    // Add same data to backup array
                    mItemsSortAlpha.add(new LineItem(check, null, true, sectionManager, sectionFirstPosition));
                    break;
                case SORT_GROUP:
                    // Add same data to backup array
                    mItemsSortGroup.add(new LineItem(check, null, true, sectionManager, sectionFirstPosition));
                    break;
            }
            // Notify that we've inserted an item. We know the location
            notifyItemInserted(mItems.size() - 1);
        }

        mItems.add(new LineItem(check, data, false, sectionManager, sectionFirstPosition));
        switch (sort) {
            case SORT_ALPHANETICAL:
                // Add same data to backup array
                mItemsSortAlpha.add(new LineItem(check, data, false, sectionManager, sectionFirstPosition));
                break;
            case SORT_GROUP:
                // Add same data to backup array
                mItemsSortGroup.add(new LineItem(check, data, false, sectionManager, sectionFirstPosition));
                break;
        }
        // Notify that we've inserted an item. We know the location
        notifyItemInserted(mItems.size() - 1);
        // count holds cards only; headers are counted in headerCount.
        count++;
    }

    // Clear the items.
    public void removeAllData(boolean del) {
        int numofitems = mItems.size();
        mItems.removeAll(mItems);
        // numofitems was taken before clearing, because the removed range needs the old size.
        notifyItemRangeRemoved(0, numofitems);
        lastHeaderText = "";
        sectionManager = -1;
        headerCount = 0; // Track how many headers added = 0
        sectionFirstPosition = 0;
        count = 0; // Track actual item count (excluding header) = 0
        if (del) {
            mItemsSortAlpha.removeAll(mItemsSortAlpha);
            mItemsSortGroup.removeAll(mItemsSortGroup);
        }
    }

    /**
     * Nothing is rebound here; the new sizes apply when items are next bound.
     */
    public void setWidth(int imageWidth, int col) {
        mColumnWidth = imageWidth;
        mNumOfColums = col;
    }

    /**
     * Walks from the end so a removal never shifts an index not yet visited. Each header is
     * reached after its own cards, so it goes once all of them are gone. Only mItems changes; the
     * backups keep every card.
     */
    public void showFavoritesOnly() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            // Remove non-favorites and headers left without items.
            if (mItems.get(i).isHeader) {
                // Get rid of a header that is last or followed by another header.
                if (i == mItems.size() - 1) {
                    mItems.remove(i);
                    notifyItemRemoved(i);
                } else if (mItems.get(i + 1).isHeader) {
                    mItems.remove(i);
                    notifyItemRemoved(i);
                }
            } else if (!mItems.get(i).flashItem.favorite) {
                mItems.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public boolean isHeader(int index) {
        return mItems.get(index).isHeader;
    }

    /**
     * Rebuilds mItems from results in grouped form without touching the field counters or the
     * backups.
     */
    public void updatelist(List<FlashGridViewItem> results) {
        int i, index, valid = 0;

        // reset adapter variables
        String lastHeadertxt = "";
        int sectionMgr = -1;
        int headerCnt = 0; // Track how many headers added = 0
        int sectionFirstPos = 0;

        // remove existing
        mItems.removeAll(mItems);
        int check[] = new int[results.size()];

        // Track using from equations array
        if ((eqArray.length) - 1 == results.size()) valid = 1;
        if (valid == 1) {
            // reset check to known values as list is all
            for (i = 1; i < eqArray.length; i++) {
                check[i - 1] = i - 1;
            }
        } else {
            // reset check to known values as list is favorites
            index = 0;
            for (i = 1; i < eqArray.length && index < results.size(); i++) {
                if (eqArray[i].equals(results.get(index).title)) {
                check[index] = i - 1;
                index++;
                if (index >= results.size()) break;
                }
            }
        }

        // update values
        for (i = 0; i < results.size(); i++) {
            String eq = sectionID[check[i]];
            if (!eq.equals(lastHeadertxt)) {
                // Will be the next section now after increment in headercount.
                sectionFirstPos = i + headerCnt;
                lastHeadertxt = eq;
                headerCnt++;
                mItems.add(new LineItem(eq, null, true, sectionMgr, sectionFirstPos));
            }
            mItems.add(new LineItem(sectionID[i], results.get(i), false, sectionMgr, sectionFirstPos));
        }
        notifyDataSetChanged();
    }

    public class TitleComparator implements Comparator<FlashGridViewItem> {
        @Override
        public int compare(FlashGridViewItem t1, FlashGridViewItem t2) {
            return t1.title.compareTo(t2.title);
        }
    }

}
