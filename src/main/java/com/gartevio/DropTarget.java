package com.gartevio;

/**
 * A view that dragged views can be dropped on. x, y is where the finger was lifted, in DragLayer coordinates;
 * xOffset, yOffset is where the finger held the dragged view, from its top left corner.
 */
public interface DropTarget {

    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
