/*
 * Drags need a fixed call order: DragLayer passes every touch to onInterceptTouchEvent, whose
 * ACTION_DOWN sets the start point, and only then may startDrag be called, since it measures the
 * finger's hold on the view from that point. While mDragging is set, the layer keeps the rest of
 * the gesture and sends it to onTouchEvent. That gesture ends on ACTION_UP, which drops and then
 * clears, or on ACTION_CANCEL, which only clears. Drop targets are checked from the most recently
 * added backwards.
 */
package com.gartevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Runs a drag: once startDrag is called, the DragLayer hands it the touch events; a copy of the dragged view's
 * picture follows the finger over the DragLayer, and on release the topmost drop target under the finger gets
 * the drop if it takes it.
 */
public class DragController {

    /**
     * The only action defined; startDrag does not read dragAction.
     */
    public static final int DRAG_ACTION_MOVE = 0;

    private Context mContext;
    /**
     * Order matters: drop searches from the end, so where targets overlap, the one added later
     * wins.
     */
    private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

    private boolean mDragging;
    /**
     * Set only on ACTION_DOWN; later moves are not stored here.
     */
    private int mMotionDownX, mMotionDownY;     // the last touch, in DragLayer coordinates
    private int mOffsetX, mOffsetY;             // where the finger holds the dragged view
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragLayer mDragLayer;
    private ImageView mDragView;

    public DragController(Context context) {
        mContext = context;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        ViewParent parent = v.getParent();
        while (!(parent instanceof DragLayer)) parent = parent.getParent();
        mDragLayer = (DragLayer) parent;
        mDragSource = source;
        mDragInfo = dragInfo;

        int[] xy = positionOnLayer(v);
        // For example, a press at (120, 300) on a view whose corner is at (100, 250) gives an
        // offset of (20, 50); a later move to (200, 400) then puts the copy at (180, 350).
        mOffsetX = mMotionDownX - xy[0];
        mOffsetY = mMotionDownY - xy[1];

        // A view of zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(picture));
        mDragView = new ImageView(mContext);
        mDragView.setImageBitmap(picture);
        // The copy starts exactly over the original, so it appears without a jump.
        mDragView.setLayoutParams(new MyAbsoluteLayout.LayoutParams(v.getWidth(), v.getHeight(), xy[0], xy[1]));
        mDragLayer.addView(mDragView);
        // From here on onInterceptTouchEvent returns true, so the layer takes the rest of the
        // gesture from its children.
        mDragging = true;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionDownX = (int) ev.getX();
            mMotionDownY = (int) ev.getY();
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets touches reach other handling while no drag runs.
        if (!mDragging) return false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                MyAbsoluteLayout.LayoutParams lp = (MyAbsoluteLayout.LayoutParams) mDragView.getLayoutParams();
                lp.x = x - mOffsetX;
                lp.y = y - mOffsetY;
                mDragView.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                // drop comes before endDrag because it reads mDragSource and mDragInfo, which
                // endDrag sets to null.
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void drop(int x, int y) {
        DropTarget target = null;
        // Stops at the first target under the finger, so only the topmost is considered.
        for (int i = mDropTargets.size() - 1; i >= 0 && target == null; i--) {
            View v = (View) mDropTargets.get(i);
            int[] xy = positionOnLayer(v);
            // Hidden targets are skipped; the right and bottom edges are excluded, so a point on a
            // shared border goes to one target only.
            if (v.isShown() && x >= xy[0] && x < xy[0] + v.getWidth() && y >= xy[1] && y < xy[1] + v.getHeight())
                target = mDropTargets.get(i);
        }
        // Only the hit target is asked; if it refuses, the drop does not fall through to a target
        // beneath it.
        boolean success = target != null && target.acceptDrop(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
        if (success) target.onDrop(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
        // Called even when nothing was hit; then target is null and success is false.
        mDragSource.onDropCompleted((View) target, success);
    }

    private void endDrag() {
        mDragging = false;
        mDragLayer.removeView(mDragView);
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
    }

    // The view's top left corner in the DragLayer's coordinates.
    private int[] positionOnLayer(View v) {
        int[] view = new int[2], layer = new int[2];
        v.getLocationOnScreen(view);
        mDragLayer.getLocationOnScreen(layer);
        // A view at screen (50, 400) in a layer at screen (0, 100) gives (50, 300).
        return new int[]{view[0] - layer[0], view[1] - layer[1]};
    }
}
