package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the tests: the app's start, and what a player's finger does. */
class Player {

    /** Starts the app as a new process would, and lets the main menu's loading cover fade. */
    static ActivityController<MainActivity> launch() {
        // Static fields of the app outlive a test, so each start clears the ones these tests
        // depend on.
        MainActivity.arrayOfSolvedPuzzles = new boolean[5];
        MainActivity.cameFromTutorial = false;
        MainActivity.rotateMoreAppsImage = null;
        MainActivity.isOnline = false;
        DragActivityV2.lockedForWinningAnimation = false;
        DragActivityV2.winningAnimIsStarted = false;
        DragActivityV2.lockForQuickPreview = false;
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 6000 ms lets the loading cover fade.
        idle(6000);
        return main;
    }

    /** The main menu of a start after the tutorial's three starts. */
    static MainActivity startMainMenu() {
        // commit writes before the launch reads the value back. A count of 2 makes this start the
        // fourth, which asks for no tutorial.
        RuntimeEnvironment.getApplication().getSharedPreferences("list_of_solved_puzzles", Context.MODE_PRIVATE)
                .edit().putInt("numOfStartedTutorials", 2).commit();
        return launch().get();
    }

    /** Starts the activity that the given one asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last started activity is of another type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Drags the tile of the given puzzle onto Play and starts the puzzle. */
    static DragActivityV2 play(MainActivity main, int game) {
        View layer = main.findViewById(R.id.drag_layer);
        // Game tiles have the ids 100 + game.
        drag(layer, main.findViewById(100 + game), point(layer, MainActivity.dpPlayGame, true), false);
        return next(main, DragActivityV2.class);
    }

    static void idle(long millis) {
        // Advances the looper's clock and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The middle of v, or the point a fifth of its width in from its top left corner, in layer coordinates. */
    static int[] point(View layer, View v, boolean middle) {
        int[] l = new int[2], p = new int[2];
        layer.getLocationOnScreen(l);
        v.getLocationOnScreen(p);
        // The fifth-in point uses the width for both axes. A 100 × 60 view gives (50, 30) in the
        // middle and (20, 20) otherwise.
        int in = middle ? v.getWidth() / 2 : v.getWidth() / 5;
        return new int[]{p[0] - l[0] + in, p[1] - l[1] + (middle ? v.getHeight() / 2 : in)};
    }

    static void touch(View layer, int action, int[] at) {
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Puts a finger on from (held for a long press if asked), moves it to the point to and lifts it there. */
    static void drag(View layer, View from, int[] to, boolean longPress) {
        touch(layer, MotionEvent.ACTION_DOWN, point(layer, from, true));
        // 1000 ms is held long enough for a long press, and 10 ms is not.
        idle(longPress ? 1000 : 10);
        touch(layer, MotionEvent.ACTION_MOVE, to);
        touch(layer, MotionEvent.ACTION_MOVE, to);
        touch(layer, MotionEvent.ACTION_UP, to);
        idle(100);
    }

    /** The first piece shown in the puzzle's list. */
    static ImageCell pieceInList() {
        ViewGroup list = DragActivityV2.listOfPuzzlePieces;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (v instanceof ImageCell) return (ImageCell) v;
        }
        // Null when no piece is shown.
        return null;
    }

    /** Long-presses the first piece shown in the puzzle's list and drops it on its own spot. */
    static void placeFirstPieceInList(View layer) {
        ImageCell piece = pieceInList();
        // A piece's spot is its id less 16.
        drag(layer, piece, point(layer, DragActivityV2.listOfDropSpots.get(piece.getId() - 16), false), true);
    }
}
