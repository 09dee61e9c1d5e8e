/*
 * Robolectric tests that drive the quiz results screens from the welcome screen, using AppDriver
 * to launch, click and idle. Each test first writes a score file in the layout the app reads, then
 * opens View Scores and checks one tab: the Scores list, the Trends plot, the Material bar chart,
 * sharing a snapshot, clearing scores, or surviving recreation. The activity field is the one
 * piece of shared state; recreate() and relaunches replace it, so helpers always reach the live
 * instance. Scores must be written before viewScores(), because opening the results with no file
 * shows a toast instead of the pager.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.YValueMarker;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Quiz results as a user reaches them: Quiz on the welcome screen, then View Scores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultsTest {
    /**
     * The activity under test; reassigned after recreation or relaunch because the old instance is
     * destroyed and its views are gone.
     */
    private MainActivity activity;

    /**
     * Both statics are reset before launch so that the first activity already sees the synchronous
     * executor and an empty FileProvider cache.
     */
    @Before
    public void setUp() throws Exception {
        // The share snapshot task runs at once, as it would finish on a device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's roots in a static cache; every test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so access is forced and it is read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = AppDriver.launch();
    }

    /** A score line as QuizFragment.saveScore writes it: 25 correct counts, then 25 wrong ones. */
    private static String line(String date, int level, String seconds, int score, int count,
                               int[]... counts) {
        // Slots 0-24 hold correct counts per measure and 25-49 hold wrong counts; each {slot,
        // amount} pair is added, so repeated slots sum. For example, {0,2},{3,1},{25,1} sets slot
        // 0 to 2, slot 3 to 1 and slot 25 to 1. A slot outside 0-49 throws.
        int[] all = new int[50];
        for (int[] c : counts)
            all[c[0]] += c[1];
        // Space-separated fields: date, level, seconds, score, question count, then the 50 slot
        // counts.
        StringBuilder s = new StringBuilder(date + " " + level + " " + seconds + " " + score + " " + count);
        for (int n : all)
            s.append(' ').append(n);
        return s.toString();
    }

    /** An easy quiz (3 of 4) and a hard one (2 of 3); slot i counts measure i correct, 25+i wrong. */
    private void writeTwoQuizzes() throws Exception {
        // Same file name and folder the app uses for its scores; FileOutputStream truncates, so
        // each call replaces earlier content.
        File file = new File(activity.getFilesDir(), activity.getString(R.string.scoreTempFile));
        // Easy: measure 0 right twice and wrong once (slot 25), and measure 3 right once, so 3 of
        // 4. Hard: measure 0 right once, and measure 24 right once and wrong once (slot 49), so 2
        // of 3.
        String text = line("05.Mar.2024", 0, "125.7", 3, 4, new int[]{0, 2}, new int[]{3, 1}, new int[]{25, 1}) + "\n"
                + line("06.Mar.2024", 2, "61.0", 2, 3, new int[]{0, 1}, new int[]{24, 1}, new int[]{49, 1}) + "\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Reaches the quiz through the welcome screen, then presses the button that opens the results;
     * idling lets the results pager and its first tab finish loading.
     */
    private void viewScores() {
        AppDriver.welcome(activity, 3);
        activity.findViewById(R.id.quiz_showAnswer).performClick();
        AppDriver.idle();
    }

    /**
     * Clicks the tab's own view inside the TabLayout's strip, its first child, so the same click
     * path a user takes selects the page.
     */
    private void tab(int position) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.quiz_resultpager_tab_strip);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        AppDriver.idle();
    }

    private String col(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void viewScoresOpensThreeTabs() throws Exception {
        writeTwoQuizzes();
        viewScores();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.quiz_resultpager_tab_strip);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Scores", tabs.getTabAt(0).getText().toString());
        assertEquals("Trends", tabs.getTabAt(1).getText().toString());
        assertEquals("Material", tabs.getTabAt(2).getText().toString());
    }

    /**
     * Rows follow file order, and the footer row comes third. 125.7 s shows as 2:05 and 61.0 s as
     * 1:01, so fractions of a second are dropped. 2 of 3 shows as 66%, so the percentage is
     * truncated, not rounded.
     */
    @Test
    public void scoresListsBothQuizzes() throws Exception {
        writeTwoQuizzes();
        viewScores();
        ListView list = (ListView) activity.findViewById(R.id.list_score);
        View easy = list.getChildAt(0);
        View hard = list.getChildAt(1);
        assertEquals("05.Mar.2024", col(easy, R.id.quizscore_col1));
        assertEquals("Easy", col(easy, R.id.quizscore_col2));
        assertEquals("2:05", col(easy, R.id.quizscore_col3));
        assertEquals("75%", col(easy, R.id.quizscore_col4));
        assertEquals("Hard", col(hard, R.id.quizscore_col2));
        assertEquals("1:01", col(hard, R.id.quizscore_col3));
        assertEquals("66%", col(hard, R.id.quizscore_col4));
        assertEquals("Clear Scores", ((TextView) list.getChildAt(2).findViewById(R.id.footer)).getText().toString());
    }

    /**
     * The two quizzes give three series (Easy, Hard and one more) and three average markers, the
     * first being Easy's. Clicking quiz_trendeasy must remove both the Easy series and its marker.
     */
    @Test
    public void trendsPlotsALevelWithItsAverageUntilUnticked() throws Exception {
        writeTwoQuizzes();
        viewScores();
        tab(1);
        XYPlot plot = (XYPlot) activity.findViewById(R.id.mySimpleXYPlot);
        assertEquals(3, plot.getSeriesSet().size());
        XYSeries easy = series(plot, "Easy");
        assertEquals(75, easy.getY(0).intValue());
        assertEquals(66, series(plot, "Hard").getY(0).intValue());
        List<YValueMarker> markers = markers(plot);
        assertEquals(3, markers.size());
        YValueMarker easyAvg = markers.get(0);
        assertEquals("Avg Easy: 75.0%", easyAvg.getText());
        assertEquals(75.0, easyAvg.getValue().doubleValue(), 0.01);

        activity.findViewById(R.id.quiz_trendeasy).performClick();
        AppDriver.idle();
        assertEquals(2, plot.getSeriesSet().size());
        assertNull(series(plot, "Easy"));
        assertFalse(markers(plot).contains(easyAvg));
    }

    /**
     * Returns null when no series has the title, which the check after unticking relies on.
     */
    private static XYSeries series(XYPlot plot, String title) {
        for (XYSeries s : plot.getSeriesSet())
            if (s.getTitle().equals(title))
                return s;
        return null;
    }

    /**
     * The marker list is fetched through reflection with access forced, so the test does not
     * depend on the method's visibility.
     */
    @SuppressWarnings("unchecked")
    private static List<YValueMarker> markers(XYPlot plot) throws Exception {
        Method get = XYPlot.class.getDeclaredMethod("getYValueMarkers");
        get.setAccessible(true);
        return (List<YValueMarker>) get.invoke(plot);
    }

    /**
     * The first data set holds one stacked entry per measure; its y values are {correct, wrong}
     * for that measure.
     */
    private float[] bar(HorizontalBarChart chart, int measure) {
        return ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues().get(measure).getYVals();
    }

    @Test
    public void materialStacksBarsTapsAndFilters() throws Exception {
        writeTwoQuizzes();
        viewScores();
        tab(1);
        tab(2);
        HorizontalBarChart chart = (HorizontalBarChart) activity.findViewById(R.id.chart);
        // One bar per measure, 25 in all. Measure 0 sums both quizzes: 2+1 correct and 1 wrong
        // give {3,1}. Measure 24 gives {1,1}.
        assertEquals(25, ((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
        assertTrue(Arrays.equals(new float[]{3, 1}, bar(chart, 0)));
        assertTrue(Arrays.equals(new float[]{1, 1}, bar(chart, 24)));
        // Tap the lowest blue (correct answers) part the user sees: the last measure's bar.
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // The chart is drawn to a bitmap so the test can locate, in pixels, the spot a user would
        // tap.
        chart.draw(new Canvas(shot));
        // Scans rows from the bottom up and each row from left to right, stopping at the first
        // pure blue pixel. The tap is moved 2 px right and 2 px up to land inside the bar; if no
        // blue is found, it stays at (-1, -1).
        int tapX = -1, tapY = -1;
        for (int y = shot.getHeight() - 1; y >= 0 && tapX < 0; y--)
            for (int x = 0; x < shot.getWidth() && tapX < 0; x++)
                if (shot.getPixel(x, y) == Color.BLUE) {
                    tapX = x + 2;
                    tapY = y - 2;
                }
        // A down event followed by an up event 50 ms later at the same point forms a tap.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tapX, tapY, 0));
        AppDriver.idle();

        // The tapped bar is measure 24: 1 correct and 1 wrong give 2 attempted, 1 correct and 1/2
        // = 50.0%.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Specificity", shadowOf(dialog).getTitle().toString());
        assertEquals("Questions Attempted: 2\nCorrect Answers: 1\nScore: 50.0%",
                shadowOf(dialog).getMessage().toString());

        // The easy filter keeps only the level-0 quiz, giving measure 0 {2,1} and measure 24
        // {0,0}. The hard filter then replaces it rather than adding to it, giving {1,0} and
        // {1,1}.
        activity.findViewById(R.id.quiz_materialeasy).performClick();
        AppDriver.idle();
        assertTrue(Arrays.equals(new float[]{2, 1}, bar(chart, 0)));
        assertTrue(Arrays.equals(new float[]{0, 0}, bar(chart, 24)));
        activity.findViewById(R.id.quiz_materialhard).performClick();
        AppDriver.idle();
        assertTrue(Arrays.equals(new float[]{1, 0}, bar(chart, 0)));
        assertTrue(Arrays.equals(new float[]{1, 1}, bar(chart, 24)));
    }

    /** Picks the one share target offered for the current tab and returns what it was sent. */
    private Intent share() {
        // Opening the share item fills its submenu with targets; item 0 is taken, so exactly one
        // matching target must be installed. Returns null if nothing was started.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        Menu targets = menu.findItem(R.id.menu_item_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        AppDriver.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareHandsAPngFromTheFileProvider() throws Exception {
        // A package-manager entry that accepts ACTION_SEND of image types, so the share submenu
        // offers it as a target.
        ComponentName target = new ComponentName("org.example.share", "org.example.share.Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        writeTwoQuizzes();
        viewScores();

        // Tab 1 is Trends and tab 2 is Material; each must share its own PNG snapshot.
        for (int t = 1; t <= 2; t++) {
            tab(t);
            Intent sent = share();
            assertEquals(target, sent.getComponent());
            assertEquals("image/png", sent.getType());
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.belmelio.epistats.fileprovider", uri.getAuthority());
            // The snapshot is looked up directly in the cache folder under the URI's last segment.
            File shot = new File(activity.getCacheDir(), uri.getLastPathSegment());
            byte[] png = Files.readAllBytes(shot.toPath());
            // Bytes 1 to 3 of every PNG signature spell "PNG".
            assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        }
        // Leaving the results removes the Material tab's snapshot from the cache.
        activity.onBackPressed();
        AppDriver.idle();
        assertFalse(new File(activity.getCacheDir(), "pic2.jpg").exists());
    }

    /** Clears the scores on the Scores tab, goes back to the quiz and asks for the scores again. */
    private void clearAndViewAgain() {
        // With two quizzes, position 2 is the Clear Scores footer. The list must then hold no rows
        // besides footers, and asking for scores again must toast that there are none. The Scores
        // tab must be showing when this is called.
        ListView list = (ListView) activity.findViewById(R.id.list_score);
        AppDriver.clickItem(list, 2);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        activity.onBackPressed();
        AppDriver.idle();
        activity.findViewById(R.id.quiz_showAnswer).performClick();
        assertEquals("No Scores to Display", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearScoresEmptiesTheListAndTheStore() throws Exception {
        writeTwoQuizzes();
        viewScores();
        clearAndViewAgain();
        // Tearing the activity down checks that the clear reached the score file itself, leaving
        // it empty, and not only the list.
        AppDriver.controller().pause().stop().destroy();
        File file = new File(activity.getFilesDir(), activity.getString(R.string.scoreTempFile));
        assertEquals(0, file.length());
    }

    @Test
    public void viewScoresWithNoScoresSaysSo() {
        // No score file is written, so the results pager is never added.
        viewScores();
        assertEquals("No Scores to Display", ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.quiz_resultpager));
    }

    private void recreate() {
        activity = AppDriver.controller().recreate().get();
        AppDriver.idle();
    }

    /**
     * The first half recreates the activity while Trends is showing, then clears from the Scores
     * tab of the new instance.
     */
    @Test
    public void clearScoresAfterTheScreenIsRecreated() throws Exception {
        writeTwoQuizzes();
        viewScores();
        tab(1);
        recreate();
        tab(0);
        clearAndViewAgain();

        // Recreated on the quiz screen itself, before the scores are viewed.
        AppDriver.controller().pause().stop().destroy();
        // A fresh score file and a new launch set up the second case.
        writeTwoQuizzes();
        activity = AppDriver.launch();
        AppDriver.welcome(activity, 3);
        recreate();
        activity.findViewById(R.id.quiz_showAnswer).performClick();
        AppDriver.idle();
        // Drops toasts from the first half so the final toast check sees only the second clear's
        // message.
        ShadowToast.reset();
        clearAndViewAgain();
    }

    /**
     * Clears through the footer on the Scores tab, then filters Material: with no scores left, the
     * chart must end up with no data rather than empty bars.
     */
    @Test
    public void materialFilterAfterClearingScoresShowsNoBars() throws Exception {
        writeTwoQuizzes();
        viewScores();
        AppDriver.clickItem((ListView) activity.findViewById(R.id.list_score), 2);
        tab(2);
        activity.findViewById(R.id.quiz_materialeasy).performClick();
        AppDriver.idle();
        assertNull(((HorizontalBarChart) activity.findViewById(R.id.chart)).getData());
    }

    @Test
    public void snapshotWriteFailureIsToldOnTheMainThread() throws Exception {
        // The snapshot task runs on a worker thread, as on a device; the snapshots can't be written.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // Each task runs on its own thread, but the test waits for it, so the main-thread
            // reporting is checked without racing.
            Thread worker = new Thread(r);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // An interrupted wait fails the test.
                throw new AssertionError(e);
            }
        });
        // Directories with the snapshot file names make writing either snapshot fail.
        assertTrue(new File(activity.getCacheDir(), "pic.jpg").mkdirs());
        assertTrue(new File(activity.getCacheDir(), "pic2.jpg").mkdirs());
        writeTwoQuizzes();
        viewScores();
        // Each of the Trends and Material tabs must report the failure with its own toast.
        for (int t = 1; t <= 2; t++) {
            ShadowToast.reset();
            tab(t);
            assertEquals("Error Creating Bitmap", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Shows the androidplot material chart, which no screen opens, in place of the welcome screen. */
    private void plotMaterial(ArrayList<String> scores) {
        // The data is set before the commit, so the fragment has it when its view is built.
        QuizMaterialFragment material = new QuizMaterialFragment();
        material.setData(scores);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, material).commit();
        AppDriver.idle();
    }

    /**
     * Reads back the two written lines unchanged, one string per quiz, as setData expects.
     */
    private ArrayList<String> scores() throws Exception {
        writeTwoQuizzes();
        File file = new File(activity.getFilesDir(), activity.getString(R.string.scoreTempFile));
        return new ArrayList<>(Files.readAllLines(file.toPath()));
    }

    /**
     * Two quizzes give two series. An empty list followed by the easy filter must leave zero
     * series and must not throw.
     */
    @Test
    public void materialPlotOpensAndFiltersWithOrWithoutScores() throws Exception {
        plotMaterial(scores());
        assertEquals(2, ((XYPlot) activity.findViewById(R.id.myMaterialXYPlot)).getSeriesSet().size());
        plotMaterial(new ArrayList<String>());
        activity.findViewById(R.id.quiz_materialeasy).performClick();
        AppDriver.idle();
        assertEquals(0, ((XYPlot) activity.findViewById(R.id.myMaterialXYPlot)).getSeriesSet().size());
    }
}
