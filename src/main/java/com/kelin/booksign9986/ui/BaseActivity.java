/*
 * Base class for the screens shown here: finishing plays the right-to-left slide pair, and
 * starting another activity through startActivity plays the left-to-right pair in place of the
 * platform's default transition.
 */
package com.kelin.booksign9986.ui;

import android.app.Activity;
import android.content.Intent;

import com.kelin.booksign9986.R;

/**
 * Activity 超类，做一些共有的操作，以便控制整个 App 的一致性
 * */
public class BaseActivity extends Activity {

	/**
	 * overridePendingTransition is called right after super.finish() so that it replaces the close
	 * animation this call would otherwise get.
	 */
	@Override
	public void finish() {
		super.finish();
		// 关闭 Activity 时动画
		this.overridePendingTransition(R.anim.home_attention_in_rightleft,
				R.anim.home_attention_out_rightleft);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// 启动 Activity 时动画
		this.overridePendingTransition(R.anim.home_attention_in_leftright,
				R.anim.home_attention_out_leftright);
	}

}
