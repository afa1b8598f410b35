package com.gartevio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The root of the main menu and of a puzzle: while a drag runs it takes the touch events from its children and
 * hands them to the DragController. On the puzzle screen it is a drop target too: a piece that is already on the
 * board moves to where it is dropped; a piece from the list is not taken there.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource, DropTarget {

    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController.onTouchEvent(ev);
    }

    public void onDropCompleted(View target, boolean success) {
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return dragInfo instanceof ImageCell && !((ImageCell) dragInfo).mFromHList;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        View v = (View) dragInfo;
        v.setLayoutParams(new MyAbsoluteLayout.LayoutParams(v.getWidth(), v.getHeight(), x - xOffset, y - yOffset));
    }
}
