/*
 * Robolectric tests for the main activity's navigation. They cover the welcome list, the drawer
 * and its menu-key toggle, the rate and feedback intents, and the calculator history surviving
 * recreation. Small helpers read the toolbar title and the fragment in the container. AppDriver
 * launches the activity and idles the looper after each action, so every assertion sees settled
 * UI. Some tests share state across two launches or a recreate within one test, so the order of
 * steps inside each test matters.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The screen title is read from the toolbar, not the activity, because each screen sets it
     * there.
     */
    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Returns whatever fragment currently fills the single content container, or null if none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launchShowsToolbarWelcomeAndNotificationOnce() {
        MainActivity activity = AppDriver.launch();
        assertEquals("USMLE Biostatistics", title(activity));
        assertTrue(shown(activity) instanceof WelcomeFragment);
        ListView welcome = (ListView) activity.findViewById(R.id.welcome_list);
        // The welcome list holds six rows; the last one exits the app, as
        // welcomeEntriesOpenTheirScreens shows.
        assertEquals(6, welcome.getCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.notifcation_text),
                shadowOf(dialog).getMessage().toString());

        // Clearing the recorded dialog makes the null check below mean that the second launch
        // showed no notice, so the notice appears only once across launches.
        ShadowAlertDialog.reset();
        AppDriver.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void welcomeEntriesOpenTheirScreens() {
        String[] titles = {"Calculator", "Info", "Flash Cards", "Quiz", "About"};
        Class<?>[] screens = {CalcFragment.class, InfoFragment.class, FlashGridView.class,
                QuizFragment.class, AboutFragment.class};
        MainActivity activity = AppDriver.launch();
        // Each entry is opened from the welcome screen and then backed out of, so every iteration
        // starts from the same state.
        for (int entry = 0; entry < titles.length; entry++) {
            AppDriver.welcome(activity, entry);
            assertEquals(titles[entry], title(activity));
            assertTrue(screens[entry].isInstance(shown(activity)));
            activity.onBackPressed();
            AppDriver.idle();
            assertTrue(shown(activity) instanceof WelcomeFragment);
            assertEquals("USMLE Biostatistics", title(activity));
        }
        // Entry 5, the row after the five screens, finishes the activity instead of opening a
        // fragment.
        AppDriver.welcome(activity, 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturns() {
        // No video server here: the Videos screen opens and its fetch fails on this machine.
        System.setProperty("youtube.root.url", "http://127.0.0.1:9/");
        MainActivity activity = AppDriver.launch();
        // These constants double as indexes into nav_drawer_items, so each screen's title is
        // looked up by its own id.
        int[] ids = {MainActivity.CALC_VIEW, MainActivity.FLASH_VIEW, MainActivity.VIDEO_VIEW, MainActivity.INFO_VIEW,
                MainActivity.QUIZ_VIEW, MainActivity.ABOUT_VIEW};
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        for (int id : ids) {
            AppDriver.drawer(activity, id);
            assertEquals(titles[id], title(activity));
            assertNotNull(shown(activity));
            assertFalse(shown(activity) instanceof WelcomeFragment);
        }
        // Drawer navigation adds to the back stack, so Back from home returns to About, the last
        // screen opened in the loop.
        AppDriver.drawer(activity, MainActivity.HOME_VIEW);
        assertTrue(shown(activity) instanceof WelcomeFragment);
        activity.onBackPressed();
        AppDriver.idle();
        assertEquals(titles[MainActivity.ABOUT_VIEW], title(activity));
        assertTrue(shown(activity) instanceof AboutFragment);

        // Drawer position 9 finishes the activity rather than showing a screen.
        AppDriver.drawer(activity, 9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyTogglesTheDrawer() {
        MainActivity activity = AppDriver.launch();
        // The drawer is the first child of the content view, so menu-key toggling can be checked
        // on the layout itself.
        android.support.v4.widget.DrawerLayout layout = findDrawerLayout(activity);
        assertFalse(layout.isDrawerOpen(android.view.Gravity.START));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The drawer slides open over an animation; isDrawerOpen only turns true once that
        // animation is run to its end.
        AppDriver.animate(activity);
        assertTrue(layout.isDrawerOpen(android.view.Gravity.START));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AppDriver.animate(activity);
        assertFalse(layout.isDrawerOpen(android.view.Gravity.START));
    }

    /**
     * Relies on the activity's layout root being the DrawerLayout; the cast fails if another view
     * is placed first.
     */
    private static android.support.v4.widget.DrawerLayout findDrawerLayout(MainActivity activity) {
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        return (android.support.v4.widget.DrawerLayout) content.getChildAt(0);
    }

    @Test
    public void rateAppOpensTheStoreOrTheWebPage() {
        MainActivity activity = AppDriver.launch();
        // Drawer position 7 first tries the store scheme link.
        AppDriver.drawer(activity, 7);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.belmelio.epistats", market.getDataString());

        // No store app: the market link fails and the web page opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.belmelio.epistats"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        AppDriver.drawer(activity, 7);
        // The data string alone is compared, because the fallback intent is built by the app and
        // is not this exact object.
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackStartsAMailWithAddressAndSubject() {
        MainActivity activity = AppDriver.launch();
        AppDriver.drawer(activity, 8);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email_account),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The address is read from the same string resource the app uses, so the test does not
        // hard-code it.
        assertEquals("USMLE Biostatistics Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Clicking the answer field is what opens the calculation history, so callers must be on the
     * calculator screen or in a two-pane layout.
     */
    private static ListView history(MainActivity activity) {
        activity.findViewById(R.id.answer).performClick();
        AppDriver.idle();
        return (ListView) activity.findViewById(R.id.list_hist);
    }

    /**
     * The controller's recreate destroys the activity and builds a new one from its saved state;
     * the returned instance replaces the caller's stale reference.
     */
    private static MainActivity recreate() {
        MainActivity activity = AppDriver.controller().recreate().get();
        AppDriver.idle();
        return activity;
    }

    // Rules: after the activity is recreated on another screen or on the history, the history
    // still opens from the calculator and clears.
    @Test
    public void historyOpensAndClearsAfterRecreation() {
        // AsyncTask work then runs inline on the calling thread, so history reads and writes
        // finish before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = AppDriver.launch();
        // Welcome entry 0 is the calculator; Sensitivity = A / (A + C) with A = 45 and C = 5 gives
        // 45 / 50 = 0.9, one history entry.
        AppDriver.welcome(activity, 0);
        ((Spinner) activity.findViewById(R.id.equation)).setSelection(Arrays.asList(
                activity.getResources().getStringArray(R.array.equations_alfa)).indexOf("Sensitivity"));
        ((TextView) activity.findViewById(R.id.A)).setText("45");
        ((TextView) activity.findViewById(R.id.C)).setText("5");
        // Leaving for Info before recreating checks that the calculator state survives while
        // another screen is shown.
        AppDriver.drawer(activity, MainActivity.INFO_VIEW);
        activity = recreate();
        activity.onBackPressed();
        AppDriver.idle();
        // The history adapter holds one row more than its entries, so a count of 2 here means
        // exactly one saved calculation.
        assertEquals(1, history(activity).getAdapter().getCount() - 1);

        activity = recreate();
        assertTrue(shown(activity) instanceof CalcFragment);
        ListView list = history(activity);
        // The last row is the extra one, and clicking it empties the history, leaving only that
        // row.
        AppDriver.clickItem(list, list.getAdapter().getCount() - 1);
        assertEquals(0, list.getAdapter().getCount() - 1);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void twoPanesRecreatedOnHistoryKeepWorking() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = AppDriver.launch();
        history(activity);
        activity = recreate();
        // Nothing was calculated, so after recreation only the extra row remains and the count is
        // 1.
        assertEquals(1, history(activity).getAdapter().getCount());
    }
}
