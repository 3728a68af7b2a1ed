/*
 * Shows a two-item menu (view original image, save image) next to a touched area given as a screen
 * rectangle, with both items sharing one listener. show() calls preShow() to attach the listener,
 * measures the content, picks an x that keeps the menu inside the screen width and a y on
 * whichever side of the touch area has more room, then shows the window over the anchor at those
 * coordinates.
 */
package com.kelin.booksign9986.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kelin.booksign9986.R;

public class RightKeyMenu extends CustomPopupWindow{
    private Context context;
    private View.OnClickListener itemClickListener;
    private final LinearLayout root;
    private Rect touchRect;

    public RightKeyMenu (View anchor, Rect rect, View.OnClickListener listener) {
        super(anchor);
        touchRect = rect;
        itemClickListener = listener;
        context = anchor.getContext();
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.right_key_menu, null);
        setContentView(root);
    }

    @Override
    protected void preShow() {
        // Listeners are attached here rather than in the constructor, so they are set again on
        // each show().
        super.preShow();
        View viewOriginalImage = root.findViewById(R.id.view_original_image);
        View saveImage = root.findViewById(R.id.save_image);
        viewOriginalImage.setOnClickListener(itemClickListener);
        saveImage.setOnClickListener(itemClickListener);
    }

    public void show() {
        preShow();
        int xPos;
        int yPos;
        // The measured size is needed before any position can be chosen, because every placement
        // below depends on the menu's width or height.
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootHeight = root.getMeasuredHeight();
        int rootWidth = root.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        //判断需要向左弹出还是向右弹出show
        if ((touchRect.left + rootWidth) > screenWidth) {
            // When the menu would overflow on the right, it is shifted left so its right edge
            // lines up with the touch area's right edge.
            xPos = touchRect.left - (rootWidth - touchRect.width());
        } else {
            // Example: with the touch centred at x 300 and a menu 400 wide, a wider anchor gives
            // xPos 100; otherwise the menu's left edge starts at the touch area's left edge.
            if (anchor.getWidth() > rootWidth) {
                xPos = touchRect.centerX() - (rootWidth / 2);
            } else {
                xPos = touchRect.left;
            }
        }

        // vertical offset applied to the popup position; currently none
        int anchorHalfHeight = 0;
        int dyTop = touchRect.top;
        int dyBottom = screenHeight - touchRect.bottom;

        // Ties place the menu above the touch area.
        boolean onTop = dyTop >= dyBottom;

        if (onTop) {
            dyTop += anchorHalfHeight;
            // If the menu is taller than the space above, it is pinned 15 pixels from the top
            // instead; otherwise, e.g. top 700 and height 200, its bottom meets the touch area at
            // y 500.
            if (rootHeight > dyTop) {
                yPos = 15;
            } else {
                yPos = touchRect.top - rootHeight + anchorHalfHeight;
            }
        } else {
            // Below the touch area the menu's top starts at the area's bottom edge.
            yPos = touchRect.bottom - anchorHalfHeight;
            dyBottom += anchorHalfHeight;
        }
        // With NO_GRAVITY the x and y values are offsets from the top-left corner.
        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

}
