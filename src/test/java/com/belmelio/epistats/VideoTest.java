/*
 * Robolectric tests of the video screens, run against a local YouTubeDataServer that serves canned
 * data from stubs/youtube-data.json. The server's address reaches the app through the
 * youtube.root.url system property, which is set before each test and cleared after. The app
 * fetches on background threads, so helpers poll with await(), which sleeps in real time and idles
 * the main looper until a condition holds. gate() puts a forwarding server in front that can hold
 * chosen requests on a latch. This lets tests leave or pause the screen while a fetch is still in
 * flight.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelio.epistats.stubs.YouTubeDataServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Tab titles in page order; PLAYLIST_IDS uses the same order.
     */
    private static final String[] PLAYLISTS = {"Step-By-Step Calculations", "Biostatistics Basics", "Study Design"};
    /**
     * Matched against each page fragment's ID_PLAYLIST argument to find the page for a tab index.
     */
    private static final String[] PLAYLIST_IDS = {"PLepistatsStepByStep", "PLepistatsBasics", "PLepistatsStudyDesign"};

    private YouTubeDataServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; a new server starts for each test.
        server = YouTubeDataServer.start(new File("stubs/youtube-data.json"), 0);
        // Set before any activity is launched, so every fetch in the test goes to this server
        // unless gate() points the property elsewhere.
        System.setProperty("youtube.root.url", server.getRootUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("youtube.root.url");
    }

    /** Idles the main looper until the condition holds, while the app's fetch threads run. */
    private static <T> T await(Supplier<T> condition) {
        // Gives up after 15 seconds. A null or Boolean.FALSE result keeps the loop going; any
        // other value, including TRUE, is returned. The real-time sleep lets fetch threads run,
        // and idling the main looper for 20 ms lets their posted results reach the views.
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = condition.get()) == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return value;
    }

    private static MainActivity openVideos() {
        MainActivity activity = AppDriver.launch();
        // Opens the videos screen through the navigation drawer.
        AppDriver.drawer(activity, MainActivity.VIDEO_VIEW);
        return activity;
    }

    private static ViewPager pager(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.playlist_pager);
        // The pager gets its adapter only once the playlists have arrived.
        await(() -> pager.getAdapter() != null);
        return pager;
    }

    /** Shows the tab and returns its video list once the videos are in. */
    private static ListView tab(MainActivity activity, int position) {
        // Switches pages without animation. The page fragment is then found among the child
        // fragments of whatever fills fragment_container, skipping null entries and pages without
        // a view, and its list is returned once its adapter is set.
        pager(activity).setCurrentItem(position, false);
        Fragment videos = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return await(() -> {
            for (Fragment page : videos.getChildFragmentManager().getFragments()) {
                if (page != null && page.getView() != null && PLAYLIST_IDS[position].equals(
                        page.getArguments().getString(VideoFragment.PlaylistItemFragment.ID_PLAYLIST))) {
                    ListView list = (ListView) page.getView().findViewById(R.id.videos_found);
                    return list.getAdapter() != null ? list : null;
                }
            }
            return null;
        });
    }

    private static String title(ListView list, int position) {
        return ((YouTubeHelper.VideoItem) list.getItemAtPosition(position)).getTitle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the player stand-in shows in the youtube_fragment container. */
    private static String playerScreen(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.youtube_fragment);
        return await(() -> container.getChildCount() > 0 ? ((TextView) container.getChildAt(0)).getText().toString() : null);
    }

    @Test
    public void videosShowsATabPerPlaylistEachListingItsVideos() {
        MainActivity activity = openVideos();
        ViewPager pager = pager(activity);
        assertEquals(PLAYLISTS.length, pager.getAdapter().getCount());
        // Step-By-Step titles are the measure names starting from entry 1 of equations_alfa, so
        // video v is named after measure v+1.
        String[] measures = activity.getResources().getStringArray(R.array.equations_alfa);
        for (int i = 0; i < PLAYLISTS.length; i++) {
            ListView list = tab(activity, i);
            assertEquals(PLAYLISTS[i], pager.getAdapter().getPageTitle(i));
            // Lets page changes settle so the strip, the pager's first child, shows the current
            // title at child 1.
            AppDriver.animate(activity);
            ViewGroup strip = (ViewGroup) pager.getChildAt(0);
            assertEquals(PLAYLISTS[i], ((TextView) strip.getChildAt(1)).getText().toString());
            if (i == 0) {
                assertEquals(25, list.getCount());
                for (int v = 0; v < 25; v++)
                    assertEquals(measures[v + 1] + ": Step-By-Step", title(list, v));
            } else if (i == 1) {
                assertEquals(3, list.getCount());
                assertEquals("Sensitivity and Specificity", title(list, 1));
            } else {
                assertEquals(2, list.getCount());
                assertEquals("Case-Control Studies and Odds Ratios", title(list, 1));
            }
        }
    }

    @Test
    public void tappingAVideoOpensThePlayerWithItCued() {
        MainActivity activity = openVideos();
        ListView list = tab(activity, 1);
        AppDriver.animate(activity);
        // Item 1 of the second playlist must replace the screen with the player for that video,
        // cued by its id.
        AppDriver.clickItem(list, 1);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VideoPlayerFragment);
        assertEquals("Sensitivity and Specificity", text(activity, R.id.player_title));
        assertEquals("What a test finds and what it rules out.", text(activity, R.id.player_description));
        assertTrue(playerScreen(activity).contains("Cued video: basicsVid02"));
    }

    @Test
    public void videosWithTheServerStoppedSaysItCouldNotFindThePlaylist() {
        // Stopping the server before launch makes the playlist fetch fail; the alert must appear
        // and the pager must stay without an adapter.
        server.stop();
        MainActivity activity = openVideos();
        AlertDialog alert = await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && "Could not find YouTube playlist".equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
        });
        assertNotNull(alert);
        assertNull(((ViewPager) activity.findViewById(R.id.playlist_pager)).getAdapter());
    }

    @Test
    public void calculatorInfoThumbnailOpensTheStepByStepVideo() {
        MainActivity activity = AppDriver.launch();
        AppDriver.welcome(activity, 0);
        // The spinner appears once the calculator screen is built, so it is awaited rather than
        // read at once.
        Spinner spinner = await(() -> (Spinner) activity.findViewById(R.id.equation));
        // Index 17 selects the measure whose info dialog offers the Odds Ratio step-by-step video.
        spinner.setSelection(17);
        AppDriver.idle();
        activity.findViewById(R.id.info).performClick();
        AppDriver.idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.findViewById(R.id.info_thumbnail).performClick();
        AppDriver.idle();

        assertEquals("Odds Ratio: Step-By-Step", text(activity, R.id.player_title));
        assertTrue(playerScreen(activity).contains("Cued video: stepVid17"));
    }

    @Test
    public void playlistsAndTheChosenVideoAreKeptAcrossRecreation() {
        MainActivity activity = openVideos();
        tab(activity, 2);
        // With the server stopped, anything shown after recreation must come from saved state,
        // since no fetch can succeed.
        server.stop();
        AppDriver.controller().recreate();
        activity = AppDriver.controller().get();
        AppDriver.idle();
        ViewPager pager = pager(activity);
        assertEquals(PLAYLISTS.length, pager.getAdapter().getCount());
        ListView list = tab(activity, 2);
        assertEquals("Cohort Studies and Relative Risk", title(list, 0));

        AppDriver.animate(activity);
        AppDriver.clickItem(list, 0);
        // A second recreation with the player open must restore its title and description and keep
        // a single view in the player container.
        AppDriver.controller().recreate();
        activity = AppDriver.controller().get();
        AppDriver.idle();
        assertEquals("Cohort Studies and Relative Risk", text(activity, R.id.player_title));
        assertEquals("Following exposed and unexposed groups.", text(activity, R.id.player_description));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.youtube_fragment)).getChildCount());
    }

    /** Answers from the stand-in, but holds requests whose path contains hold until release. */
    private HttpServer gate(String hold, CountDownLatch release) throws Exception {
        // Forwards every request to the YouTubeDataServer, copying its status, content type and
        // body. Requests whose path contains hold wait for the latch first. A cached thread pool
        // keeps a held request from blocking the others.
        String root = server.getRootUrl();
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().contains(hold)) release.await();
                HttpURLConnection call = (HttpURLConnection) new URL(root
                        + exchange.getRequestURI().toString().substring(1)).openConnection();
                byte[] body = call.getInputStream().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", call.getContentType());
                exchange.sendResponseHeaders(call.getResponseCode(), body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.close();
        });
        gate.start();
        // Points the app at this server instead; stopServer still clears the property afterwards.
        System.setProperty("youtube.root.url", "http://127.0.0.1:" + gate.getAddress().getPort() + "/");
        return gate;
    }

    /** Waits for the app's fetch threads to end. */
    private static void joinFetches() throws InterruptedException {
        // Takes the threads alive at this moment whose class is declared within VideoFragment,
        // then waits up to 15 s for each.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith(VideoFragment.class.getName()))
                thread.join(15000);
    }

    @Test
    public void leavingVideosWhilePlaylistsLoadDropsThemQuietly() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds the playlists request so the screen can be left before it answers.
        HttpServer gate = gate("/playlists", release);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are collected instead of ending it, so a late callback that
        // crashes is caught. The previous handler is restored and the gate stopped in the finally
        // block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity activity = openVideos();
            // Leaves before the playlists arrive; they are then released and every fetch thread is
            // awaited before checking for crashes.
            activity.onBackPressed();
            AppDriver.idle();
            release.countDown();
            joinFetches();
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            gate.stop(0);
        }
    }

    @Test
    public void videosLoadedWhileThePageIsPausedShowOnResume() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds only playlistItems, so the tabs appear but their videos stay pending.
        HttpServer gate = gate("/playlistItems", release);
        try {
            MainActivity activity = openVideos();
            pager(activity);
            // The videos are released and their fetch ends while the activity is paused; after
            // resume the first tab must still list all 25.
            AppDriver.controller().pause();
            release.countDown();
            joinFetches();
            AppDriver.controller().resume();
            assertEquals(25, tab(activity, 0).getCount());
        } finally {
            gate.stop(0);
        }
    }
}
