/*
 * Drives the calculator under Robolectric the way a user would. Each test opens the calculator
 * from the welcome list, picks a measure in the spinner, types into the cell boxes, then checks
 * the answer, toasts, dialogs and history list. AsyncTasks run inline through an overridden
 * executor. Picasso's shared instance is replaced by one whose handler serves YouTube thumbnails
 * locally and records each URL. Each test starts a fresh activity, and state that outlives an
 * activity, such as the history, is checked across restart, rotation and a two-pane layout.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    private MainActivity a;
    private final List<String> thumbs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask synchronously on the caller's thread, so results are in place once
        // idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // thumbnails come from a local handler instead of the network
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication())
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request data) {
                        // Intercepts only requests whose host is exactly img.youtube.com; all
                        // other requests go to Picasso's usual handlers.
                        return "img.youtube.com".equals(data.uri.getHost());
                    }

                    @Override
                    public Result load(Request request, int networkPolicy) {
                        thumbs.add(request.uri.toString());
                        // Records the URL and answers with a blank 4x4 bitmap marked as loaded
                        // from the network.
                        return new Result(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                                Picasso.LoadedFrom.NETWORK);
                    }
                }).build();
        picassoSingleton(picasso);
    }

    @After
    public void tearDown() throws Exception {
        picassoSingleton(null);
    }

    /**
     * Writes Picasso's private static singleton field by reflection, so code that asks Picasso for
     * its shared instance gets this one. tearDown writes null back so the next test builds its
     * own.
     */
    private static void picassoSingleton(Picasso picasso) throws Exception {
        Field field = Picasso.class.getDeclaredField("singleton");
        field.setAccessible(true);
        field.set(null, picasso);
    }

    private void openCalc() {
        a = AppDriver.launch();
        AppDriver.welcome(a, 0);
    }

    private void choose(String measure) {
        Spinner spinner = (Spinner) a.findViewById(R.id.equation);
        // The position comes from equations_alfa, so measure must match one of its entries
        // exactly.
        spinner.setSelection(Arrays.asList(a.getResources().getStringArray(R.array.equations_alfa))
                .indexOf(measure));
        AppDriver.idle();
    }

    private void type(int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
        AppDriver.idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        AppDriver.idle();
    }

    private int background(int id) {
        // Compares the resource id the background was inflated from, so tests check which drawable
        // was applied rather than its pixels.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String title() {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Collects the texts of visible TextViews depth-first, one per line. Hidden views and
     * everything under them are skipped, and an empty TextView still adds a bare "\n", which is
     * why rows contain "\n\n\n".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private ListView history() {
        // Tapping the answer box opens the history list.
        tap(R.id.answer);
        return (ListView) a.findViewById(R.id.list_hist);
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // that are not laid out can be read too.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void sensitivityFillsSumAndShowsPercent() {
        openCalc();
        choose("Sensitivity");
        type(R.id.A, "45");
        type(R.id.C, "5");
        assertEquals("50", text(R.id.AC));
        assertEquals("90%", text(R.id.answer));
    }

    @Test
    public void oddsRatioShowsTwoDecimals() {
        openCalc();
        choose("Odds Ratio");
        type(R.id.A, "20");
        type(R.id.B, "5");
        type(R.id.C, "10");
        type(R.id.D, "10");
        assertEquals("4.00", text(R.id.answer));
    }

    @Test
    public void numberNeededToTreatShowsWholeNumber() {
        openCalc();
        choose("Number Needed to Treat");
        type(R.id.A, "10");
        type(R.id.AB, "100");
        type(R.id.C, "30");
        type(R.id.CD, "100");
        assertEquals("5", text(R.id.answer));
    }

    @Test
    public void wrongSumTurnsBoxesRed() {
        openCalc();
        choose("Positive Predictive Value");
        type(R.id.A, "3");
        type(R.id.B, "4");
        assertEquals("43%", text(R.id.answer));
        type(R.id.AB, "8");
        assertEquals(R.drawable.errorbox, background(R.id.A));
        assertEquals(R.drawable.errorbox, background(R.id.B));
        assertEquals(R.drawable.errorbox_secondary, background(R.id.AB));
        assertEquals(a.getString(R.string.num_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.answer));
    }

    @Test
    public void labelsOpenTheirHelp() {
        openCalc();
        tap(R.id.lab_a);
        assertEquals("Please Select an Equation", ShadowToast.getTextOfLatestToast());
        choose("Sensitivity");
        tap(R.id.lab_b);
        assertEquals("Input Not Required", ShadowToast.getTextOfLatestToast());
        tap(R.id.lab_ac);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        String shown = texts(help.getWindow().getDecorView());
        assertTrue(shown, shown.contains("A C\n") && shown.contains("Everyone with the disease (A + C)"));
    }

    @Test
    public void infoDialogShowsMeasureVideoAndMoreInformation() throws Exception {
        openCalc();
        tap(R.id.info);
        assertEquals("Please Select an Equation", ShadowToast.getTextOfLatestToast());
        choose("Sensitivity");
        tap(R.id.info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sensitivity", shadowOf(info).getTitle().toString());
        assertEquals("Box A:", ((TextView) info.findViewById(R.id.calc_info_box1a)).getText().toString());
        assertEquals("Box AC:", ((TextView) info.findViewById(R.id.calc_info_box2a)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.calc_info_row3).getVisibility());
        assertTrue(((ImageView) info.findViewById(R.id.calc_info_image)).getDrawable() != null);
        // Polls because Picasso loads on its own threads. Each animate call advances the main
        // looper about 640 ms (40 × 16 ms), for up to 50 rounds.
        for (int i = 0; i < 50 && thumbs.isEmpty(); i++) AppDriver.animate(a);
        assertEquals(Arrays.asList("http://img.youtube.com/vi/stepVid24/hqdefault.jpg"), thumbs);

        info.findViewById(R.id.info_thumbnail).performClick();
        AppDriver.idle();
        assertEquals("Videos", title());
        a.onBackPressed();
        AppDriver.idle();

        tap(R.id.info);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        InfoTest.checkTabs(a);
    }

    @Test
    public void historyListsRefillsAndClears() {
        openCalc();
        choose("Sensitivity");
        type(R.id.A, "45");
        type(R.id.C, "5");
        choose("Odds Ratio");
        type(R.id.A, "20");
        type(R.id.B, "5");
        type(R.id.C, "10");
        type(R.id.D, "10");
        ListView list = history();
        // The adapter holds one item beyond the entries, so getCount() - 1 is the number of
        // recorded answers.
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertEquals("90%\nSensitivity\n45\n\n\n5\n\n\n50\n\n\n", row(list, 0));
        // The history row also holds the filled sums: 20 + 5 = 25, 10 + 10 = 20 and 20 + 10 = 30.
        assertEquals("4.00\nOdds Ratio\n20\n5\n25\n10\n10\n20\n30\n\n\n", row(list, 1));

        // Clicking a history row restores its measure, its boxes and its answer.
        AppDriver.clickItem(list, 0);
        assertEquals("Sensitivity", ((Spinner) a.findViewById(R.id.equation)).getSelectedItem());
        assertEquals("45", text(R.id.A));
        assertEquals("5", text(R.id.C));
        assertEquals("90%", text(R.id.answer));

        list = history();
        // The last adapter position is the extra item, and clicking it empties the list.
        AppDriver.clickItem(list, list.getAdapter().getCount() - 1);
        assertEquals(0, list.getAdapter().getCount() - 1);
        a.onBackPressed();
        AppDriver.idle();
        // back on the calculator the shown answer may be recorded again, but nothing older
        list = history();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
            assertTrue(row(list, i).startsWith("90%\nSensitivity\n"));
    }

    @Test
    public void historySurvivesRestart() {
        openCalc();
        choose("Sensitivity");
        type(R.id.A, "45");
        type(R.id.C, "5");
        // The history is still there after destroy and a fresh launch, so it is stored beyond the
        // activity instance.
        AppDriver.controller().pause().stop().destroy();
        openCalc();
        ListView list = history();
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertTrue(row(list, 0).startsWith("90%\nSensitivity\n"));
    }

    @Test
    public void rotationKeepsMeasureAndNumbers() {
        openCalc();
        choose("Odds Ratio");
        type(R.id.A, "20");
        type(R.id.B, "5");
        type(R.id.C, "10");
        type(R.id.D, "10");
        // "+land" switches to landscape, and recreate rebuilds the activity under the new
        // configuration.
        RuntimeEnvironment.setQualifiers("+land");
        a = AppDriver.controller().recreate().get();
        AppDriver.idle();
        assertEquals("Odds Ratio", ((Spinner) a.findViewById(R.id.equation)).getSelectedItem());
        assertEquals("20", text(R.id.A));
        assertEquals("10", text(R.id.D));
        assertEquals("4.00", text(R.id.answer));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void twoPanesKeepCalculatorBesideOtherScreens() {
        a = AppDriver.launch();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.calc_fragment) instanceof CalcFragment);
        choose("Sensitivity");
        type(R.id.A, "45");
        type(R.id.C, "5");
        AppDriver.welcome(a, 1);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InfoFragment);
        assertEquals("90%", text(R.id.answer));
        RuntimeEnvironment.setQualifiers("+port");
        a = AppDriver.controller().recreate().get();
        AppDriver.idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InfoFragment);
        assertEquals("Sensitivity", ((Spinner) a.findViewById(R.id.equation)).getSelectedItem());
        assertEquals("45", text(R.id.A));
        assertEquals("90%", text(R.id.answer));
    }

    // Rules: for every measure the info dialog's rows name exactly the cells it highlights (the
    // labels the help lookup matches), each with a text, and its formula image loads.
    @Test
    public void everyMeasureDescribesItsNeededCells() {
        openCalc();
        int[] labels = {R.id.lab_a, R.id.lab_b, R.id.lab_c, R.id.lab_d, R.id.lab_ab, R.id.lab_cd,
                R.id.lab_ac, R.id.lab_bd, R.id.lab_total};
        String[] boxes = {"Box A:", "Box B:", "Box C:", "Box D:", "Box AB:", "Box CD:", "Box AC:",
                "Box BD:", "Total:"};
        int[][] rows = {{R.id.calc_info_box1a, R.id.calc_info_box1b}, {R.id.calc_info_box2a, R.id.calc_info_box2b},
                {R.id.calc_info_box3a, R.id.calc_info_box3b}, {R.id.calc_info_box4a, R.id.calc_info_box4b}};
        String[] names = a.getResources().getStringArray(R.array.equations_alfa);
        int selected = a.getResources().getColor(R.color.info_text_selected);
        // Index 0 is skipped, so only the entries after it are checked.
        for (int m = 1; m < names.length; m++) {
            choose(names[m]);
            StringBuilder needed = new StringBuilder();
            for (int k = 0; k < labels.length; k++) {
                // A cell counts as needed when its label has the info_text_selected colour.
                if (((TextView) a.findViewById(labels[k])).getCurrentTextColor() == selected)
                    needed.append(boxes[k]).append('\n');
            }
            tap(R.id.info);
            AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(names[m], shadowOf(info).getTitle().toString());
            StringBuilder shown = new StringBuilder();
            for (int[] row : rows) {
                TextView label = (TextView) info.findViewById(row[0]);
                // Rows whose parent is hidden are left out, so the dialog's visible rows, in
                // order, must equal the highlighted labels in label order.
                if (((View) label.getParent()).getVisibility() != View.VISIBLE) continue;
                shown.append(label.getText()).append('\n');
                assertTrue(names[m], ((TextView) info.findViewById(row[1])).getText().length() > 0);
            }
            assertEquals(names[m], needed.toString(), shown.toString());
            assertTrue(((ImageView) info.findViewById(R.id.calc_info_image)).getDrawable() != null);
            info.dismiss();
        }
    }

    // Rules: a repeated answer is kept once, and the list keeps the newest MAX_HIST entries.
    @Test
    public void historySkipsRepeatsAndKeepsNewest() {
        // C=1 then A=1 gives 1 / 2 = 50%. Typing D=7, which Sensitivity ignores, and C=1 again
        // repeat that answer, and each repeat is stored once. A = 2 to max+1 then add max new
        // answers, which pushes the 50% entry out, so row 0 is A=2: 2/3 = 67%.
        openCalc();
        choose("Sensitivity");
        type(R.id.C, "1");
        type(R.id.A, "1");
        type(R.id.D, "7");
        type(R.id.C, "1");
        int max = a.getResources().getInteger(R.integer.MAX_HIST);
        for (int i = 2; i <= max + 1; i++) type(R.id.A, String.valueOf(i));
        ListView list = history();
        assertEquals(max, list.getAdapter().getCount() - 1);
        assertTrue(row(list, 0).startsWith("67%\nSensitivity\n2\n"));
    }

    @Test
    public void commaDecimalRatiosGoToHistory() {
        // The default locale is restored in finally so that later tests run in their usual locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            openCalc();
            choose("Odds Ratio");
            type(R.id.A, "20");
            type(R.id.B, "5");
            type(R.id.C, "10");
            type(R.id.D, "10");
            // 20 × 20 / (5 × 10) = 8. The German locale shows it as "8,00", but history stores
            // "8.00", next to the earlier 4.00 entry.
            type(R.id.D, "20");
            assertEquals("8,00", text(R.id.answer));
            ListView list = history();
            assertEquals(2, list.getAdapter().getCount() - 1);
            assertTrue(row(list, 1).startsWith("8.00\nOdds Ratio\n"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
