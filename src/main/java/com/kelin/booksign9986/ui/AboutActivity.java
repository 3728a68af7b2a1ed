package com.kelin.booksign9986.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.util.LogUtil;
import com.linc.zxing.activity.CaptureActivity;

import java.util.List;

/**
 * Shows the site description, opens the QR scanner, opens the help guide, and asks the home page
 * to load the apply-app link (or the site's home page, when the button reads "返回首页").
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AboutActivity.class.getSimpleName();
	
	private TextView mDescTv;
	private ImageView mTwoDimCodeBtn;
	private String mHomeUrl;// 按钮为“返回首页”时加载的首页URL
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
	    
	    initViews();
    }
	
	private void initViews(){
		TextView back = (TextView)findViewById(R.id.titleBack);
		TextView title = (TextView)findViewById(R.id.title);
		
		View twoDimenCode = findViewById(R.id.two_dimen_code_parent);
		
		mDescTv = (TextView)findViewById(R.id.website_desc);
		mTwoDimCodeBtn = (ImageView)findViewById(R.id.two_dimensional_code_scan);
		mTwoDimCodeBtn.setImageResource(R.drawable.title_btn_two_code);
		
		final Button helpBtn = (Button)findViewById(R.id.about_help);
		final Button applyAppBtn = (Button)findViewById(R.id.applay_app);
		helpBtn.setOnClickListener(this);
		applyAppBtn.setOnClickListener(this);

		final BookSignApplication app = (BookSignApplication)getApplication();
		DataObject dataObj = app.getDataObj();
		List<String> welcomeList = app.getDataObj().getWelcome_images();

		// A null or empty welcome image list only hides the help button.
		if(welcomeList == null || welcomeList.size() < 1){
			// 当没有welcome图片的时候隐藏帮助按钮
			helpBtn.setVisibility(View.GONE);
		}
		title.setText(R.string.about);

		String descInfo = dataObj.getDesc_info();
		// The match ignores case, so "KELINK.COM" in the description also keeps the default button
		// text.
		int domainIndex = descInfo.toLowerCase().indexOf("kelink.com");
		// When the description does not mention the domain, the button returns to the site's home
		// page instead of the apply-app link.
		if(domainIndex < 0){
			applyAppBtn.setText("返回首页");
			mHomeUrl = dataObj.getUrl();
		}

		mDescTv.setText(descInfo);
		
		back.setOnClickListener(this);
		twoDimenCode.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 0 is the code the QR scan is started with in onClick. Any other result is
	    // ignored.
	    if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "扫描结果：" + result);
            // http and https URLs are forwarded. Other text falls through to the toast.
            if (URLUtil.isNetworkUrl(result)) {
                // 将扫描到的url交给首页加载
                finish();
                Intent intent = new Intent("action.reload.url");
                intent.putExtra("url", result);
                sendBroadcast(intent);
                
            } else {
                LogUtil.i(TAG, "result is " + result + ". not url");
                Toast.makeText(AboutActivity.this, "扫描结果为：\n" + result, Toast.LENGTH_SHORT)
                        .show();
            }
        }
	    // The RuntimeException is never thrown. It only carries a stack trace into the log on
	    // every call.
	    LogUtil.d(TAG, "onActivityResult()", new RuntimeException());
	}
	
	@Override
	public void finish() {
	    super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBack:
			finish();
			break;
		
		case R.id.two_dimen_code_parent:
			// 进入扫描二维码界面
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.about_help:
			// 显示帮助的界面
			Intent helpIntent = new Intent(this, GuideViewActivity.class);
			helpIntent.putExtra("extra_button_msg_id", R.string.go_back);
			this.startActivity(helpIntent);
			break;

		case R.id.applay_app:
			// 让首页加载申请 app 的链接（按钮为“返回首页”时加载首页）
			BookSignApplication app = (BookSignApplication) getApplication();
			int appId = app.getAppId();
			Intent appIntent = new Intent("action.reload.url");
			// The app id is formatted into the link string resource, so that resource must take
			// one integer argument.
			appIntent.putExtra("url", mHomeUrl != null ? mHomeUrl
					: getString(R.string.apply_app_link, appId));
			sendBroadcast(appIntent);
			// The broadcast is sent before finish() here, the reverse of the scan path. Both
			// orders send it before the activity closes.
			finish();
			break;

		default:
			break;
		}
	}

}
