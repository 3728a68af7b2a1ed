/*
 * Shows one page per cached welcome picture in a flipper and moves to the next page on each tap. A
 * button's text and target depend on the caller. A caller that passes a nonzero string resource id
 * in EXTRA_BUTTON_MSG_ID gets that text, and the button then only closes this screen. Without that
 * extra, the button shows the default string, opens MainActivity and then closes this screen.
 */
package com.kelin.booksign9986.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.util.StringUtil;

import java.util.List;

/**
 * 导航页：每张欢迎图片一页，点击图片翻到下一页。从启动页进入时按钮进入首页，从关于页的帮助进入时按钮返回。
 */
public class GuideViewActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_BUTTON_MSG_ID = "extra_button_msg_id";

	private ViewFlipper mPages;

	/** 是否从关于页的帮助进入 */
	private boolean mFromHelp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);

		mPages = (ViewFlipper) findViewById(R.id.guidePages);
		mPages.setOnClickListener(this);

		BookSignApplication app = (BookSignApplication) getApplication();
		DataObject dataObj = app.getDataObj();
		// With no data loaded or no picture list, the flipper stays empty. Pictures not yet cached
		// under their file name are skipped, so there can be fewer pages than addresses.
		List<String> welcomes = dataObj == null ? null : dataObj.getWelcome_images();
		if (welcomes != null) {
			for (String url : welcomes) {
				Bitmap bm = app.getWelcomeImage(StringUtil.getFileNameFromUrl(url));
				if (bm != null) {
					ImageView page = new ImageView(this);
					page.setImageBitmap(bm);
					mPages.addView(page);
				}
			}
		}

		int msgId = getIntent().getIntExtra(EXTRA_BUTTON_MSG_ID, 0);
		mFromHelp = msgId != 0;
		Button toMain = (Button) findViewById(R.id.toMain);
		toMain.setText(mFromHelp ? msgId : R.string.begin_to_experience);
		toMain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guidePages:
			mPages.showNext();
			break;
		case R.id.toMain:
			if (!mFromHelp) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}
}
