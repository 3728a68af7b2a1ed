/*
 * Binds download records to list rows. Each row shows the name and the size in megabytes, plus two
 * buttons. The buttons hand the row's bean to a Callback that the creator supplies, so the adapter
 * shows items and the owner decides what viewing or deleting does.
 */
package com.kelin.booksign9986.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kelin.booksign9986.R;
import com.kelin.booksign9986.model.DownloadBean;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadAdapter extends ArrayAdapter<DownloadBean> {
	
	private LayoutInflater mInflater;
	/**
	 * Supplied at construction and used by every row's buttons, so it must not be null.
	 */
	private Callback mCallback;

	public DownloadAdapter(Context context, int textViewResourceId,
			List<DownloadBean> objects, Callback callback) {
		super(context, textViewResourceId, objects);
		
		mInflater = LayoutInflater.from(context); 
		mCallback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // Rows are recycled: a new layout is inflated only when convertView is null, and its views
        // are cached in a ViewHolder on the tag. Reused rows read the holder back instead of
        // searching the layout again.
        ViewHolder holder;  
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.download_item, null);  
            holder = new ViewHolder();  
            holder.name = (TextView) convertView.findViewById(R.id.appName);  
            holder.size = (TextView) convertView.findViewById(R.id.appSize);  
            holder.lookUp = (TextView) convertView.findViewById(R.id.look_up_btn);
            holder.delBtn = (TextView) convertView.findViewById(R.id.del_btn);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }  

        final DownloadBean bean = getItem(position);
        holder.name.setText(bean.getName());
        
        // Size is taken as bytes and divided twice by 1024, then shown with two decimals. For
        // example, 1572864 becomes 1.50MB.
        DecimalFormat df = new DecimalFormat("0.00");
        holder.size.setText(df.format((float)bean.getSize() / 1024 / 1024) + "MB");

        // Listeners are replaced on every bind, so a recycled row reports the bean at its current
        // position.
        holder.lookUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mCallback.lookup(bean);
			}
		});
        
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mCallback.delete(bean);
			}
		});

        return convertView;
	}

	private class ViewHolder{
		TextView name;
		TextView size;
		TextView lookUp;
		TextView delBtn;
	}
	
	/**
	 * Implemented by the adapter's owner to act on the bean of the tapped row.
	 */
	public interface Callback{
		
		public void lookup(DownloadBean bean);
		public void delete(DownloadBean bean);
	}
}
