/*
 * Drives MainActivity through Player under Robolectric. It covers the first start, the sound and
 * tutorial buttons, back with its confirm dialog, progress saved to and read from the
 * list_of_solved_puzzles preferences, asset pictures, and the more-apps button online and offline.
 * Each test begins with Player.launch or startMainMenu, which reset the static flags that those
 * tests depend on.
 */
package com.gartevio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void firstStartShowsTheMenuAndAsksForTheTutorial() {
        MainActivity main = Player.launch().get();
        // Ids 101 to 105 are the five game tiles.
        for (int id = 101; id <= 105; id++) assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        assertTrue(MainActivity.dpPlayGame.isShown());
        // On a first start the menu asks for the Tutorial activity.
        Player.next(main, Tutorial.class);
    }

    @Test
    public void soundButtonTurnsSoundsOffAndOn() {
        MainActivity main = Player.startMainMenu();
        // With sounds off the button shows picture 3. A drop on Play still starts a game but plays
        // no game_activated sound, and the tutorial button plays no click.
        main.btnSounds.performClick();
        assertFalse(MainActivity.soundsOn);
        assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(3), picture(main.btnSounds));
        View layer = main.findViewById(R.id.drag_layer);
        Player.drag(layer, main.game1, Player.point(layer, MainActivity.dpPlayGame, true), false);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.game_activated));
        main.btnTutorial.performClick();
        assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));

        // Turned back on, the button shows picture 2 and a click is played.
        main.btnSounds.performClick();
        assertTrue(MainActivity.soundsOn);
        assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(2), picture(main.btnSounds));
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void tutorialButtonOpensTheTutorial() {
        MainActivity main = Player.startMainMenu();
        MainActivity.btnTutorial.performClick();
        // The tutorial button switches to picture 1 of the list.
        assertSame(MainActivity.listOfMusicSoundsBtnBitmaps.get(1), picture(MainActivity.btnTutorial));
        Player.next(main, Tutorial.class);
    }

    @Test
    public void backAsksAndCancelStaysOpen() {
        MainActivity main = Player.startMainMenu();
        main.onBackPressed();
        // After Cancel and a second of looper time, the activity must still be running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Player.idle(1000);
        assertFalse(main.isFinishing());
    }

    @Test
    public void yesSavesProgressThatTheNextStartsReadBack() {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("list_of_solved_puzzles", Context.MODE_PRIVATE);
        // Five starts in a row share the preferences. Starts 1 to 3 ask for the tutorial, and
        // after start n the saved numOfStartedTutorials is n - 1. On start 4, puzzle 2 is played
        // and result 2 is received, so only start 5 shows game2Solved.
        for (int start = 1; start <= 5; start++) {
            MainActivity main = Player.launch().get();
            assertEquals(start < 4, shadowOf(main).getNextStartedActivity() != null);
            assertEquals(start == 5, main.game2Solved.getVisibility() == View.VISIBLE);
            if (start == 4) {
                Player.play(main, 2);
                shadowOf(main).receiveResult(MainActivity.startGame, 2, null);
            }
            main.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Player.idle(100);
            assertTrue(main.isFinishing());
            assertEquals(start - 1, saved.getInt("numOfStartedTutorials", -1));
        }
        // Each puzzle is stored as index+solved| for indices 0 to 4, and only index 1, puzzle 2,
        // is true.
        assertEquals("0+false|1+true|2+false|3+false|4+false|", saved.getString("arrayOfSolvedPuzzles", null));
    }

    @Test
    public void homeKeepsTheSolvedPuzzlesForTheNextStart() {
        // launch resets arrayOfSolvedPuzzles, so after only pause and stop the tile can show
        // solved on the next launch only if the state was read back from storage.
        ActivityController<MainActivity> main = Player.launch();
        Player.play(main.get(), 4);
        shadowOf(main.get()).receiveResult(MainActivity.startGame, 4, null);
        main.pause().stop();
        assertEquals(View.VISIBLE, Player.launch().get().game4Solved.getVisibility());
    }

    @Test
    public void picturesFromTheAssetsCloseTheirStreamsAndAMissingOneGivesNone() {
        MainActivity main = Player.launch().get();
        Helper helper = new Helper(main);
        // the asset manager counts the streams that it has open
        int open = ReflectionHelpers.getField(main.getAssets(), "mNumRefs");
        // The open-stream count must be the same after a picture is read; a missing asset gives
        // null.
        assertNotNull(helper.getBitmapFromAssetToDimension("info.png", 10, 10));
        assertEquals(open, (int) ReflectionHelpers.getField(main.getAssets(), "mNumRefs"));
        assertNull(helper.getBitmapFromAssetToDimension("missing.png", 10, 10));
    }

    @Test
    public void moreAppsOpensTheStoreOnlineAndSaysSoOffline() {
        MainActivity main = Player.startMainMenu();
        // Sets the online state through the listener that the ping task reports to; when offline
        // the button starts nothing and shows the noInternetCon toast.
        main.listener.onTaskCompleted(false);
        MainActivity.moreAppsPuzzle.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.noInternetCon), ShadowToast.getTextOfLatestToast());

        main.listener.onTaskCompleted(true);
        MainActivity.moreAppsPuzzle.performClick();
        assertEquals(Uri.parse("market://search?q=pub:Gartevio"), shadowOf(main).getNextStartedActivity().getData());

        // With checkActivities on, an intent that no activity resolves fails to start; since only
        // a browser is registered for http views, the button falls back to the store's web
        // address.
        shadowOf(main.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Browser"), web);
        MainActivity.moreAppsPuzzle.performClick();
        assertEquals(Uri.parse("http://play.google.com/store/search?q=pub:Gartevio"), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * The bitmap behind the view's drawable, compared by identity with MainActivity's button
     * pictures.
     */
    private static Object picture(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }
}
