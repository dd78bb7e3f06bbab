// Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which is not
// served: written from its callers in the phone app.
package com.azoft.carousellayoutmanager;

/**
 * How one carousel item is drawn: its scale and its shift from the laid-out place.
 */
public class ItemTransformation {

    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
