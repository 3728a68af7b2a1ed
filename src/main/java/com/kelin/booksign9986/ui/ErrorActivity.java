/*
 * Error screen whose text box holds the message passed in EXTRA_ERROR_MSG. The message is read
 * from the intent before the layout is set and is filled in by initViews. A button toggles the box
 * between visible and gone, the back title finishes, and the scan button only shows a tip instead
 * of scanning.
 */
package com.kelin.booksign9986.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kelin.booksign9986.R;
import com.kelin.booksign9986.business.ToastManager;

public class ErrorActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = ErrorActivity.class.getSimpleName();

	/**
	 * String extra holding the error text; when it is absent or empty, the box keeps the layout's
	 * content.
	 */
	public static final String EXTRA_ERROR_MSG = "extra_error_msg";

	private Button mShowErrorMsgBtn;
	private EditText mShowErrorMsgEt;
	
	private String mErrorMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mErrorMsg = getIntent().getStringExtra(EXTRA_ERROR_MSG);

		setContentView(R.layout.error);
		initViews();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView titleBack = (TextView) findViewById(R.id.titleBack);

		title.setText(R.string.app_name);
		title.setOnClickListener(this);

		titleBack.setOnClickListener(this);

		findViewById(R.id.two_dimensional_code_scan).setOnClickListener(this);
		mShowErrorMsgBtn = (Button) findViewById(R.id.show_error_msg_btn);
		mShowErrorMsgEt = (EditText) findViewById(R.id.show_error_msg_et);
		mShowErrorMsgBtn.setOnClickListener(this);
		
		if (!TextUtils.isEmpty(mErrorMsg)) {
			mShowErrorMsgEt.setText(mErrorMsg);
		}
	}

	/**
	 * Only VISIBLE turns into GONE; any other state, GONE or INVISIBLE, becomes VISIBLE.
	 */
	private void showOrHideErrorMsgEt() {
		if (mShowErrorMsgEt.getVisibility() == View.VISIBLE) {
			mShowErrorMsgEt.setVisibility(View.GONE);
		} else {
			mShowErrorMsgEt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titleBack:
			finish();
			break;
		case R.id.show_error_msg_btn:
			showOrHideErrorMsgEt();
			break;

		case R.id.two_dimensional_code_scan:
			// 出错页面不能扫描，只给出提示
			ToastManager.tip(this, getText(R.string.tip_error_msg));
			break;

		default:
			break;
		}
	}

}
