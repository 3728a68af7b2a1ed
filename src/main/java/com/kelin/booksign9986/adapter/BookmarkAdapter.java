/*
 * Binds bookmarks to list rows that show a name and a web address, each row with a look-up button
 * and a delete button. Both button clicks are passed, with the row's bookmark, to a Callback the
 * caller supplies. Rows are recycled through a view holder kept in the row's tag, so a row view is
 * inflated and searched only once.
 */
package com.kelin.booksign9986.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kelin.booksign9986.R;
import com.kelin.booksign9986.model.BookmarkBean;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<BookmarkBean> {

	private LayoutInflater mInflater;
	/**
	 * Each button click calls this directly, so it must not be null once rows can be clicked.
	 */
	private Callback mCallback;

	public BookmarkAdapter(Context context, int textViewResourceId,
			List<BookmarkBean> objects, Callback callback) {
		super(context, textViewResourceId, objects);

		mInflater = LayoutInflater.from(context);
		mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.url = (TextView) convertView.findViewById(R.id.website);
			holder.lookUp = (TextView) convertView.findViewById(R.id.look_up_btn);
			holder.delBtn = (TextView) convertView.findViewById(R.id.del_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set again on every bind because a recycled row may have shown another
		// bookmark, and its old listeners would act on that bookmark.
		final BookmarkBean bean = getItem(position);
		holder.name.setText(bean.getName());
		holder.url.setText(bean.getURL());

		holder.lookUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.lookup(bean);
			}
		});

		holder.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.remove(bean);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView url;
		TextView lookUp;
		TextView delBtn;
	}

	/**
	 * 行内按钮的操作交给调用者处理
	 */
	public interface Callback {

		public void remove(BookmarkBean bean);
		public void lookup(BookmarkBean bean);
	}
}
