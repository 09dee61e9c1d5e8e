/*
 * Exercises the Flash Cards screen under Robolectric with native graphics: the card grid, its
 * sort, column and favourites buttons, the full-screen pager, favourites saved in shared
 * preferences, and two loader edge cases. Each test opens the grid from welcome entry 2 with
 * AsyncTasks run inline. settle() lets 800 ms of main-looper time pass so that animations and
 * posted work finish. rows() flattens the adapter into strings, which most assertions compare with
 * the equations and equations_alfa arrays. Favourites are an int bitmask under "FavInt" in the
 * "FlashFavorites" preferences, one bit per card in title order, which several tests seed or read
 * directly.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashTest {

    /**
     * The letter headers of the default alphabetical grid, in order.
     */
    private static final String[] LETTERS = {"A", "F", "I", "M", "N", "O", "P", "R", "S"};
    /**
     * The headers of the group order, in the order they appear.
     */
    private static final String[] GROUPS = {"Diagnostic Tests", "Risk", "Odds", "Frequency"};

    @Before
    public void runLoadersInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static MainActivity openGrid() {
        MainActivity activity = AppDriver.launch();
        AppDriver.welcome(activity, 2);
        settle();
        return activity;
    }

    private static RecyclerView grid(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.flash_gridView);
    }

    /** The grid's rows: "#title" for a header, the card title with "*" when it is a favourite. */
    private static List<String> rows(MainActivity activity) {
        RecyclerView rv = grid(activity);
        FlashViewGridAdapterSuperSlim adapter = (FlashViewGridAdapterSuperSlim) rv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Keeps one reusable holder per view type, indexed by the type value, so the view types
        // must be 0 and 1. Binding every position directly lets rows that are not on screen be
        // read.
        FlashViewGridHolder[] holders = new FlashViewGridHolder[2];
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            if (holders[type] == null)
                holders[type] = adapter.createViewHolder(rv, type);
            FlashViewGridHolder holder = holders[type];
            adapter.onBindViewHolder(holder, i);
            String text = holder.mTextView.getText().toString();
            // For example, the header "A" becomes "#A" and a ticked card becomes "Accuracy*".
            rows.add(adapter.isHeader(i) ? "#" + text : text + (holder.mCheckBox.isChecked() ? "*" : ""));
        }
        return rows;
    }

    private static List<String> headers(List<String> rows) {
        List<String> headers = new ArrayList<>();
        for (String row : rows)
            if (row.startsWith("#"))
                headers.add(row.substring(1));
        return headers;
    }

    private static List<String> cards(List<String> rows) {
        List<String> cards = new ArrayList<>();
        for (String row : rows)
            if (!row.startsWith("#"))
                cards.add(row.replace("*", ""));
        return cards;
    }

    private static List<String> names(Context context, int array) {
        List<String> names = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(array)));
        // Drops entry 0, which the grid never shows as a card.
        names.remove(0);
        return names;
    }

    private static FlashViewGridHolder shown(MainActivity activity, int position) {
        // Only laid-out positions have a holder, so the assertion fails for a row that has
        // scrolled out of view.
        FlashViewGridHolder holder = (FlashViewGridHolder) grid(activity).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " on screen", holder);
        return holder;
    }

    /** A finger tap: the card's favourite box only reacts while pressed. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        settle();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static boolean same(Drawable drawable, Context context, int id) {
        // Drawables loaded from the same resource share a constant state, so this compares where
        // the image came from, not its pixels.
        return drawable.getConstantState().equals(ContextCompat.getDrawable(context, id).getConstantState());
    }

    @Test
    public void gridShowsAllCardsUnderLetterHeaders() {
        MainActivity activity = openGrid();
        List<String> rows = rows(activity);
        assertEquals(names(activity, R.array.equations_alfa), cards(rows));
        assertEquals(Arrays.asList(LETTERS), headers(rows));
        assertEquals("A", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.flash_gridTitle)).getText());
        assertEquals("Absolute Risk Reduction", shown(activity, 1).mTextView.getText());
    }

    @Test
    public void sortButtonCyclesRandomGroupAlphabetical() {
        MainActivity activity = openGrid();
        ImageView sort = (ImageView) activity.findViewById(R.id.flash_gridSort);
        assertTrue(same(sort.getDrawable(), activity, R.drawable.ic_sort_by_alpha_white_36dp));

        click(activity, R.id.flash_gridSort);
        List<String> rows = rows(activity);
        assertTrue(same(sort.getDrawable(), activity, R.drawable.ic_sort_by_random_white_36dp));
        // Random order has 25 rows and no headers. Sorted, they give back the title list, so
        // shuffling neither drops nor repeats a card.
        assertEquals(25, rows.size());
        assertTrue(headers(rows).isEmpty());
        List<String> sorted = new ArrayList<>(rows);
        sorted.sort(null);
        assertEquals(names(activity, R.array.equations_alfa), sorted);

        click(activity, R.id.flash_gridSort);
        rows = rows(activity);
        assertTrue(same(sort.getDrawable(), activity, R.drawable.ic_sort_by_group_white_36dp));
        assertEquals(names(activity, R.array.equations), cards(rows));
        assertEquals(Arrays.asList(GROUPS), headers(rows));

        click(activity, R.id.flash_gridSort);
        rows = rows(activity);
        assertTrue(same(sort.getDrawable(), activity, R.drawable.ic_sort_by_alpha_white_36dp));
        assertEquals(names(activity, R.array.equations_alfa), cards(rows));
        assertEquals(Arrays.asList(LETTERS), headers(rows));
    }

    @Test
    public void columnButtonSwitchesTitlesAndImages() {
        MainActivity activity = openGrid();
        RecyclerView rv = grid(activity);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, shown(activity, 1).mTextView.getVisibility());
        assertEquals(View.GONE, shown(activity, 1).mImageView.getVisibility());

        click(activity, R.id.flash_gridCol);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        FlashViewGridHolder card = shown(activity, 1);
        assertEquals(View.INVISIBLE, card.mTextView.getVisibility());
        assertEquals(View.VISIBLE, card.mImageView.getVisibility());
        assertNotNull(card.mImageView.getDrawable());
        int width = card.itemView.getWidth();
        assertTrue(width > 0 && width < rv.getWidth() / 2);
        assertEquals((int) (1.3 * width), card.itemView.getHeight());

        click(activity, R.id.flash_gridCol);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, shown(activity, 1).mTextView.getVisibility());
    }

    @Test
    public void favouritesFilterShowsJustTheTickedCards() {
        MainActivity activity = openGrid();
        tap(shown(activity, 1).mCheckBox);
        tap(shown(activity, 3).mCheckBox);
        click(activity, R.id.flash_gridFavTog);
        assertEquals(Arrays.asList("#A", "Absolute Risk Reduction*", "Attributable Risk*"), rows(activity));

        click(activity, R.id.flash_gridFavTog);
        assertEquals(34, rows(activity).size());
    }

    @Test
    public void favouritesAreKeptWhenTheAppIsOpenedAgain() {
        MainActivity activity = openGrid();
        // Ticks made in the grid are still set after destroy and relaunch, and no other card gains
        // a tick.
        tap(shown(activity, 1).mCheckBox);
        tap(shown(activity, 2).mCheckBox);
        AppDriver.controller().pause().stop().destroy();

        List<String> rows = rows(openGrid());
        assertEquals("Absolute Risk Reduction*", rows.get(1));
        assertEquals("Accuracy*", rows.get(2));
        assertEquals(2, rows.stream().filter(r -> r.endsWith("*")).count());
    }

    @Test
    public void fullScreenFlipsSwipesAndSharesFavourites() {
        MainActivity activity = openGrid();
        // Grid position 2 is the second card after the "A" header, so the pager opens at index 1,
        // counting cards only.
        shown(activity, 2).itemView.performClick();
        settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.flashPager);
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager, "Accuracy");
        TextView title = (TextView) page.findViewById(R.id.flashFullText);
        ImageView image = (ImageView) page.findViewById(R.id.flashFullDisp);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, image.getVisibility());

        // Tapping the title flips the page to its image. Further taps on the image switch it from
        // the formula background to the info background, then back to the title, without rotation.
        title.performClick();
        settle();
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(same(image.getBackground(), activity, R.drawable.labels_flashcard_bg_split_punnet));
        assertNotNull(image.getDrawable());
        image.performClick();
        settle();
        assertTrue(same(image.getBackground(), activity, R.drawable.labels_flashcard_bg_split_info));
        assertEquals(1f, image.getAlpha(), 0f);
        // Each page keeps its own side: the next page still goes from its formula to its info.
        View next = page(pager, "Attributable Risk");
        next.findViewById(R.id.flashFullText).performClick();
        settle();
        ImageView nextImage = (ImageView) next.findViewById(R.id.flashFullDisp);
        nextImage.performClick();
        settle();
        assertTrue(same(nextImage.getBackground(), activity, R.drawable.labels_flashcard_bg_split_info));
        image.performClick();
        settle();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertEquals(0f, title.getRotationY(), 0f);

        pager.beginFakeDrag();
        // Ten drags of a fifteenth of the width move the page two thirds of the way, past halfway,
        // so the pager settles on the next page.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.fakeDragBy(-pager.getWidth() / 15f);
        }
        pager.endFakeDrag();
        settle();
        assertEquals(2, pager.getCurrentItem());
        // A favourite set in the pager shows up in the grid at that card's position, 3.
        page(pager, "Attributable Risk").findViewById(R.id.flashFullFav).performClick();

        activity.onBackPressed();
        settle();
        assertTrue(rows(activity).contains("Attributable Risk*"));
        assertTrue(shown(activity, 3).mCheckBox.isChecked());
    }

    @Test
    public void fullScreenFavouriteFollowsItsCardWhenFiltered() {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlashFavorites", Context.MODE_PRIVATE)
                .edit().putInt("FavInt", 5).commit();
        MainActivity activity = openGrid();
        click(activity, R.id.flash_gridFavTog);
        shown(activity, 2).itemView.performClick();
        settle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.flashPager);
        assertEquals(2, pager.getAdapter().getCount());
        page(pager, "Attributable Risk").findViewById(R.id.flashFullFav).performClick();
        activity.onBackPressed();
        settle();
        assertEquals(1, rows(activity).stream().filter(r -> r.endsWith("*")).count());
        assertTrue(rows(activity).contains("Absolute Risk Reduction*"));
    }

    private static View page(ViewPager pager, String title) {
        // Looks only at pages the pager has created as children and throws AssertionError when
        // none has that title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.flashFullText)).getText().toString().equals(title))
                return page;
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void favouritesBitmaskHoldsOneBitPerCardInTitleOrder() {
        // Bits 0, 2 and 24: the first, third and last cards in title order.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlashFavorites", Context.MODE_PRIVATE)
                .edit().putInt("FavInt", 5 | 1 << 24).commit();
        // The three seeded bits show as exactly three starred cards.
        MainActivity activity = openGrid();
        List<String> starred = Arrays.asList("Absolute Risk Reduction*", "Attributable Risk*", "Specificity*");
        assertTrue(rows(activity).containsAll(starred));
        assertEquals(3, rows(activity).stream().filter(r -> r.endsWith("*")).count());

        // In group order the flags follow the titles; Sensitivity (bit 23) leads the list.
        click(activity, R.id.flash_gridSort);
        click(activity, R.id.flash_gridSort);
        assertTrue(rows(activity).containsAll(starred));
        assertEquals("Sensitivity", shown(activity, 1).mTextView.getText());
        tap(shown(activity, 1).mCheckBox);
        // Stopping the activity is enough for the bitmask to be written. 5 | 1<<23 | 1<<24 = 5 +
        // 8388608 + 16777216 = 25165829.
        AppDriver.controller().pause().stop();
        assertEquals(5 | 1 << 23 | 1 << 24, activity.getSharedPreferences("FlashFavorites", Context.MODE_PRIVATE)
                .getInt("FavInt", 0));
    }

    @Test
    public void favouritesFilterKeepsOnlyHeadersWithTickedCards() {
        // Bits 21 (Relative Risk) and 20 (Prevalence) in title order.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlashFavorites", Context.MODE_PRIVATE)
                .edit().putInt("FavInt", 1 << 21 | 1 << 20).commit();
        // The filter keeps only headers that have a ticked card under them: "P" and "R" in title
        // order, none in random order, and "Risk" before "Frequency" in group order.
        MainActivity activity = openGrid();
        click(activity, R.id.flash_gridFavTog);
        assertEquals(Arrays.asList("#P", "Prevalence*", "#R", "Relative Risk*"), rows(activity));

        click(activity, R.id.flash_gridSort);
        assertEquals(Arrays.asList("Prevalence*", "Relative Risk*"), sortedRows(activity));
        click(activity, R.id.flash_gridSort);
        assertEquals(Arrays.asList("#Risk", "Relative Risk*", "#Frequency", "Prevalence*"), rows(activity));

        // Turning the filter off keeps group order and restores all 4 group headers and 25 cards.
        click(activity, R.id.flash_gridFavTog);
        assertEquals(Arrays.asList(GROUPS), headers(rows(activity)));
        assertEquals(25, cards(rows(activity)).size());
    }

    private static List<String> sortedRows(MainActivity activity) {
        List<String> rows = rows(activity);
        rows.sort(null);
        return rows;
    }

    @Test
    public void missingCardOnTheLoaderThreadShowsAToast() throws Exception {
        MainActivity activity = openGrid();
        FlashGridView grid = (FlashGridView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // AsyncInfoLoader2 is an inner class, so it is created through the fragment instance.
        FlashGridView.AsyncInfoLoader2 loader = grid.new AsyncInfoLoader2();
        Throwable[] error = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                loader.decodeFile(activity, "flashcards/icon/none.jpg", 100, 100);
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        worker.start();
        worker.join();
        settle();
        assertNull(error[0]);
        assertEquals("FlashCard Not Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCardListGivesAnEmptyGrid() {
        MainActivity activity = openGrid();
        FlashViewGridAdapterSuperSlim adapter = (FlashViewGridAdapterSuperSlim) grid(activity).getAdapter();
        // An empty list leaves no items at all, not even headers.
        adapter.updatelist(new ArrayList<FlashGridViewItem>());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void columnsLeaveEightDpOfPaddingOnDenseScreens() {
        MainActivity activity = openGrid();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        float padding = activity.getResources().getDimension(R.dimen.flashGrid_padding);
        assertEquals((int) (size.x - 4 * padding) / 3, shown(activity, 1).itemView.getLayoutParams().height);
    }

    @Test
    public void favouriteTickedInGroupOrderAfterFullScreenIsKept() {
        MainActivity activity = openGrid();
        click(activity, R.id.flash_gridSort);
        click(activity, R.id.flash_gridSort);
        shown(activity, 1).itemView.performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertEquals("Sensitivity", shown(activity, 1).mTextView.getText());
        tap(shown(activity, 1).mCheckBox);
        AppDriver.controller().pause().stop();
        assertEquals(1 << 23, activity.getSharedPreferences("FlashFavorites", Context.MODE_PRIVATE).getInt("FavInt", 0));
    }
}
