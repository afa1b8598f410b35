/*
 * Carries out drops on the main menu and on the puzzle board, with the spot's id choosing the
 * role. On the Play spot, acceptDrop takes a view whose id minus DROP_SPOT_ID is 1 to 5, and
 * onDrop starts DragActivityV2 for that game. On a board spot, onDrop first moves a piece that
 * comes from the list into its board cell, using DragActivityV2's static lists. It then either
 * locks the piece and counts it toward sixteen, or leaves the cell visible over the wrong spot.
 * Both listeners are static, so they must be set on some spot before the first board drop.
 */
package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A place that takes drops. Its id says which: MainActivity.DROP_SPOT_ID, the Play spot of the main menu, takes a
 * game tile and starts that puzzle; -1, the list of pieces, takes nothing; 0..15, a spot on the board, takes a
 * piece until the piece of the same number is locked on it.
 */
@SuppressWarnings("deprecation")
public class DropSpot extends View implements DropTarget {

    /**
     * Called once, when the sixteenth piece is locked, with the activity's indexOfGameToStart.
     */
    public interface PuzzleSolvedListener {
        void onPuzzleSolved(int numOfGameToStart);
    }

    /**
     * Called after each piece from the list is copied into its board cell, on a right spot or a
     * wrong one.
     */
    public interface PuzzleDroppedEvent {
        void onDropPuzzle();
    }

    // Set on any spot, they hold for every spot.
    private static PuzzleSolvedListener puzzleSolvedListener;
    private static PuzzleDroppedEvent puzzleDroppedEvent;

    /**
     * Set when this spot's own piece is dropped on it; from then on acceptDrop refuses every drop
     * here.
     */
    public boolean mPieceOnRightPlace = false;
    /**
     * Starts the game from the Play spot; on the board it is cast to DragActivityV2 and becomes
     * the touch listener of a misplaced piece.
     */
    private Activity mActivity;

    public DropSpot(Context context) {
        super(context);
    }

    public DropSpot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The id set here chooses what acceptDrop and onDrop do; registering with the controller makes
     * this spot a drop target.
     */
    public void setup(Activity activity, DragLayer layer, DragController controller, int id) {
        mActivity = activity;
        setId(id);
        controller.addDropTarget(this);
    }

    public void setOnPuzzleSolvedListener(PuzzleSolvedListener listener) {
        puzzleSolvedListener = listener;
    }

    public void setOnPuzzleDroppedEventListener(PuzzleDroppedEvent listener) {
        puzzleDroppedEvent = listener;
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        int id = getId();
        if (id == MainActivity.DROP_SPOT_ID) {
            // A tile's id minus DROP_SPOT_ID gives its game number, and only 1 to 5 count.
            int game = ((View) dragInfo).getId() - MainActivity.DROP_SPOT_ID;
            return game >= 1 && game <= 5;
        }
        // Board spots 0..15 take any ImageCell until they are locked; -1 and every other id fail
        // the range check.
        return id >= 0 && id < 16 && !mPieceOnRightPlace && dragInfo instanceof ImageCell;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (getId() == MainActivity.DROP_SPOT_ID) {
            playSound(MainActivity.GAME_ACTIVATED);
            // The game number goes in the extra numOfGameToStart, and the result comes back to
            // mActivity under START_GAME_REQUEST.
            MainActivity.startGame = new Intent(mActivity, DragActivityV2.class);
            MainActivity.startGame.putExtra("numOfGameToStart", ((View) dragInfo).getId() - MainActivity.DROP_SPOT_ID);
            mActivity.startActivityForResult(MainActivity.startGame, MainActivity.START_GAME_REQUEST);
            return;
        }
        ImageCell dropped = (ImageCell) dragInfo;
        // Pieces have ids 16 + number, so piece is 0..15 and also indexes the board cell; for
        // example, id 21 is piece 5.
        int piece = dropped.getId() - 16;
        // Both branches below work on this board cell, not on the dragged view.
        ImageCell cell = DragActivityV2.listOfHelperCellsOnLayer.get(piece);
        if (dropped.mFromHList) {
            // The loop breaks right after the removal, so the for-each never steps on after the
            // list has changed.
            for (DragActivityV2.ListOfPuzzlePieces p : DragActivityV2.arrayOfPuzzlePieces)
                if (p.bmpID == dropped.getId()) {
                    DragActivityV2.arrayOfPuzzlePieces.remove(p);
                    break;
                }
            cell.setId(dropped.getId());
            cell.mCurrentBitmapID = dropped.getId();
            cell.mBitmap = dropped.mBitmap;
            cell.setImageBitmap(dropped.mBitmap);
            // The check keeps the cell from being listed twice in listOfCellsOnLayer.
            if (!DragActivityV2.listOfCellsOnLayer.contains(cell)) DragActivityV2.listOfCellsOnLayer.add(cell);
            puzzleDroppedEvent.onDropPuzzle();
        }

        // A spot's id is the number of the piece it wants.
        if (piece == getId()) {
            playSound(MainActivity.RIGHT_PLACE);
            // The spot now draws the piece's picture itself; the cell is hidden and loses its
            // touch listener, so it cannot be dragged again.
            setBackgroundDrawable(new BitmapDrawable(getResources(), cell.mBitmap));
            mPieceOnRightPlace = true;
            cell.mOnRightPosition = true;
            cell.setVisibility(View.INVISIBLE);
            cell.setOnTouchListener(null);
            // The shared count goes up once per lock; at 16 the winning flags are set before the
            // listener runs.
            if (++DragActivityV2.numOfPiecesOnRightPlace == 16) {
                playSound(MainActivity.PUZZLE_SOLVED);
                DragActivityV2.lockedForWinningAnimation = true;
                DragActivityV2.winningAnimIsStarted = true;
                puzzleSolvedListener.onPuzzleSolved(((DragActivityV2) mActivity).indexOfGameToStart);
            }
        } else {
            playSound(MainActivity.WRONG_PLACE);
            // A wrong drop puts the cell at this spot's x, y and size, shows it, and gives it the
            // activity as touch listener so it can be dragged on.
            MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) getLayoutParams();
            cell.setLayoutParams(new MyAbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y));
            cell.setVisibility(View.VISIBLE);
            cell.setOnTouchListener((View.OnTouchListener) mActivity);
        }
    }

    /**
     * Plays only while sounds are on, using MainActivity's shared volume, priority, loop and rate
     * values.
     */
    private void playSound(int sound) {
        if (MainActivity.soundsOn)
            MainActivity.mSoundPool.play(MainActivity.mSoundPoolMap.get(sound), MainActivity.leftVolume,
                    MainActivity.rightVolume, MainActivity.priority, MainActivity.no_loop, MainActivity.normal_playback_rate);
    }
}
