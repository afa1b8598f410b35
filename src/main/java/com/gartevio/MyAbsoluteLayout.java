package com.gartevio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * A layout that places each child at its x, y: android.widget.AbsoluteLayout, whose nested LayoutParams(width,
 * height, x, y) the callers name as MyAbsoluteLayout.LayoutParams.
 */
@SuppressWarnings("deprecation")
public class MyAbsoluteLayout extends AbsoluteLayout {

    public MyAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
