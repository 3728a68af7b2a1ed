/*
 * Fetches one image, whose address arrives in EXTRA_IMG_URL, on a worker thread and shows it in an
 * ImageView. It shows a network-error toast instead when there is no network, a non-200 answer, a
 * read error or data that BitmapFactory cannot decode.
 */
package com.kelin.booksign9986.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.kelin.booksign9986.R;
import com.kelin.booksign9986.util.HttpUtils;
import com.kelin.booksign9986.util.LogUtil;

import java.io.InputStream;

/**
 * 查看网页中图片的原图
 */
public class ImageViewerActivity extends BaseActivity {
	private static final String TAG = ImageViewerActivity.class.getSimpleName();

	public static final String EXTRA_IMG_URL = "extra_img_url";

	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);

		mImageView = (ImageView) findViewById(R.id.imageView);

		final String url = getIntent().getStringExtra(EXTRA_IMG_URL);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					InputStream is = HttpUtils.getInputStream(ImageViewerActivity.this, url);
					if (is != null) {
						bm = BitmapFactory.decodeStream(is);
						is.close();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "load image error. url: " + url, e);
				}
				// The result is copied into a final local so the UI-thread runnable can read it.
				// The view is touched only there, since the fetch runs off the main thread.
				final Bitmap image = bm;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (image != null) {
							mImageView.setImageBitmap(image);
						} else {
							Toast.makeText(ImageViewerActivity.this, R.string.network_exception,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
