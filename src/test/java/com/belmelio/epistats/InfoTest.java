/*
 * Robolectric tests for the Info screen, reached from both the drawer and the welcome list.
 * checkTabs drives each tab in turn. For each one it checks that the pager follows the tab, that
 * the page's WebView loaded the matching asset URL, and that the asset's HTML contains the
 * expected text.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Each row holds the tab title, the asset file name under quickinfo, and a phrase that file
     * must contain; the row order must match the tab order.
     */
    private static final String[][] PAGES = {
            {"Definitions", "quick_info_def.htm", "true positive rate"},
            {"Equations", "quick_info_eq.htm", "Sensitivity = A / (A + C)"},
            {"Using the Calculator", "quick_info_calc.htm", "Tap the answer box"}};

    /** Checks the Info screen: its title, three tabs and the page each tab's WebView loads. */
    static void checkTabs(MainActivity a) throws Exception {
        assertEquals("Info", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = (TabLayout) a.findViewById(R.id.pager_tab_strip);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(PAGES.length, tabs.getTabCount());
        String[] names = a.getResources().getStringArray(R.array.equations_alfa);
        for (int i = 0; i < PAGES.length; i++) {
            assertEquals(PAGES[i][0], tabs.getTabAt(i).getText().toString());
            // The pager only switches after the looper runs, so idle() must come before reading
            // the current item.
            tabs.getTabAt(i).select();
            AppDriver.idle();
            assertEquals(i, pager.getCurrentItem());
            // Pages are found by a tag equal to their tab title, so the title column also
            // identifies the WebView.
            WebView page = (WebView) pager.findViewWithTag(PAGES[i][0]);
            String url = "file:///android_asset/quickinfo/" + PAGES[i][1];
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            try (InputStream in = a.getAssets().open("quickinfo/" + PAGES[i][1])) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one string.
                String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(url, html.contains(PAGES[i][2]));
                // Because the condition tests i, this loop only runs on the first two tabs, where
                // the page must name every equation from index 1 on.
                for (int m = 1; i < 2 && m < names.length; m++)
                    assertTrue(names[m], html.contains(names[m]));
            }
        }
    }

    // "More Information" in the calculator's info dialog is checked in CalcTest.
    @Test
    public void drawerAndWelcomeOpenThreeTabsOfPages() throws Exception {
        // A fresh launch before each route keeps drawer state from the first check out of the
        // second.
        MainActivity a = AppDriver.launch();
        AppDriver.drawer(a, MainActivity.INFO_VIEW);
        checkTabs(a);
        a = AppDriver.launch();
        AppDriver.welcome(a, 1);
        checkTabs(a);
    }
}
