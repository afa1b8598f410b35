/*
 * Checks, on puzzle 3, that the piece list keeps its native ads at fixed positions and shows each
 * remaining piece once, at the start and after each of eight pieces is placed.
 */
package com.gartevio;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    @Test
    public void adsStandAtTheirPositionsAndEachPieceIsShownOnce() {
        DragActivityV2 puzzle = Player.play(Player.startMainMenu(), 3);
        RecyclerViewAdapter list = (RecyclerViewAdapter) DragActivityV2.listOfPuzzlePieces.getAdapter();
        // Three ads are loaded for this run.
        assertEquals(3, AdHelper.getInstance(puzzle).getNativeAds().size());
        assertPiecesOnce(list, 16);

        View layer = puzzle.findViewById(R.id.drag_layer);
        for (int placed = 1; placed <= 8; placed++) {
            Player.placeFirstPieceInList(layer);
            assertPiecesOnce(list, 16 - placed);
        }
    }

    // Ads at the positions where position % nativeGridSkip == nativeGridStart, as many as were loaded
    private static void assertPiecesOnce(RecyclerViewAdapter list, int pieces) {
        int ads = 0;
        boolean[] shown = new boolean[pieces];
        for (int position = 0; position < list.getItemCount(); position++) {
            if (list.getItemViewType(position) == 1) {
                assertEquals(2, position % 5);
                ads++;
            } else {
                // getPosition maps a list position to a piece index, so a second hit on the same
                // index fails.
                assertFalse(shown[list.getPosition(position)]);
                shown[list.getPosition(position)] = true;
            }
        }
        // Ads sit at 2, 7 and 12, each needing the pieces before it: an ad at 7 needs 6 pieces, so
        // 5 pieces get one ad at 2 and 6 items in all.
        assertEquals(pieces >= 10 ? 3 : pieces >= 6 ? 2 : pieces >= 2 ? 1 : 0, ads);
        assertEquals(pieces + ads, list.getItemCount());
    }
}
