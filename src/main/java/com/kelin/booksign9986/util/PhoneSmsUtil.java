/*
 * Static helpers that place a call or send an SMS directly, or open the dialer or messaging screen
 * with the number filled in, each through an Intent or the default SmsManager.
 */
package com.kelin.booksign9986.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 电话短信
 */
public class PhoneSmsUtil {

	//直接拨打电话
	public static void call(Context context, String mobile_number){
		// The CALL action dials at once, unlike toCall's ACTION_DIAL, and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:"+mobile_number));
		context.startActivity(intent);	
	}
	
	//直接发短信
	public static void sendSms(Context context, String number, String text){
		SmsManager smsManager = SmsManager.getDefault();
		//拆分短信文本
		ArrayList<String> texts = smsManager.divideMessage(text);
		for (String textPart : texts) {
			smsManager.sendTextMessage(number, null, textPart, null, null);
		}
	}
	
	//跳转到短信发送界面
	public static void toSms(Context context, String mobile_number, String smsJumpText){
        Uri smsToUri = Uri.parse("smsto:" + mobile_number);  
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
        // The sms_body extra fills in the message text.
        intent.putExtra("sms_body", smsJumpText);  
        context.startActivity(intent); 
	}

	//跳转到拔号界面 
	public static void toCall(Context context, String phoneNumber) {
		Uri uri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	}
}
