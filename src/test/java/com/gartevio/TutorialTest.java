/*
 * Robolectric tests for the Tutorial activity that MainActivity opens, using Player helpers to
 * launch MainActivity, take the Tutorial it starts and idle between steps. They check paging
 * through six pages, closing from the last page or through the back-press dialog, and how a first
 * start differs from opening it by the help button. Sounds are read from the static
 * MainActivity.mSoundPool and the tutorial count from the static
 * MainActivity.currentTutorialIndex.
 */
package com.gartevio;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void sixPagesAndStartPlayingOnTheLastOneClosesIt() {
        Tutorial tutorial = Player.next(Player.launch().get(), Tutorial.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        ShadowSoundPool sounds = shadowOf(MainActivity.mSoundPool);
        Set<String> titles = new HashSet<>();
        View startPlaying = null;
        for (int page = 0; page < 6; page++) {
            pager.setCurrentItem(page);
            Player.idle(1000);
            startPlaying = null;
            // The pager can hold neighbouring pages as children, so titles and the start button
            // are looked for in every child, not only the current page.
            for (int i = 0; i < pager.getChildCount(); i++) {
                titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
                View button = pager.getChildAt(i).findViewById(R.id.btnStartPlaying);
                if (button.getVisibility() == View.VISIBLE) startPlaying = button;
            }
            // The start button must be visible on some loaded child from page 4 on, and on none
            // before.
            assertEquals(page >= 4, startPlaying != null);
        }
        // A set, so all six titles must have been seen, whatever the order.
        assertEquals(new HashSet<>(Arrays.asList(tutorial.getResources().getStringArray(R.array.tutTitlesArray))), titles);
        assertTrue(sounds.wasResourcePlayed(R.raw.scroll));
        // On the last page, back press opens no dialog and plays no click.
        tutorial.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(sounds.wasResourcePlayed(R.raw.click));
        // Holds the button found on page 5, the last loop pass.
        startPlaying.performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void backAsksAndOkClosesItThenTheMenuLoads() {
        ActivityController<MainActivity> main = Player.launch();
        Tutorial tutorial = Player.next(main.get(), Tutorial.class);
        // Puts MainActivity in the background, where its loading view still shows.
        main.pause().stop();
        View loading = main.get().findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        tutorial.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(100);
        assertTrue(tutorial.isFinishing());
        // Once MainActivity is back and has idled, its loading view must be hidden.
        main.restart().start().resume();
        Player.idle(6000);
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void aFirstStartShowsTheSplashAndCountsTheTutorialTheHelpButtonNeither() {
        ActivityController<MainActivity> main = Player.launch();
        Tutorial tutorial = Player.next(main.get(), Tutorial.class);
        tutorial.onWindowFocusChanged(true);
        assertNotNull(tutorial.appTitle.getDrawable());
        assertEquals(1, MainActivity.currentTutorialIndex);
        Player.idle(3000);
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.rlSplash).getVisibility());

        // Opening it again by the help button shows no title image, keeps the splash and leaves
        // the count at 1.
        main.get().btnTutorial.performClick();
        tutorial = Player.next(main.get(), Tutorial.class);
        tutorial.onWindowFocusChanged(true);
        Player.idle(3000);
        assertNull(tutorial.appTitle.getDrawable());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.rlSplash).getVisibility());
        assertEquals(1, MainActivity.currentTutorialIndex);
    }
}
