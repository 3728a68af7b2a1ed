/*
 * Builds a popup from the menu layout that spans the full width and wraps its content height, and
 * wires the exit item to the listener passed in. The window takes focus and dismisses itself on a
 * touch outside its bounds, so callers only need to show it.
 */
package com.kelin.booksign9986.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kelin.booksign9986.R;

/**
 * Full-width exit menu that the caller shows; the caller's listener receives clicks on the exit
 * item.
 */
public class PopupMenu extends PopupWindow{
    private static final String TAG = PopupMenu.class.getSimpleName();
    private Context mContext;
    private View.OnClickListener mListener;
    private int mAnimStyle;

    public PopupMenu(Context ctx, View anchor, View.OnClickListener listener, int animationStyle) {
        super(ctx);
        mContext = ctx;
        mListener = listener;
        mAnimStyle = animationStyle;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The anchor is cast to ViewGroup and passed as the parent so the layout's root parameters
        // are resolved, so the anchor must be a ViewGroup; with attachToRoot false the inflated
        // view is not added to it.
        View root = inflater.inflate(R.layout.menu, (ViewGroup) anchor, false);
        setContentView(root);
        View menuExit = root.findViewById(R.id.menu_exit);
        menuExit.setOnClickListener(mListener);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(animationStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE reaches this interceptor because the window is outside-touchable;
                // both paths return false so the event is never consumed here.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return false;
                }
                return false;
            }
        });
        // Alpha 0 makes the window's own background invisible, so only the inflated layout shows.
        ColorDrawable colorDrawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
        setBackgroundDrawable(colorDrawable);
    }
}
