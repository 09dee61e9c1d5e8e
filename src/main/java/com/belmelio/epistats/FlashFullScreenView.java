/*
 * Shows flash cards one per page in a ViewPager, each card flipping between a title, a punnet
 * image and an info image loaded from assets. onActivityCreated builds the card list from the
 * equations string array, orders it by the saved sort mode, and reapplies saved favorites through
 * initFav before attaching the adapter. Callers can reorder and filter the cards through the
 * public initFav and jump to a card through setPosition. The inner adapter reads and writes the
 * fragment's flashcards list and mfavorites array directly. Favorite flags are kept twice: on each
 * list item, and in mfavorites, which is indexed by alphabetical order rather than by list
 * position.
 */
package com.belmelio.epistats;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Fullscreen version of the flash card viewer.
public class FlashFullScreenView extends Fragment{

    /**
     * Created in onActivityCreated; initFav calls notifyDataSetChanged on it, so initFav must not
     * run before that.
     */
    private FlashFullScreenViewAdapter adapter;
    private ViewPager viewPager;
    private String[] equations;
    /**
     * Current cards in display order; after a favorites-only filter in initFav this can be shorter
     * than the equations array.
     */
    private ArrayList<flashItems> flashcards;
    /**
     * Favorite flags indexed by a card's place in equations_alfa minus one, not by its place in
     * flashcards.
     */
    private boolean[] mfavorites;
    /**
     * Index into the current flashcards order, set by setPosition and saved across recreation.
     */
    private int mPosition;
    /**
     * Sort mode: 0 keeps array order (groupOrder), 1 sorts by title, 2 shuffles; any other value
     * leaves the order unchanged.
     */
    private int mSortAlpha=1;
    /**
     * A value of 3 makes new pages start on the title side instead of the image side.
     */
    private int mNumOfColumns;
    /**
     * When true, initFav drops every card that is not a favorite.
     */
    private boolean mSpSel=false;
    private final String TAG = "FlashFullScreenView";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onActivityCreated calls the listener unconditionally, so the host activity must
        // implement OnItemCloseListener.
        if (activity instanceof OnItemCloseListener) {
            listener = (OnItemCloseListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle saveInstanceState) {

        // The layout must contain the flashPager view that onActivityCreated looks up through the
        // activity.
        return inflater.inflate(R.layout.flashfull_fragment, container, false);
    }

    @Override
    public void onActivityCreated (Bundle saveInstanceState){
        super.onActivityCreated(saveInstanceState);
        listener.OnFragmentStart(MainActivity.FLASH_VIEW);
        // Restores the four values written by onSaveInstanceState; on a first start the field
        // defaults remain (title sort, no favorite filter).
        if(saveInstanceState!=null){
            mfavorites=saveInstanceState.getBooleanArray("fav");
            mPosition=saveInstanceState.getInt("pos");
            mSortAlpha=saveInstanceState.getInt("sort");
            mSpSel=saveInstanceState.getBoolean("spsel");
        }
        flashcards=new ArrayList<flashItems>();
        viewPager = (ViewPager)getActivity().findViewById(R.id.flashPager);
        equations=getActivity().getResources().getStringArray(R.array.equations);
        // Entry 0 of the equations array is skipped. For example, {header, "A", "B"} yields the
        // cards (0, "A", "A.jpg") and (1, "B", "B.jpg").
        String[] cards=new String[equations.length-1];
        for (int i=0;i<cards.length;i++){
            cards[i]=equations[i+1] + ".jpg";
            flashcards.add(new flashItems(i,equations[i+1],cards[i],false));
        }
        //Sort list according to users preferences
        switch (mSortAlpha){
            case 0:
                Collections.sort(flashcards,new IntComparator());
                break;
            case 1:
                Collections.sort(flashcards,new TitleComparator());
                break;
            case 2:
                Collections.shuffle(flashcards);
                break;
            default:
                break;
        }

        adapter = new FlashFullScreenViewAdapter(getActivity());
        // Favorites are reapplied only on recreation, because mfavorites is null until saved state
        // or a caller supplies it.
        if(mfavorites!=null)
            initFav(mfavorites, mSpSel, mSortAlpha);
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState){
        // mfavorites may be null here if it was never set.
        saveInstanceState.putBooleanArray("fav",mfavorites);
        saveInstanceState.putInt("pos",mPosition);
        saveInstanceState.putInt("sort",mSortAlpha);
        saveInstanceState.putBoolean("spsel",mSpSel);
        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Applies favorite flags, optionally filters to favorites only, then reorders by sort. Worked
     * case: with spSel true and fav = {true, false, true} over titles A, B, C, card B is removed,
     * leaving A and C.
     */
    public void initFav(boolean[] fav, boolean spSel,int sort){
        mfavorites=fav;
        mSpSel=spSel;
        // fav is indexed in title order, so the list is first put into title order so that index i
        // matches fav[i]. When mSortAlpha is already 1, the list is taken to be in that order.
        if(mSortAlpha!=1){
            Collections.sort(flashcards,new TitleComparator());
        }
        // Walks backwards so that removing index i never shifts the indices still to be visited;
        // fav must have at least flashcards.size() entries.
        for(int i=flashcards.size()-1;i>=0;i--){
            flashcards.get(i).favorite=fav[i];
            if(spSel && !fav[i])
                flashcards.remove(i);
        }
        // The new sort mode is stored only after the title-ordered pass, since the check above
        // relies on the previous mode.
        mSortAlpha=sort;
        switch (mSortAlpha){
            case 0:
                Collections.sort(flashcards,new IntComparator());
                break;
            case 1:
                Collections.sort(flashcards,new TitleComparator());
                break;
            case 2:
                Collections.shuffle(flashcards);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up a card by its file name without extension; if no card matches, mPosition keeps its
     * previous value.
     */
    public void setPosition(String card_name, int mNumOfColumns){
        this.mNumOfColumns=mNumOfColumns;
        for (int i=0;i<flashcards.size();i++){
            if(flashcards.get(i).path.equals(card_name+".jpg")){
                mPosition=i;
                break;
            }
        }
        // The column count is stored before paging, so pages created by this move use the new
        // starting side.
        viewPager.setCurrentItem(mPosition);
    }

    /**
     * The fragment itself calls only OnFragmentStart.
     */
    public interface OnItemCloseListener {
        void onFlashFullClose(boolean[] fav);

        void OnFragmentStart(int which);
    }

    private OnItemCloseListener listener;

    /**
     * Views are created per page and hold their own flip state; the data comes from the outer
     * fragment's list.
     */
    public class FlashFullScreenViewAdapter extends PagerAdapter {

        private Activity activity;
        private LayoutInflater inflater;

        /**
         * equations_alfa is read once here; favorite clicks search it from index 1, matching the
         * header-skipping of the equations array.
         */
        public FlashFullScreenViewAdapter(Activity activity){
            this.activity = activity;
            equations_alfa=activity.getResources().getStringArray(R.array.equations_alfa);
        }

        private String [] equations_alfa;

        @Override
        public int getCount() {
            return flashcards.size();
        }

        /**
         * instantiateItem returns the inflated root, so the root of flashfull_image must be a
         * RelativeLayout or this cast fails.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container,final int position) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.flashfull_image, container,
                    false);

            final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.flashFullDisp);
            final TextView tvTitle = (TextView) viewLayout.findViewById(R.id.flashFullText);
            final CheckBox chFavorite = (CheckBox) viewLayout.findViewById(R.id.flashFullFav);
            // Each page keeps its own side; true means the info image is showing.
            final boolean[] bitmapSel = {false};

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Loaded once per page and reused whenever the card flips back from the info side.
            final Bitmap bitmap_punnet = openFlashCard("flashcards/punnet/"+ flashcards.get(position).path, options);
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "AllerDisplay.ttf");
            tvTitle.setTypeface(type);
            tvTitle.setText(getPageTitle(position));
            imgDisplay.setImageBitmap(bitmap_punnet);
            imgDisplay.setBackgroundResource(R.drawable.labels_flashcard_bg_split_punnet);
            chFavorite.setChecked(flashcards.get(position).favorite);

            // Pages cycle title → punnet image → info image → title. With three columns a page
            // opens on the title; otherwise it opens on the punnet image.
            if(mNumOfColumns==3){
                tvTitle.setVisibility(View.VISIBLE);
                imgDisplay.setVisibility(View.INVISIBLE);
            }
            else{
                tvTitle.setVisibility(View.INVISIBLE);
                imgDisplay.setVisibility(View.VISIBLE);
            }

            // Flips the title out, then swaps visibility and flips the image in, so the second
            // half starts only when the first ends.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                            R.animator.card_flip_left_out);
                    set.setTarget(tvTitle);
                    set.start();
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imgDisplay.setVisibility(View.VISIBLE);
                            tvTitle.setVisibility(View.INVISIBLE);
                            final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                                    R.animator.card_flip_left_in);
                            set.setTarget(imgDisplay);
                            set.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            });

            // The exit animation depends on the side showing: right-out when leaving the info
            // image, left-out when leaving the punnet image.
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimatorSet set=new AnimatorSet();
                    if(bitmapSel[0]){
                        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                                R.animator.card_flip_right_out);
                    }
                    else{
                        set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                                R.animator.card_flip_left_out);
                    }
                    set.setTarget(imgDisplay);
                    set.start();
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Leaving the info side restores the punnet bitmap and background but
                            // shows the title, so the next tap starts the cycle again from the
                            // title.
                            if (bitmapSel[0]) {
                                bitmapSel[0] = false;
                                imgDisplay.setImageBitmap(bitmap_punnet);
                                imgDisplay.setVisibility(View.INVISIBLE);
                                tvTitle.setVisibility(View.VISIBLE);
                                imgDisplay.setBackgroundResource(R.drawable.labels_flashcard_bg_split_punnet);
                                final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                                        R.animator.card_flip_right_in);
                                set.setTarget(tvTitle);
                                set.start();
                            } else {
                                // The info bitmap is decoded on every flip to it and is not kept.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                imgDisplay.setImageBitmap(openFlashCard("flashcards/info/"+ flashcards.get(position).path, options));
                                imgDisplay.setBackgroundResource(R.drawable.labels_flashcard_bg_split_info);
                                bitmapSel[0] = true;
                                final AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getBaseContext(),
                                        R.animator.card_flip_left_in);
                                set.setTarget(imgDisplay);
                                set.start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                }
            });

            chFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the item in this page's current position and then the alphabetical
                    // mfavorites entry matched by title. A title at equations_alfa[5] sets
                    // mfavorites[4].
                    flashcards.get(position).favorite=chFavorite.isChecked();
                    // All three known sort modes share one branch; other mode values leave
                    // mfavorites unchanged.
                    switch (mSortAlpha){
                        case 0:
                        case 1:
                        case 2:
                            for (int j=1;j<equations_alfa.length;j++){
                                if(equations_alfa[j].equals(flashcards.get(position).title)){
                                    mfavorites[j-1]=chFavorite.isChecked();
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            });

            ((ViewPager) container).addView(viewLayout);
            // The returned view is the key object that isViewFromObject and destroyItem receive.
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Used for the on-card title as well as the pager title.
            return flashcards.get(position).title;
        }

        // Opens Flash Card from Assets Folder
        private Bitmap openFlashCard(String filePath, BitmapFactory.Options options){
            // Returns null when the asset is missing or unreadable, after showing a short toast;
            // the ImageView then shows nothing.
            Bitmap bitmap = null;
            try {
                AssetManager assetManager = activity.getApplicationContext()
                        .getAssets();
                InputStream is = assetManager.open(filePath);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (FileNotFoundException e) {
                Toast.makeText(activity, "FlashCard Not Found!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(activity, "FlashCard Error!", Toast.LENGTH_SHORT).show();
            }
            return bitmap;
        }
    }

    /**
     * groupOrder is the card's index in the equations array minus one, which IntComparator uses to
     * restore array order.
     */
    private class flashItems{
        private int groupOrder;
        private String title;
        private String path;
        private boolean favorite;

        public flashItems(int groupOrder,String title, String path, boolean favorite){
            this.groupOrder=groupOrder;
            this.title=title;
            this.path=path;
            this.favorite=favorite;
        }
    }

    public class IntComparator implements Comparator<flashItems>{
        public int compare(flashItems f1, flashItems f2){
            // Ascending by groupOrder; for example, 2 against 5 returns -1.
            return (f1.groupOrder>f2.groupOrder? 1 : (f1.groupOrder==f2.groupOrder ? 0 : -1));
        }
    }

    public class TitleComparator implements Comparator<flashItems> {
        public int compare(flashItems f1, flashItems f2) {
            // Uses String.compareTo, so ordering is case-sensitive: uppercase titles sort before
            // lowercase ones.
            return f1.title.compareTo(f2.title);
        }
    }

}
