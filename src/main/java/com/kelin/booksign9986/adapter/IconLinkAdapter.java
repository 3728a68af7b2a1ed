/*
 * Binds icon-and-title links to grid or list cells. Icons are not decoded here. Each cell takes
 * the file name from the item's icon URL and asks the application object for a bitmap cached under
 * that key. The data list is the same list object given to the superclass, so update() changes the
 * displayed items in place.
 */
package com.kelin.booksign9986.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.model.IconLink;
import com.kelin.booksign9986.util.LogUtil;
import com.kelin.booksign9986.util.StringUtil;

import java.util.List;

public class IconLinkAdapter extends ArrayAdapter<IconLink>{
	
	private LayoutInflater mLayoutInflater;
	private BookSignApplication mApplication;
	private List<IconLink> mDataList;
	
	private static final String TAG = IconLinkAdapter.class.getSimpleName();

	public IconLinkAdapter(Context context, int textViewResourceId,
			List<IconLink> objects) {
		super(context, textViewResourceId, objects);
		
		mLayoutInflater = LayoutInflater.from(context);
		// The context's application object must be a BookSignApplication, or this cast throws.
		mApplication = (BookSignApplication) context.getApplicationContext();
		mDataList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh cell, and convertView is never reused.
		View view = mLayoutInflater.inflate(R.layout.home_app, null);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView name = (TextView) view.findViewById(R.id.name);
		
		IconLink item = getItem(position);
		name.setText(item.getTitle());
		
		String key = StringUtil.getFileNameFromUrl(item.getIcon());
		// If nothing is cached under the key yet, bm may be null, and the cell then shows no
		// image.
		Bitmap bm = mApplication.getIconLinkImage(key);
		LogUtil.d(TAG, "key: " + key + " ____ bm: " + bm);
		icon.setImageBitmap(bm);
		
		return view;
	}
	
	/**
	 * Replaces the contents of the list the adapter shares with its superclass, then redraws. The
	 * argument must be a different list object, because clearing first would also empty it.
	 */
	public void update(List<IconLink> list){
		
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}
}
