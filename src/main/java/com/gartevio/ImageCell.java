package com.gartevio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A puzzle piece: one in the list of pieces (mFromHList), or one on the board.
 */
public class ImageCell extends ImageView {

    public int mCurrentBitmapID;            // the piece's id: 16 + its number
    public boolean mFromHList;              // true while the piece is in the list of pieces
    public Bitmap mBitmap;                  // the piece's picture
    public RecyclerViewAdapter mAdapter;
    public Activity mMainContext;
    public boolean mOnRightPosition;        // locked on its own spot

    public ImageCell(Context context) {
        super(context);
    }

    public ImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
