/*
 * Receives sign-in success and cancel results from ShareLoginHandler.
 */
package com.mimevan.androidbase.base.sharelogin;

import java.util.HashMap;

public interface ShareLoginListener {
	
	public boolean onLogin(String platform, HashMap<String, Object> res);
	
	public boolean onCancel();

}
