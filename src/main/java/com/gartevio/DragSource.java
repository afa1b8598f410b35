package com.gartevio;

import android.view.View;

/**
 * The view a drag starts from; it is told how the drag ended.
 */
public interface DragSource {

    /**
     * @param target  the drop target that got the drop, or null when there was none
     * @param success true when the target took the dropped view
     */
    void onDropCompleted(View target, boolean success);
}
