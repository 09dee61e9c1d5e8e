package com.belmelio.epistats;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.mikepenz.fastadapter.FastAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Drives the app as a user would: launch from the launcher entry, the welcome screen, the drawer. */
public final class AppDriver {
    private static ActivityController<MainActivity> controller;

    private AppDriver() {
    }

    public static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static ActivityController<MainActivity> controller() {
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a welcome-screen entry: 0 Calculator, 1 Info, 2 Flash Cards, 3 Quiz, 4 About, 5 Exit. */
    public static void welcome(MainActivity activity, int entry) {
        clickItem((ListView) activity.findViewById(R.id.welcome_list), entry);
    }

    /** Taps a list's item as a user would. */
    public static void clickItem(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses one of a dialog's buttons. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Opens the drawer with its toolbar button and clicks the item with that identifier. */
    public static void drawer(MainActivity activity, int identifier) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child.getContentDescription() != null && child.isClickable()
                    && child instanceof android.widget.ImageButton) {
                child.performClick();
                break;
            }
        }
        animate(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(
                com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        int position = ((FastAdapter<?>) list.getAdapter()).getPosition(identifier);
        list.scrollToPosition(position);
        animate(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        animate(activity);
    }

    /** Lets the drawer slide: it moves only while it is drawn. */
    public static void animate(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        idle();
    }
}
