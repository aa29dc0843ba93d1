/*
 * Runs a sign-in through ShareSDK and moves its results onto the main thread. login sets this
 * object as the platform's listener. The SDK callbacks post message 1 for cancel, 2 for error and
 * 3 for success to a main-looper Handler. handleMessage passes them to the ShareLoginListener or
 * shows a toast. setPlatform must come before login, because login looks the platform up by that
 * name.
 */
package com.mimevan.androidbase.base.sharelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ShareLoginHandler implements Handler.Callback, PlatformActionListener {
	
	private Handler handler;
	private ShareLoginListener listener;
	private Context context;
	private String platform;
	
	public ShareLoginHandler() {
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread the
		// SDK calls back on, which the toast needs.
		handler = new Handler(Looper.getMainLooper(), this);
	}
	
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	public void setListener(ShareLoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the platform's sign-in; its answer comes back through the messages below.
	 */
	public void login(Context context) {
		// The application context is kept for the error toast in handleMessage.
		this.context = context.getApplicationContext();
		Platform plat = ShareSDK.getPlatform(platform);
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The name and result travel as a two-element array, which case 3 unpacks in the same
		// order.
		handler.obtainMessage(3, new Object[]{plat.getName(), res}).sendToTarget();
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		handler.obtainMessage(2, t).sendToTarget();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case 1: {
				// 取消
				if(null != listener)
				{
					if(listener.onCancel())
					{
					}
				}
			} break;
			case 2: {
				// 失败
				Throwable t = (Throwable) msg.obj;
				String text = "caught error: " + t.getMessage();
				// Errors never reach the listener; they are only shown and printed.
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				t.printStackTrace();
			} break;
			case 3: {
				//成功
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				if(null != listener)
				{
					// User details are read from the platform's stored data and logged only when
					// the listener returns true.
					if(listener.onLogin(platform, res))
					{
						Log.d("shareSDK", "plat = " + platform);
						String sex; // 性别
						String icon; // 头像
						String name; // 昵称
						String uId; // uid
						sex = ShareSDK.getPlatform(platform).getDb().getUserGender();
						icon = ShareSDK.getPlatform(platform).getDb().getUserIcon();
						name = ShareSDK.getPlatform(platform).getDb().getUserName();
						uId = ShareSDK.getPlatform(platform).getDb().getUserId();
						Log.d("shareSDK", "gender = " + sex);
						Log.d("shareSDK", "icon = " + icon);
						Log.d("shareSDK", "name = " + name);
						Log.d("shareSDK", "uId = " + uId);
					}
				}
			} break;
		}
		
		return false;
	}

}
