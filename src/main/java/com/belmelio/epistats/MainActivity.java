/*
 * Hosts the app's screens as fragments in one container, switched from a navigation drawer built
 * in onCreate and from callbacks that the fragments invoke. Each drawer item's identifier equals
 * one of the view constants. displayView turns that constant into a toolbar title, a drawer
 * highlight, and a replace-or-show transaction that is committed and run at once. The fragments
 * are cached in fields so callbacks can hand them data right after displayView returns, and
 * onAttachFragment refreshes the calculator and quiz fields after recreation. The current position
 * and the calculator's data travel through the saved instance bundle, and a two-pane layout keeps
 * the calculator in its own pane.
 */
package com.belmelio.epistats;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.belmelio.epistats.YouTubeHelper.VideoItem;
import com.belmelio.epistats.util.IabBroadcastReceiver;
import com.belmelio.epistats.util.IabHelper;

import java.util.ArrayList;

/**
 * This Activity is the "main" UI of the application.
 */
public class MainActivity extends AppCompatActivity implements
        WelcomeFragment.OnWelcomeItemSelectListener,
        CalcFragment.OnItemSelectedListener, HistoryFragment.OnItemClearListener,
        InfoFragment.OnInfoSelectedListener, FlashGridView.OnItemSelListener, FlashFullScreenView
        .OnItemCloseListener, QuizFragment.OnQuizListener, QuizResultsFragment.OnQuizResultListener,
        AboutFragment.OnAboutListener, VideoFragment.OnVideoFragmentListener,
        VideoPlayerFragment.OnVideoPlayerListener {

    private String TAG = "MainActivity";


    private Toolbar mToolbar; // Toolbar object
    /**
     * Indexed directly by the view and menu constants below, so the string array resource needs an
     * entry at every index from HOME_VIEW up to EXIT_APP, 0 through 9, in that order.
     */
    private String[] navMenuTitles; // slide menu items
    private AccountHeader mDrawerAccount;
    private Drawer mDrawer;

    // Does the user have the premium upgrade?
    boolean mIsPremium = true;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 11015;

    // SKU for our subscription (premium upgrade)
    static final String SKU_PREMIUM = "epistats.full";

    // The helper object
    IabHelper mHelper;

    IabBroadcastReceiver mBroadcastReceiver;

    // Fragment control
    private WelcomeFragment mWelcomeFragment = null;
    private AboutFragment mAboutFragment = null;
    private InfoFragment mInfoFragment = null;
    private CalcFragment mCalcFragment = null;
    private FlashGridView mFlashFragment = null;
    private FlashFullScreenView mFlashFullFragment = null;
    private HistoryFragment mHistoryFragment = null;
    private QuizFragment mQuizFragment = null;
    private QuizResultsFragment mQuizResultFragment = null;
    private VideoFragment mVideoFragment = null;
    private VideoPlayerFragment mVideoPlayerFragment = null;

    /**
     * Last value passed to displayView, including values with no screen such as EXIT_APP. It is
     * saved under POSITION_KEY, and onCreate reads it back to decide which fragment to rebuild
     * after recreation.
     */
    private int mPos = 0;

    private final String POSITION_KEY = "position";

    // IDs for menu items
    private final int RATE_APP = 7;
    private final int FEEDBACK = 8;
    private final int EXIT_APP = 9;
    /**
     * RESULT_VIEW through VIDEO_PLAYER_VIEW are reached only from fragment callbacks, never from a
     * drawer item. They share one number space with the drawer identifiers because displayView
     * switches on both, so no two constants here may be equal.
     */
    private final int RESULT_VIEW = 10;
    private final int HIST_VIEW = 11;
    private final int FLASHFULL_VIEW = 12;
    private final int VIDEO_PLAYER_VIEW = 13;

    private boolean[] mFav;

    // Fragment IDs
    public static final int HOME_VIEW = 0;
    /**
     * Each value is also the identifier of its drawer item and the index of its title in
     * navMenuTitles; for example, CALC_VIEW 1 selects the second title.
     */
    public static final int CALC_VIEW = 1;
    public static final int FLASH_VIEW = 2;
    public static final int VIDEO_VIEW = 3;
    public static final int INFO_VIEW = 4;
    public static final int QUIZ_VIEW = 5;
    public static final int ABOUT_VIEW = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the toolbar and drawer, then either shows the welcome screen on a fresh start or
        // rebuilds the calculator from the saved bundle. Last, it shows the notification dialog
        // when its text has changed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Setup Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Must follow setSupportActionBar, which makes the toolbar the action bar this call
        // returns.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setLogo(R.drawable.ic_launcher_v8);
        mToolbar.setTitle("USMLE Biostatistics");

        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // Create the AccountHeader
        mDrawerAccount = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header6)
                        //when off ,user cannot see the drop down menu
                .withSelectionListEnabled(false)
                .build();

        // Navigation Drawer
        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withAccountHeader(mDrawerAccount)
                .addDrawerItems(
                        // Fragments
                        new PrimaryDrawerItem().withName(navMenuTitles[HOME_VIEW])
                                .withIdentifier(HOME_VIEW).withIcon(R.drawable.ic_home_black_24dp),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(navMenuTitles[CALC_VIEW])
                                .withIdentifier(CALC_VIEW).withIcon(R.drawable.ic_punnet_calc_v2),
                        new PrimaryDrawerItem().withName(navMenuTitles[FLASH_VIEW])
                                .withIdentifier(FLASH_VIEW).withIcon(R.drawable.ic_note_black_24dp),
                        new PrimaryDrawerItem().withName(navMenuTitles[VIDEO_VIEW])
                                .withIdentifier(VIDEO_VIEW).withIcon(R.drawable.ic_school_black_24dp),
                        new PrimaryDrawerItem().withName(navMenuTitles[INFO_VIEW])
                                .withIdentifier(INFO_VIEW).withIcon(R.drawable.ic_info_outline_black_24dp),
                        new PrimaryDrawerItem().withName(navMenuTitles[QUIZ_VIEW])
                                .withIdentifier(QUIZ_VIEW).withIcon(R.drawable.ic_assessment_black_24dp),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(navMenuTitles[ABOUT_VIEW])
                                .withIdentifier(ABOUT_VIEW).withIcon(R.drawable.ic_group_black_24dp),
                        new PrimaryDrawerItem().withName(navMenuTitles[RATE_APP])
                                .withIdentifier(RATE_APP).withIcon(R.drawable.ic_stars_black_24dp),
                        new PrimaryDrawerItem().withName(navMenuTitles[FEEDBACK])
                                .withIdentifier(FEEDBACK).withIcon(R.drawable.ic_feedback_black_24dp),
                        // Exit
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(navMenuTitles[EXIT_APP])
                                .withIdentifier(EXIT_APP).withIcon(R.drawable
                                .ic_exit_to_app_black_24dp)
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Rating and feedback start other activities without changing the screen;
                    // every other identifier, EXIT_APP included, goes through displayView.
                    // Returning false leaves the drawer's own click handling in place.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem
                            drawerItem) {
                        // Null is skipped, so a click that delivers no item changes nothing.
                        if (drawerItem != null) {
                            // The identifiers were all set from the int constants above, so
                            // narrowing to int loses nothing.
                            int item = (int) drawerItem.getIdentifier();
                            if (item == RATE_APP) {
                                onRateApp();
                            } else if (item == FEEDBACK) {
                                onFeedback();
                            } else {
                                displayView(item);
                            }
                        }
                        return false;
                    }
                })
                .withSelectedItem(HOME_VIEW)
                .build();

        // Always show the drawer icon
        mDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // A null bundle means a fresh start rather than a recreation after rotation or process
        // restore.
        if (savedInstanceState == null) {
            // on first time display view for first nav item
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.frag_in_left, R.anim.frag_out_left);
            if (mWelcomeFragment == null)
                mWelcomeFragment = new WelcomeFragment();
            ft.replace(R.id.fragment_container, mWelcomeFragment);
            ft.commit();
            // Runs the commit now instead of on a later main-loop pass, so the container already
            // holds the welcome screen when onCreate continues.
            getSupportFragmentManager().executePendingTransactions();

            // In the two-pane layout the calculator is declared in the layout itself, so it is
            // looked up rather than created.
            if (isInTwoPaneMode()) {
                mCalcFragment = (CalcFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.calc_fragment);
            }
        } else {
            // recover from orientation change
            mPos = savedInstanceState.getInt(POSITION_KEY);
            // A restored history screen has no list (only the calculator hands it one), so the
            // calculator is shown again in its place.
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryFragment
                    && getSupportFragmentManager().popBackStackImmediate())
                mPos = CALC_VIEW;
            // The branches below restore the calculator's data only when it is on screen after
            // recreation: always in two-pane mode, and in one-pane mode only when mPos was
            // CALC_VIEW.
            if (isInTwoPaneMode()) {
                // two pane mode
                if (mPos == CALC_VIEW) {
                    // the calculator has its own pane: put the WelcomeFragment in the container
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.frag_in_left, R.anim.frag_out_left);
                    if (mWelcomeFragment == null)
                        mWelcomeFragment = new WelcomeFragment();
                    ft.replace(R.id.fragment_container, mWelcomeFragment);
                    ft.commit();
                    getSupportFragmentManager().executePendingTransactions();
                }
                // Fields start empty in the recreated activity, so the pane's calculator is looked
                // up again before its saved data is handed back. If mCalcFragment was null when
                // the state was saved, calcstate is absent, getBundle yields null, and that null
                // is what setBundle receives.
                mCalcFragment = (CalcFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.calc_fragment);
                Bundle calc = savedInstanceState.getBundle("calcstate");
                mCalcFragment.setBundle(calc);
            } else {
                // one pane mode: put the CalcFragment back
                if (mPos == CALC_VIEW) {
                    // In one-pane mode only the calculator is rebuilt by hand; for other positions
                    // the container keeps what the fragment manager restored. onAttachFragment
                    // has already picked up the restored CalcFragment; a new one is made only
                    // when there is none.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.frag_in_left, R.anim.frag_out_left);
                    if (mCalcFragment == null)
                        mCalcFragment = new CalcFragment();
                    ft.replace(R.id.fragment_container, mCalcFragment);
                    ft.commit();
                    getSupportFragmentManager().executePendingTransactions();
                    // The data is handed over only after the transaction has run, so the
                    // calculator is already in the container when setBundle is called.
                    Bundle calc = savedInstanceState.getBundle("calcstate");
                    mCalcFragment.setBundle(calc);
                }

            }
        }

        // Check notification:
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R
                .string.general_shared_preference_key), Context.MODE_PRIVATE);
        // The dialog appears only when the resource text differs from the last stored copy and is
        // not empty. Example: stored "A", resource "B" shows "B" and stores it, and the next
        // launch shows nothing.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String notification_text_old = sharedPreferences.getString(getString(R.string
                .notification_text_old), "");
        String notification_text_new = getString(R.string.notifcation_text);
        if (!notification_text_old.equals(notification_text_new) && !notification_text_new
                .equals("")) {
            alert(this, notification_text_new);
            editor.putString(getString(R.string.notification_text_old), notification_text_new);
            // commit writes synchronously, so the stored copy is in place even if the process ends
            // right after the dialog is shown.
            editor.commit();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the two keys that onCreate reads back on recreation: calcstate, only when a
     * calculator exists, and the position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save data of mCalcFragment
        if (mCalcFragment != null) {
            outState.putBundle("calcstate", mCalcFragment.getData());
        }

        // save the current fragment position
        outState.putInt(POSITION_KEY, mPos);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps mCalcFragment and mQuizFragment on the calculator and quiz the fragment manager
     * restores; one held on the back stack attaches only when it is shown again.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CalcFragment)
            mCalcFragment = (CalcFragment) fragment;
        else if (fragment instanceof QuizFragment)
            mQuizFragment = (QuizFragment) fragment;
    }

    /**
     * Shows the message with one OK button whose null listener only dismisses the dialog. It is
     * static, so any Context that can host a dialog may call it.
     */
    public static void alert(Context context, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Diplaying fragment view for selected nav Drawer list item
     */
    private void displayView(int position) {

        // update the main content by replacing fragments
        FragmentTransaction newTransaction = getSupportFragmentManager().beginTransaction();
        // The animations apply to every replace or show added to this transaction below.
        newTransaction.setCustomAnimations(R.anim.frag_in_left, R.anim.frag_out_left);

        // Recorded before the switch, so even EXIT_APP or a value with no case is stored and ends
        // up in the saved bundle.
        mPos = position;

        // invalidate options menu
        if (position != RESULT_VIEW) {
            // The quiz results screen keeps the current options menu; every other position has it
            // rebuilt.
            invalidateOptionsMenu();
        }

        // Most cases share one pattern. The cached fragment is created if missing, then shown if
        // it is already added; otherwise it replaces the container's content, and the transaction
        // is pushed on the back stack so Back returns to the previous screen. A value with no case
        // adds nothing to the transaction.
        switch (position) {
            case HOME_VIEW:
                // Home
                mToolbar.setTitle("USMLE Biostatistics");
                // Passing false keeps the drawer from firing its click listener, which would call
                // displayView again.
                mDrawer.setSelection(HOME_VIEW, false);
                if (mWelcomeFragment == null)
                    mWelcomeFragment = new WelcomeFragment();
                if (mWelcomeFragment.isAdded()) {
                    newTransaction.show(mWelcomeFragment);
                } else {
                    newTransaction.replace(R.id.fragment_container, mWelcomeFragment);
                    newTransaction.addToBackStack(null);
                }
                break;
            case CALC_VIEW:
                // Calculator
                mToolbar.setTitle(navMenuTitles[CALC_VIEW]);
                mDrawer.setSelection(CALC_VIEW, false);
                // In two-pane mode the calculator already sits in its own pane, so only an empty
                // back-stack entry is pushed and the container keeps its current screen.
                if (isInTwoPaneMode()) {
                    newTransaction.addToBackStack(null);
                }
                else {
                    if (mCalcFragment == null)
                        mCalcFragment = new CalcFragment();
                    if (mCalcFragment.isAdded()) {
                        newTransaction.show(mCalcFragment);
                    } else {
                        newTransaction.addToBackStack(null);
                        newTransaction.replace(R.id.fragment_container, mCalcFragment);
                    }
                }
                break;
            case FLASH_VIEW:
                // Flash cards
                mToolbar.setTitle(navMenuTitles[FLASH_VIEW]);
                mDrawer.setSelection(FLASH_VIEW, false);
                if (mFlashFragment == null)
                    mFlashFragment = new FlashGridView();
                if (mFlashFragment.isAdded()) {
                    newTransaction.show(mFlashFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mFlashFragment);
                }
                break;
            case VIDEO_VIEW:
                // Videos
                mToolbar.setTitle(navMenuTitles[VIDEO_VIEW]);
                mDrawer.setSelection(VIDEO_VIEW, false);
                if (mVideoFragment == null)
                    mVideoFragment = new VideoFragment();
                if (mVideoFragment.isAdded()) {
                    newTransaction.show(mVideoFragment);
                } else {
                    // Unlike the other screens, a fresh VideoFragment is made whenever the list is
                    // not added, so the instance created just above is replaced before use.
                    mVideoFragment = new VideoFragment();
                    newTransaction.replace(R.id.fragment_container, mVideoFragment);
                    newTransaction.addToBackStack(null);
                }
                break;
            case INFO_VIEW:
                // Info
                mToolbar.setTitle(navMenuTitles[INFO_VIEW]);
                mDrawer.setSelection(INFO_VIEW, false);
                if (mInfoFragment == null)
                    mInfoFragment = new InfoFragment();
                if (mInfoFragment.isAdded()) {
                    newTransaction.show(mInfoFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mInfoFragment);
                }
                break;
            case QUIZ_VIEW:
                // Quiz
                mToolbar.setTitle(navMenuTitles[QUIZ_VIEW]);
                mDrawer.setSelection(QUIZ_VIEW, false);
                if (mQuizFragment == null)
                    mQuizFragment = new QuizFragment();
                // The flag is set before the quiz is shown or added. mIsPremium is not assigned
                // anywhere in this class after its initializer, so the quiz receives true.
                mQuizFragment.setPurchased(mIsPremium);
                if (mQuizFragment.isAdded()) {
                    newTransaction.show(mQuizFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mQuizFragment);
                }
                break;
            case ABOUT_VIEW:
                // About
                mToolbar.setTitle(navMenuTitles[ABOUT_VIEW]);
                mDrawer.setSelection(ABOUT_VIEW, false);
                if (mAboutFragment == null)
                    mAboutFragment = new AboutFragment();
                if (mAboutFragment.isAdded()) {
                    newTransaction.show(mAboutFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mAboutFragment);
                }
                break;
            case EXIT_APP:
                // exit
                finish();
                break;
            case RESULT_VIEW:
                // quiz results
                mToolbar.setTitle(navMenuTitles[QUIZ_VIEW]);
                mDrawer.setSelection(QUIZ_VIEW, false);
                if (mQuizResultFragment == null)
                    mQuizResultFragment = new QuizResultsFragment();
                if (mQuizResultFragment.isAdded()) {
                    newTransaction.show(mQuizResultFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mQuizResultFragment);
                }
                break;
            case HIST_VIEW:
                // history
                mToolbar.setTitle(navMenuTitles[CALC_VIEW]);
                mDrawer.setSelection(CALC_VIEW, false);
                if (mHistoryFragment == null)
                    mHistoryFragment = new HistoryFragment();
                if (mHistoryFragment.isAdded()) {
                    newTransaction.show(mHistoryFragment);
                } else {
                    // Reloads the entries from the calculator, so mCalcFragment must be set
                    // whenever HIST_VIEW is requested while the history screen is not added.
                    ArrayList<String> histdata = mCalcFragment.histGet();
                    mHistoryFragment.readFile(histdata);
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mHistoryFragment);
                }
                break;

            case FLASHFULL_VIEW:
                // Full Screen Flashcard
                mToolbar.setTitle(navMenuTitles[FLASH_VIEW]);
                mDrawer.setSelection(FLASH_VIEW, false);
                if (mFlashFullFragment == null)
                    mFlashFullFragment = new FlashFullScreenView();
                if (mFlashFullFragment.isAdded()) {
                    newTransaction.show(mFlashFullFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mFlashFullFragment);
                }
                break;

            case VIDEO_PLAYER_VIEW:
                // Video player
                mToolbar.setTitle(navMenuTitles[VIDEO_VIEW]);
                mDrawer.setSelection(VIDEO_VIEW, false);
                if (mVideoPlayerFragment == null)
                    mVideoPlayerFragment = new VideoPlayerFragment();
                if (mVideoPlayerFragment.isAdded()) {
                    newTransaction.show(mVideoPlayerFragment);
                } else {
                    newTransaction.addToBackStack(null);
                    newTransaction.replace(R.id.fragment_container, mVideoPlayerFragment);
                }
                break;
        }
        // Only the video player unlocks rotation. Every other position pins phones to portrait,
        // while larger screens keep whatever orientation setting they had.
        if (position == VIDEO_PLAYER_VIEW) {
            // unlock all orientations during the video player
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        newTransaction.commit();
        // Runs the transaction immediately so callers such as onInfoItemSelected and onFlashSel
        // can call into the fragment, already in the container, right after displayView returns.
        getSupportFragmentManager().executePendingTransactions();
    }


    /**
     * Rating help to reiterate to the user to Rate the app
     * at Google Store
     */
    private void onRateApp() {
        // Opens the store app on this package's listing through the market scheme. If no activity
        // handles that scheme, it opens the same listing as a web page.
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                                                           appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Email feedback to the developer of this application
     */
    private void onFeedback() {
        // Sends plain text addressed to the account from resources, with the app name and a
        // subject suffix as the subject. setType clears the mailto data set just before, so
        // candidate apps are matched by the text/plain type alone.
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setData(Uri.parse("mailto:"));
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_account)});
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.email_subject));
        try {
            startActivity(mail);
        } catch (ActivityNotFoundException e) {
            // When no app can send, the failure is only logged and the screen stays as it is.
            e.printStackTrace();
        }
    }


    /**
     * get the data from the InfoFragment
     *
     * @param link selected item number
     */

    @Override
    public void onInfoItemSelected(int link) {
        // Links below 1 are ignored. The info screen is shown first so that setSel reaches an
        // InfoFragment already in the container.
        if (link >= 1) {
            // update the InfoFragment.
            displayView(INFO_VIEW);
            mInfoFragment.setSel(link);
        }
    }

    /**
     * Shows the HistoryFragment with the given history entries
     */
    @Override
    public void onHistorySelected(ArrayList<String> link) {
        // The list is given to the history fragment before displayView runs. If that fragment is
        // not yet added, displayView reloads it from the calculator's histGet, which replaces this
        // list.
        if (mHistoryFragment == null)
            mHistoryFragment = new HistoryFragment();
        mHistoryFragment.readFile(link);
        displayView(HIST_VIEW);
    }

    /**
     * Video has been selected in the Video section
     */
    @Override
    public void onVideoSelected(String videoId, String eq) {
        // Builds a player item from the id. For example, eq "Sensitivity" gives the title
        // "Sensitivity: Step-By-Step", with an empty description and portrait full screen enabled.
        VideoItem videoItem = new VideoItem();
        videoItem.setId(videoId);
        videoItem.setTitle(eq + ": Step-By-Step");
        videoItem.setDescription("");
        videoItem.setPortraitfullscreen(true);

        if (mVideoPlayerFragment == null)
            mVideoPlayerFragment = new VideoPlayerFragment();
        // The video is set before displayView so the player already holds its item when it is
        // added or shown.
        mVideoPlayerFragment.setVideo(videoItem);
        displayView(VIDEO_PLAYER_VIEW);
    }

	@Override
	public void onVideoSelected(VideoItem item) {
        // Same flow as the other overload, but the item is passed on as given instead of being
        // built here.
        if (mVideoPlayerFragment == null)
            mVideoPlayerFragment = new VideoPlayerFragment();
		mVideoPlayerFragment.setVideo(item);
		displayView(VIDEO_PLAYER_VIEW);
	}

    /**
     * From HistoryFragment to clear the calculator history
     */
    @Override
    public void onHistoryClear() {
        // Clearing goes to the calculator that owns the history, so mCalcFragment must be set when
        // this is called.
        mCalcFragment.histClear();
    }

    /**
     * when a history item is selected and goes to CalcFragment
     */
    @Override
    public void onItemSel(int position) {
        // Switches to the calculator first so mCalcFragment is set, created if needed in one-pane
        // mode, before histSelect loads the entry at that position.
        displayView(CALC_VIEW);
        mCalcFragment.histSelect(position);
    }

    /**
     * when grid item is selected and goes to full screen
     */
    @Override
    public void onFlashSel(String cardTitle, int numOfColumns, boolean spSel, boolean[] fav, int
            sort) {
        // Shows the full-screen card first, then hands it the favourite flags, the selection flag
        // and the sort order, and only after that the card title and column count, in that order.
        displayView(FLASHFULL_VIEW);
        mFlashFullFragment.initFav(fav, spSel, sort);
        mFlashFullFragment.setPosition(cardTitle, numOfColumns);
    }

    /**
     * flash full to update the fav array
     */
    @Override
    public void onFlashFullClose(boolean[] fav) {
        // Returns to the grid and hands it the favourite flags reported by the full-screen view.
        displayView(FLASH_VIEW);
        mFlashFragment.setFav(fav);
    }

    /**
     * to show the scores and percentage of questions selected
     */
    @Override
    public void OnQuizScores(ArrayList<String> scores) {
        // Scores are set before displayView so the results screen holds them when it is added or
        // shown.
        if (mQuizResultFragment == null)
            mQuizResultFragment = new QuizResultsFragment();
        mQuizResultFragment.setScores(scores);
        displayView(RESULT_VIEW);
    }

    /**
     * Purchase callback; nothing to do
     */
    @Override
    public void OnPurchase() {
    }

    @Override
    public void OnScoreClear() {
        // When a quiz fragment is known, it clears its own score; the branch below handles the
        // case where none is.
        if (mQuizFragment != null)
            mQuizFragment.clearScore();
        else
            // A quiz restored on the back stack is not attached yet; it reads the file when shown.
            deleteFile(getString(R.string.scoreTempFile));
    }

    @Override
    public void onWelcomeItemSelected(int dispItem) {
        // Welcome-screen indices are numbered separately from the view constants: 0 calculator, 1
        // info, 2 flash cards, 3 quiz, 4 about, 5 exit. Videos have no entry, and any other value
        // does nothing.
        switch (dispItem) {
            case 0:
                displayView(CALC_VIEW);
                break;
            case 1:
                // Info Check
                displayView(INFO_VIEW);
                break;
            case 2:
                // Flash Card
                displayView(FLASH_VIEW);
                break;
            case 3:
                displayView(QUIZ_VIEW);
                break;
            case 4:
                displayView(ABOUT_VIEW);
                break;
            case 5:
                // Exit App
                displayView(EXIT_APP);
                break;
        }
    }

    @Override
    public void OnFragmentStart(int fragment) {
        // Lets a fragment bring the toolbar and drawer in line with itself. HOME_VIEW gets the
        // fixed app title instead of navMenuTitles[0]; any other value must be a valid index into
        // navMenuTitles.
        if (fragment == HOME_VIEW)
            mToolbar.setTitle("USMLE Biostatistics");
        else
            mToolbar.setTitle(navMenuTitles[fragment]);
        mDrawer.setSelection(fragment, false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        // The hardware menu key toggles the drawer and is consumed by returning true; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawer.isDrawerOpen()) {
                mDrawer.closeDrawer();
            } else {
                mDrawer.openDrawer();
            }
            return true;
        }
        return super.onKeyUp(keyCode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Empty override, so setTitle calls on the activity have no effect. The toolbar title changes
     * only through mToolbar in displayView and OnFragmentStart.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void onBackPressed() {
        // After the back stack is popped, phones are set back to portrait, which also undoes the
        // rotation the video player allowed.
        super.onBackPressed();
        if (isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isInTwoPaneMode() {
        // Only the two-pane layout contains a calc_fragment view, so finding one identifies that
        // layout.
        return findViewById(R.id.calc_fragment) != null;
    }

    public static boolean isPhone(Context context) {
        // Masks out the size bits of screenLayout. Undefined, small and normal sizes count as a
        // phone; large and xlarge exceed SCREENLAYOUT_SIZE_NORMAL and yield false.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
}
