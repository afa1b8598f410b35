/*
 * Plays the puzzle screen through Player's simulated touches: starting a game by dropping a tile
 * on Play, scrolling the piece list, placing pieces on right and wrong spots, quick previews, the
 * options menu, solving, and leaving. Results are read from the static lists and flags of
 * DragActivityV2 and MainActivity, and from the shadowed SoundPool, toasts and dialogs. solve and
 * assertMenuShowsSolved serve both winning tests: the puzzle must have been started from that menu
 * and must finish with its number as the result code.
 */
package com.gartevio;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    @Test
    public void tileDroppedOnPlayStartsItsPuzzleAndElsewhereNothing() {
        MainActivity main = Player.startMainMenu();
        View layer = main.findViewById(R.id.drag_layer);
        // A tile dropped on another tile starts nothing; only the Play spot does, with
        // START_GAME_REQUEST and the game number as indexOfGameToStart.
        Player.drag(layer, main.game3, Player.point(layer, main.game1, true), false);
        assertNull(shadowOf(main).getNextStartedActivity());
        Player.drag(layer, main.game3, Player.point(layer, MainActivity.dpPlayGame, true), false);
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.game_activated));
        assertEquals(MainActivity.START_GAME_REQUEST, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertEquals(3, Player.next(main, DragActivityV2.class).indexOfGameToStart);
    }

    @Test
    public void puzzleOpensWithSixteenPiecesAndArrowsScrollTheList() {
        MainActivity main = Player.startMainMenu();
        DragActivityV2 puzzle = Player.play(main, 2);
        // At the start the list holds all 16 pieces and the board has 16 spots.
        assertEquals(16, DragActivityV2.arrayOfPuzzlePieces.size());
        assertEquals(16, DragActivityV2.listOfDropSpots.size());
        LinearLayoutManager list = (LinearLayoutManager) DragActivityV2.listOfPuzzlePieces.getLayoutManager();
        assertEquals(0, list.findFirstVisibleItemPosition());
        // A second of looper time lets the scroll finish before the first visible position is
        // read.
        puzzle.findViewById(R.id.imgArrRight).performClick();
        Player.idle(1000);
        assertTrue(list.findFirstVisibleItemPosition() > 0);
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.scroll));
        // With sounds off and the played record cleared, scrolling back reaches position 0 and
        // plays nothing.
        main.btnSounds.performClick();
        shadowOf(MainActivity.mSoundPool).clearPlayed();
        puzzle.findViewById(R.id.imgArrLeft).performClick();
        Player.idle(1000);
        assertEquals(0, list.findFirstVisibleItemPosition());
        assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.scroll));
    }

    @Test
    public void pieceLocksOnItsSpotAndStaysMovableOnAnother() {
        DragActivityV2 puzzle = Player.play(Player.startMainMenu(), 1);
        View layer = puzzle.findViewById(R.id.drag_layer);
        ShadowSoundPool sounds = shadowOf(MainActivity.mSoundPool);
        ImageCell piece = Player.pieceInList();
        // other is the next number with wrap-around, so piece 15 is tried on spot 0.
        int n = piece.getId() - 16, other = (n + 1) % 16;
        DropSpot wrong = DragActivityV2.listOfDropSpots.get(other), right = DragActivityV2.listOfDropSpots.get(n);

        // A long press lifts the piece from the list; the point a fifth of the width in from the
        // spot's corner lies inside the spot.
        Player.drag(layer, piece, Player.point(layer, wrong, false), true);
        ImageCell onBoard = DragActivityV2.listOfHelperCellsOnLayer.get(n);
        assertTrue(sounds.wasResourcePlayed(R.raw.wrong_place));
        // Even on a wrong spot the piece leaves the list: 15 pieces plus 3 ads make 18 items, and
        // its board cell shows at the wrong spot's x.
        assertEquals(15, DragActivityV2.arrayOfPuzzlePieces.size());
        assertEquals(18, DragActivityV2.listOfPuzzlePieces.getAdapter().getItemCount());
        assertTrue(DragActivityV2.listOfCellsOnLayer.contains(onBoard));
        assertEquals(View.VISIBLE, onBoard.getVisibility());
        assertEquals(((MyAbsoluteLayout.LayoutParams) wrong.getLayoutParams()).x, ((MyAbsoluteLayout.LayoutParams) onBoard.getLayoutParams()).x);
        assertFalse(wrong.mPieceOnRightPlace);

        // dropped on the list it stays; dropped where no spot is, the board takes it there
        Player.drag(layer, onBoard, Player.point(layer, DragActivityV2.listOfPuzzlePieces, true), false);
        // No target takes a drop on the list, so the cell keeps the wrong spot's y.
        assertEquals(((MyAbsoluteLayout.LayoutParams) wrong.getLayoutParams()).y, ((MyAbsoluteLayout.LayoutParams) onBoard.getLayoutParams()).y);
        // A point near the layer's top right edge, where the DragLayer itself takes the drop and
        // moves the cell there.
        int[] free = {layer.getWidth() - 1, 5};
        Player.drag(layer, onBoard, free, false);
        assertTrue(((MyAbsoluteLayout.LayoutParams) onBoard.getLayoutParams()).x > ((MyAbsoluteLayout.LayoutParams) wrong.getLayoutParams()).x);

        // On its own spot the piece locks: the right_place sound plays, the cell is hidden, and
        // the count becomes 1.
        Player.drag(layer, onBoard, Player.point(layer, right, false), false);
        assertTrue(sounds.wasResourcePlayed(R.raw.right_place));
        assertTrue(right.mPieceOnRightPlace);
        assertTrue(onBoard.mOnRightPosition);
        assertEquals(View.INVISIBLE, onBoard.getVisibility());
        assertEquals(1, DragActivityV2.numOfPiecesOnRightPlace);
        assertEquals(1, DragActivityV2.listOfCellsOnLayer.size());

        // a spot with its piece locked takes no other, and a piece from the list is not taken by the board
        ImageCell next = Player.pieceInList();
        Player.drag(layer, next, Player.point(layer, right, false), true);
        Player.drag(layer, next, free, true);
        // Neither drop took the next piece, so 15 pieces stay in the list and no cell was added.
        assertEquals(15, DragActivityV2.arrayOfPuzzlePieces.size());
        assertEquals(1, DragActivityV2.listOfCellsOnLayer.size());
    }

    @Test
    public void quickPreviewCountsDownFromFive() {
        DragActivityV2 puzzle = Player.play(Player.startMainMenu(), 4);
        View layer = puzzle.findViewById(R.id.drag_layer);
        // Five previews are allowed. The toasts count what remains from 4 down to 1, then every
        // further try gets tmNoMoreQP.
        String[] toasts = {"4 " + puzzle.getString(R.string.tmQPLeft), "3 " + puzzle.getString(R.string.tmQPLeft),
                "2 " + puzzle.getString(R.string.tmQPLeft),
                puzzle.getString(R.string.tmOnly) + " 1 " + puzzle.getString(R.string.tmQPOneLeft),
                puzzle.getString(R.string.tmNoMoreQP), puzzle.getString(R.string.tmNoMoreQP)};
        for (int i = 0; i < toasts.length; i++) {
            // A one-second press on a board spot asks for a preview. The lock holds while it shows
            // and is gone after five seconds; the sixth try, i == 5, is refused and takes no lock.
            Player.touch(layer, MotionEvent.ACTION_DOWN, Player.point(layer, DragActivityV2.listOfDropSpots.get(0), false));
            Player.idle(1000);
            Player.touch(layer, MotionEvent.ACTION_UP, Player.point(layer, DragActivityV2.listOfDropSpots.get(0), false));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i < 5, DragActivityV2.lockForQuickPreview);
            Player.idle(5000);
            assertFalse(DragActivityV2.lockForQuickPreview);
        }
    }

    @Test
    public void optionsMenuStartsAQuickPreviewAndTurnsOffLongPressDragging() {
        DragActivityV2 puzzle = Player.play(Player.startMainMenu(), 2);
        Menu menu = new RoboMenu(puzzle);
        assertTrue(puzzle.onCreateOptionsMenu(menu));
        assertEquals(puzzle.getString(R.string.menu_quick_preview), menu.getItem(0).getTitle());
        assertEquals(puzzle.getString(R.string.menu_touch_mode), menu.getItem(1).getTitle());
        // Item 0 starts a preview, and the wait lets it end. Item 1 switches the touch mode, after
        // which a long press no longer drags, so the list stays at 16.
        assertTrue(puzzle.onOptionsItemSelected(menu.getItem(0)));
        assertTrue(DragActivityV2.lockForQuickPreview);
        Player.idle(5000);
        assertTrue(puzzle.onOptionsItemSelected(menu.getItem(1)));
        View layer = puzzle.findViewById(R.id.drag_layer);
        Player.placeFirstPieceInList(layer);
        assertEquals(16, DragActivityV2.arrayOfPuzzlePieces.size());
    }

    /** Starts the given puzzle from the menu and puts all sixteen pieces on their spots. */
    private static DragActivityV2 solve(MainActivity main, int game) {
        // Each call places the first piece left in the list, so sixteen calls place every piece.
        DragActivityV2 puzzle = Player.play(main, game);
        View layer = puzzle.findViewById(R.id.drag_layer);
        for (int i = 0; i < 16; i++) Player.placeFirstPieceInList(layer);
        assertTrue(DragActivityV2.lockedForWinningAnimation);
        return puzzle;
    }

    /** The puzzle has closed with its number, and the menu, given that result, shows its tile solved. */
    private static void assertMenuShowsSolved(MainActivity main, DragActivityV2 puzzle, int game) {
        // The puzzle returns its game number as the result code. Fed to the menu, that result
        // marks the game solved and swaps the tile's pictures, and after two seconds the winning
        // lock is clear.
        assertTrue(puzzle.isFinishing());
        assertEquals(game, shadowOf(puzzle).getResultCode());
        shadowOf(main).receiveResult(MainActivity.startGame, game, null);
        Player.idle(2000);
        assertTrue(MainActivity.arrayOfSolvedPuzzles[game - 1]);
        assertEquals(View.VISIBLE, main.listOfSolvedGames.get(game - 1).getVisibility());
        assertEquals(View.INVISIBLE, main.listOfNonSolvedGames.get(game - 1).getVisibility());
        assertFalse(DragActivityV2.lockedForWinningAnimation);
    }

    @Test
    public void allSixteenOnTheirSpotsSolveThePuzzleAndTheMenuShowsItSolved() {
        MainActivity main = Player.startMainMenu();
        DragActivityV2 puzzle = solve(main, 5);
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.puzzle_solved));
        // Twenty seconds let the winning animation run out and close the puzzle.
        Player.idle(20000);
        assertMenuShowsSolved(main, puzzle, 5);
    }

    @Test
    public void backAndYesDuringTheWinningAnimationKeepThePuzzleSolved() {
        MainActivity main = Player.startMainMenu();
        DragActivityV2 puzzle = solve(main, 3);
        // Back with Yes during the animation still closes the puzzle with it counted as solved.
        Player.idle(500);
        puzzle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(2000);
        assertMenuShowsSolved(main, puzzle, 3);
    }

    @Test
    public void backInAPuzzleAsksAndYesReturnsToTheMenu() {
        DragActivityV2 puzzle = Player.play(Player.startMainMenu(), 1);
        // onKeyDown takes the back key; No keeps the puzzle open and Yes finishes it.
        assertTrue(puzzle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Player.idle(2000);
        assertFalse(puzzle.isFinishing());
        puzzle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player.idle(2000);
        assertTrue(puzzle.isFinishing());
    }
}
