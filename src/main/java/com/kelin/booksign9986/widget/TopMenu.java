/*
 * Holds a seven-entry menu whose clicks all go to one listener, plus a flag saying whether the
 * bottom bar is visible so one entry reads either hide or show. init() looks up the entries,
 * attaches the listener and sets that entry's text from the flag, so setBottomBarShowingStatus
 * must be called before init() for the text to match.
 */
package com.kelin.booksign9986.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kelin.booksign9986.R;

public class TopMenu extends CustomPopupWindow{
    private Context context;
    private View.OnClickListener itemClickListener;
    private final LinearLayout root;
    /**
     * Starts true, so without a call to the setter the toggle entry offers to hide the bottom bar.
     */
    private boolean bottomBarIsShowing = true;

    public TopMenu (View anchor, View.OnClickListener listener) {
        super(anchor);
        itemClickListener = listener;
        context = anchor.getContext();
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.top_menu, null);
        setContentView(root);
    }

    /**
     * Only the stored flag changes; the visible text updates on the next init().
     */
    public void setBottomBarShowingStatus(boolean status) {
        bottomBarIsShowing = status;
    }

    /**
     * Can be called again: it reattaches the same listener and refreshes the toggle text from the
     * current flag.
     */
    public void init() {
        TextView ivShowOrHideBottomBar= (TextView) root.findViewById(R.id.iv_show_or_hide_bottom_bar);
        TextView ivTwoDimenCode= (TextView) root.findViewById(R.id.iv_two_dimen_code);
        TextView ivShare= (TextView) root.findViewById(R.id.iv_share);
        TextView ivAbout= (TextView) root.findViewById(R.id.iv_about);
        TextView ivDownloadManager= (TextView) root.findViewById(R.id.iv_download_manager);
        TextView ivFavorites= (TextView) root.findViewById(R.id.iv_favorites);
        ivShowOrHideBottomBar.setOnClickListener(itemClickListener);
        ivTwoDimenCode.setOnClickListener(itemClickListener);
        ivShare.setOnClickListener(itemClickListener);
        ivAbout.setOnClickListener(itemClickListener);
        ivDownloadManager.setOnClickListener(itemClickListener);
        ivFavorites.setOnClickListener(itemClickListener);
        // The finish entry is not kept in a variable because only its listener is needed.
        root.findViewById(R.id.iv_finish).setOnClickListener(itemClickListener);
        if (bottomBarIsShowing) {
            ivShowOrHideBottomBar.setText(R.string.top_menu_hide_bottom_bar);
        } else {
            ivShowOrHideBottomBar.setText(R.string.top_menu_show_bottom_bar);
        }
    }

    /**
     * Adds nothing to the base behaviour; in this class the item listeners are attached only in
     * init().
     */
    @Override
    protected void preShow() {
        super.preShow();
    }

}
