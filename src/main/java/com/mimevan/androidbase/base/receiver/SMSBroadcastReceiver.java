/*
 * Listens for incoming SMS broadcasts while registered on an activity, joins the message bodies,
 * and hands the first six-digit code to a listener. register creates the receiver with its
 * callback and a highest-priority filter, and unregister detaches it from the activity.
 */
package com.mimevan.androidbase.base.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

	public static interface CodeListener{
		public void onCodeReceived(String code);
	}

	private CodeListener callback = null;
	public static SMSBroadcastReceiver register(Activity activity, CodeListener callback){
		SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
		receiver.setCallback(callback);
		IntentFilter filter = new IntentFilter();
		// The largest int priority places this receiver among the first ordered receivers for the
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		activity.registerReceiver(receiver, filter);
		return receiver;
	}
	
	public static void unregister(Activity activity, SMSBroadcastReceiver receiver){
		if(receiver!=null){
			activity.unregisterReceiver(receiver);
		}
	}

	public void setCallback(CodeListener callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SmsReceiver", "onReceive!!!!");
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			// A long text can arrive as several PDUs; their bodies are joined in order before
			// matching, so a code split across parts is still found.
			Object[] pdus = (Object[])bundle.get("pdus");   
			String content = "";   
			for(int i=0;i<pdus.length;i++){
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
				if (smsMessage!=null) {
					content = content + smsMessage.getMessageBody();  
				}
			}
			if(!TextUtils.isEmpty(content)){
				// Takes the first run of exactly six digits. For example, "code: 482913" yields
				// "482913".
				Pattern pattern = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");
				Matcher m = pattern.matcher(content);
				if(m.find()){
					String code = m.group(0);
					if(!TextUtils.isEmpty(code)){
						// No callback is made when the text holds no run of exactly six digits, so
						// a seven-digit number is ignored.
						callback.onCodeReceived(code);
					}
				}
			}
		}
	}

}
