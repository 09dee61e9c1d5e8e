/*
 * Shows flashcard icons from the app's assets in a RecyclerView grid. It has controls for column
 * count (3 or 2), sort mode (0 group, 1 alphabetical, 2 random) and a favorites-only filter.
 * onActivityCreated builds asset paths from a title array, restores or rebuilds the favorites
 * array, wires the toolbar views and starts a background loader. The loader decodes icons off the
 * main thread and publishes items one at a time, which reach the adapter on the UI thread. Column
 * count, sort mode and favorites survive recreation through the saved-state bundle, and favorites
 * are also stored as an int bitmask in shared preferences on stop.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tonicartos.superslim.LayoutManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FlashGridView extends Fragment {
    private final String TAG = "FlashGridViewFragment";
    private final String FAV_PREF = "FlashFavorites";
    private final String FAV_KEY = "FavInt";
    private final String COLUMN_KEY = "column";
    private final String SORTED_KEY = "sorted";
    private final String FAVORITES_KEY = "favorites";
    /**
     * Items received from the loader in arrival order, filled on the UI thread by
     * onProgressUpdate.
     */
    private List<FlashGridViewItem> mItems;
    private String icontype = ".jpg";
    private Activity mActivity;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * One favorite flag per card; the loader reads it by position in the alphabetical title list,
     * equations_alfa without its first entry.
     */
    private boolean[] mFav;
    /**
     * Set only before loads started from the sort button, cleared by onPostExecute; while true,
     * the sort button refuses to change mode.
     */
    private boolean mLoadingFlag = false;
    /**
     * Number of grid columns, toggled between 3 and 2 by the column button.
     */
    private int mCol = 3;
    /**
     * Sort mode: 0 by group, 1 alphabetical (default), 2 random; the sort button cycles it modulo
     * 3.
     */
    private int mIsSort = 1;
    private RecyclerView recyclerView;
    /**
     * Pixel width of one column, recomputed by InitializeGridLayout whenever mCol changes.
     */
    private int columnWidth;
    private OnItemSelListener listener;
    private CheckBox tbFav;
    private FlashViewGridAdapterSuperSlim mAdapter;
    private FlashGridViewInfoLoader mLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for getScreenWidth and decodeFile; onDetach clears it, and the loader checks it for
        // null.
        mActivity = activity;
        // If the host does not implement the interface, listener stays null, yet onActivityCreated
        // calls it unconditionally, so the host is expected to implement it.
        if (activity instanceof OnItemSelListener)
            listener = (OnItemSelListener) activity;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flashgrid_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tells the host which screen is now showing.
        listener.OnFragmentStart(MainActivity.FLASH_VIEW);

        // A restored state overrides the defaults, including favorites, so preferences are read
        // only when no array was saved.
        if (savedInstanceState != null) {
            mCol = savedInstanceState.getInt(COLUMN_KEY);
            mIsSort = savedInstanceState.getInt(SORTED_KEY);
            mFav = savedInstanceState.getBooleanArray(FAVORITES_KEY);
        }

        String[] eq_title;
        // Only mode 0 loads the group-ordered array; modes 1 and 2 both start from the
        // alphabetical list.
        switch (mIsSort) {
            case 0:
                eq_title = getActivity().getResources().getStringArray(R.array.equations);
                break;
            case 1:
                eq_title = getActivity().getResources().getStringArray(R.array.equations_alfa);
                break;
            case 2:
                eq_title = getActivity().getResources().getStringArray(R.array.equations_alfa);
                break;
            default:
                eq_title = getActivity().getResources().getStringArray(R.array.equations_alfa);
                break;
        }

        // Entry 0 of each title array is skipped, so an array of 31 entries gives 30 paths of the
        // form flashcards/icon/<title>.jpg.
        String[] imagePaths = new String[eq_title.length - 1];
        for (int i = 0; i < imagePaths.length; i++)
            imagePaths[i] = "flashcards/icon/" + eq_title[i + 1] + icontype;

        tbFav = (CheckBox) getActivity().findViewById(R.id.flash_gridFavTog);
        // Favorites are decoded from an int bitmask where bit i set means card i is a favorite; a
        // stored 5 (binary 101) marks cards 0 and 2.
        if (mFav == null) {
            mFav = new boolean[imagePaths.length];
            SharedPreferences pref = getActivity().getSharedPreferences(FAV_PREF, Context.MODE_PRIVATE);
            int num = pref.getInt(FAV_KEY, 0);
            for (int i = mFav.length - 1; i >= 0; i--)
                mFav[i] = ((1 << i) & num) != 0;
        }
        // Unchecking restores the full list in the current sort order, reshuffling in mode 2;
        // checking scrolls to the top and filters to favorites.
        tbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    switch (mIsSort) {
                        case 0:
                            mAdapter.sortGroup();
                            break;
                        case 1:
                            mAdapter.sortAlphabetically();
                            break;
                        case 2:
                            mAdapter.sortAlphabetically();
                            mAdapter.randomize();
                            break;
                        default:
                            break;
                    }
                else {
                    recyclerView.smoothScrollToPosition(0);
                    mAdapter.showFavoritesOnly();
                }
            }
        });
        // Starts unfiltered and with no label text beside the box.
        tbFav.setChecked(false);
        tbFav.setText(null);

        final ImageView ivGrid = (ImageView) getActivity().findViewById(R.id.flash_gridCol);
        // The icon reflects the current column count and is swapped on each tap.
        if (mCol == 2)
            ivGrid.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_grid_white_48dp));
        else
            ivGrid.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_module_white_48dp));
        ivGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toggling, the width and a new GridLayoutManager are rebuilt, because both
                // the span count and the header span depend on mCol.
                if (mCol == 3) {
                    ivGrid.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_view_grid_white_48dp));
                    mCol = 2;
                } else {
                    ivGrid.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_module_white_48dp));
                    mCol = 3;
                }
                InitializeGridLayout();
                mAdapter.setWidth(columnWidth, mCol); // update column width and number of columns
                GridLayoutManager manager = new GridLayoutManager(getActivity(), mCol);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Headers span the whole row; each card takes one cell.
                        return mAdapter.isHeader(position) ? mCol : 1;
                    }
                });
                recyclerView.setLayoutManager(manager);
                mAdapter.notifyDataSetChanged();
            }
        });

        final ImageView ivSort = (ImageView) getActivity().findViewById(R.id.flash_gridSort);
        // Icon matches the current, possibly restored, sort mode.
        switch (mIsSort) {
            case 0:
                ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_group_white_36dp));
                break;
            case 1:
                ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_alpha_white_36dp));
                break;
            case 2:
                ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_random_white_36dp));
                break;
            default:
                ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_alpha_white_36dp));
                break;
        }
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes are refused until a sort-triggered load finishes.
                if (mLoadingFlag)
                    Toast.makeText(getContext(), "Loading, Please Wait...", Toast.LENGTH_SHORT).show();
                else {
                    // Cycles 1 to 2 to 0 to 1.
                    mIsSort = mIsSort + 1;
                    mIsSort = mIsSort % 3;
                    switch (mIsSort) {
                        case 0:
                            ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_group_white_36dp));
                            // When sortGroup reports false, the group-ordered paths are loaded
                            // from scratch, and onPostExecute applies the favorites filter once
                            // loading ends.
                            if (mAdapter.sortGroup()) {
                                if (tbFav.isChecked())
                                    mAdapter.showFavoritesOnly();
                            } else {
                                String[] eq_title = getActivity().getResources().getStringArray(R.array.equations);
                                String[] imagePaths2 = new String[eq_title.length - 1];
                                for (int i = 0; i < imagePaths2.length; i++)
                                    imagePaths2[i] = "flashcards/icon/" + eq_title[i + 1] + icontype;
                                mLoadingFlag = true;
                                mLoader = new FlashGridViewInfoLoader();
                                mLoader.execute(imagePaths2);
                            }
                            break;
                        case 1:
                            ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_alpha_white_36dp));
                            // Same pattern as group mode, but reloading the alphabetical list when
                            // sorting in place is not possible.
                            if (mAdapter.sortAlphabetically()) {
                                if (tbFav.isChecked())
                                    mAdapter.showFavoritesOnly();
                            } else {
                                String[] eq_title = getActivity().getResources().getStringArray(R.array.equations_alfa);
                                String[] imagePaths2 = new String[eq_title.length - 1];
                                for (int i = 0; i < imagePaths2.length; i++)
                                    imagePaths2[i] = "flashcards/icon/" + eq_title[i + 1] + icontype;
                                mLoadingFlag = true;
                                mLoader = new FlashGridViewInfoLoader();
                                mLoader.execute(imagePaths2);
                            }
                            break;
                        case 2:
                            ivSort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_by_random_white_36dp));
                            // Random mode shuffles the items already held and never reloads.
                            mAdapter.randomize();
                            if (tbFav.isChecked())
                                mAdapter.showFavoritesOnly();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Column width must be known before the adapter is built, since it is passed to the
        // constructor.
        InitializeGridLayout();
        mItems = new ArrayList<>();

        mAdapter = new FlashViewGridAdapterSuperSlim(mActivity, columnWidth, mCol, new FlashViewGridAdapterSuperSlim.ViewAdapterListener() {
            @Override
            public void flashSelect(String title) {
                // Hands the chosen title plus the current column count, filter state, favorites
                // and sort mode to the host.
                listener.onFlashSel(title, mCol, tbFav.isChecked(), mFav, mIsSort);
            }
            @Override
            public void updateFavorites(int position, boolean status) {
                // Keeps the fragment's array in step with toggles made in the adapter; position
                // indexes mFav directly.
                mFav[position] = status;
            }
        });

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.flash_gridView);
        // A SuperSlim LayoutManager is set first and then replaced by the GridLayoutManager below.
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), mCol);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeader(position) ? mCol : 1;
            }
        });
        recyclerView.setLayoutManager(manager);

        // Starts decoding icons for the initial sort order; items arrive through onProgressUpdate.
        mLoader = new FlashGridViewInfoLoader();
        mLoader.execute(imagePaths);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the three values onActivityCreated restores.
        savedInstanceState.putInt(COLUMN_KEY, mCol);
        savedInstanceState.putInt(SORTED_KEY, mIsSort);
        savedInstanceState.putBooleanArray(FAVORITES_KEY, mFav);
        // tbFav is null if the view setup never ran; unchecking fires its listener, which re-sorts
        // the full list.
        if (tbFav != null)
            tbFav.setChecked(false);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        tbFav.setChecked(false);

        SharedPreferences pref = getActivity().getSharedPreferences(FAV_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Packs mFav into an int, highest index first, so bit i holds mFav[i]; {true,false,true}
        // gives 1, then 2, then 5, which onActivityCreated decodes back.
        int num = 0;
        for (int i = mFav.length - 1; i >= 0; i--)
            num = (num << 1) | (mFav[i] ? 1 : 0);
        editor.putInt(FAV_KEY, num);
        editor.apply();

        super.onStop();
    }

    @Override
    public void onDetach() {
        // After this, mActivity is null, so onProgressUpdate drops any item that still arrives.
        if (mLoader != null)
            mLoader.cancel(true);
        mActivity = null;
        super.onDetach();
    }

    /**
     * Splits the width into mCol columns after mCol+1 padding gaps; 1080 px, 3 columns, 16 px
     * padding gives (1080 - 64) / 3 = 338 px.
     */
    private void InitializeGridLayout() {
        Resources r = getActivity().getResources();
        // getDimension already converts the dp value to pixels.
        float padding = r.getDimension(R.dimen.flashGrid_padding);
        columnWidth = (int) (getScreenWidth() - ((mCol + 1) * padding)) / mCol;
    }

    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        int screenWidth = point.x;
        if (mActivity.findViewById(R.id.calc_fragment) != null)
            screenWidth = screenWidth / 2 - 10; //multipaneview
        return screenWidth;
    }

    /**
     * Replaces the favorites array; onActivityCreated reads preferences only while mFav is still
     * null.
     */
    public void setFav(boolean[] array) {
        mFav = array;
    }

    /**
     * Background task that decodes each icon path into a bitmap, derives the title from the file
     * name and publishes an item with its favorite flag; it returns how many icons decoded.
     */
    public class AsyncInfoLoader2 extends AsyncTask<String[], FlashGridViewItem, Integer> {

        @Override
        protected Integer doInBackground(String[]... cards) {
            int total = 0;
            String[] filePaths = cards[0];
            boolean[] temp_fav;
            Bitmap image;
            String title;
            // The target width assumes three columns regardless of mCol.
            int WIDTH = (getScreenWidth() - 8) / 3;
            String[] eq_alfa = getActivity().getResources().getStringArray(R.array.equations_alfa);

            temp_fav = new boolean[mFav.length];
            for (int i = 0; i < filePaths.length; i++) {
                image = decodeFile(mActivity, filePaths[i], WIDTH, WIDTH);
                // Title is the text between the last slash and the first dot, so
                // flashcards/icon/Mean.jpg gives Mean.
                title = filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1, filePaths[i].indexOf("."));
                // mFav is in alphabetical order, so group mode looks each title up in
                // equations_alfa and copies its flag to the path's own index; the other modes load
                // alphabetically and use mFav directly.
                switch (mIsSort) {
                    case 0:
                        for (int j = 1; j < eq_alfa.length; j++)
                            if (eq_alfa[j].equals(title)) {
                                temp_fav[i] = mFav[j - 1];
                                break;
                            }
                        break;
                    case 1:
                        temp_fav = mFav;
                        break;
                    case 2:
                        temp_fav = mFav;
                        break;
                    default:
                        break;
                }
                // Icons that fail to decode are skipped and not counted.
                if (image != null) {
                    publishProgress(new FlashGridViewItem(image, title, temp_fav[i]));
                    total++;
                }
            }
            return total;
        }

        /**
         * Decodes in two passes, bounds only and then a sampled decode; returns null after a toast
         * if the asset cannot be opened or read.
         */
        public Bitmap decodeFile(Activity activity, String filePath, int WIDTH, int HEIGHT) {
            Bitmap bitmap = null;
            InputStream input;
            AssetManager assetManager;
            try {
                assetManager = activity.getApplicationContext().getAssets();
                input = assetManager.open(filePath);

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, o);
                // Rewinds the same stream for the second decode instead of reopening the asset.
                input.reset();

                // Doubles the sample size while half the sampled width still reaches the target;
                // with outWidth 1200 and WIDTH 338, 600 reaches it and 300 does not, giving scale
                // 2 and a 600 px bitmap.
                int scale = 1;
                while (o.outWidth / scale / 2 >= WIDTH)
                    scale *= 2;

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                // ARGB_4444 uses two bytes per pixel instead of the four of ARGB_8888.
                o2.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bitmap = BitmapFactory.decodeStream(input, null, o2);
                input.close();

            } catch (FileNotFoundException e) {
                // The loader runs this off the main thread, so toasts go through the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "FlashCard Not Found!", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "FlashCard Error!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return bitmap;
        }
    }

    /**
     * Loader whose callbacks run on the UI thread and feed the adapter.
     */
    private class FlashGridViewInfoLoader extends AsyncInfoLoader2 {
        private FlashGridViewInfoLoader() {
            super();
        }

        @Override
        protected void onProgressUpdate(FlashGridViewItem... values) {
            if (mActivity != null) {
                mItems.add(values[0]);
                // The item is handed to the adapter together with the current sort mode.
                mAdapter.addData(values[0], mIsSort);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Reapplies the favorites filter once all items have arrived, since the list grew
            // while the filter was on.
            mLoadingFlag = false;
            if (tbFav.isChecked())
                mAdapter.showFavoritesOnly();
        }
    }

    /**
     * Host callbacks, called when view setup starts and when a card is chosen.
     */
    public interface OnItemSelListener {
        void OnFragmentStart(int mode);

        void onFlashSel(String func, int col, boolean showFav, boolean[] fav, int sort);
    }
}
