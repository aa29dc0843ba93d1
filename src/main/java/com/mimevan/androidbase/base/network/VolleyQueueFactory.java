/*
 * Builds and starts a Volley RequestQueue with a disk cache in a "volley" folder under the app's
 * cache directory. When no stack is passed, it picks an HTTP stack by API level.
 */
package com.mimevan.androidbase.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class VolleyQueueFactory extends Volley {
    public static RequestQueue newQueue(Context context, HttpStack stack){
    	File cacheDir=new File(context.getCacheDir(),"volley");
    	
    	// Only the pre-API 9 client stack uses this user agent, which is the package name and
    	// version code, such as com.x/12; it stays volley/0 if the package is not found.
    	String userAgent="volley/0";
    	try{
    	String packageName=context.getPackageName();
    	PackageInfo info=context.getPackageManager().getPackageInfo(packageName, 0);
    	userAgent=packageName + "/" + info.versionCode;
    	}catch (PackageManager.NameNotFoundException e) {
			
		}
    	
    	if(stack==null){
    		if(Build.VERSION.SDK_INT>=9){
    			stack=new UrlConnectionStack();
    		}else{
    			stack=new AndroidClientStack(AndroidHttpClient.newInstance(userAgent));
    		}
    	}
    	
    	BasicNetwork network=new BasicNetwork(stack);
    	RequestQueue queue=new RequestQueue(new DiskBasedCache(cacheDir),network);
    	// The queue is started before it is returned, so callers can add requests right away.
    	queue.start();
    	
    	return queue;
    }
    
    public static RequestQueue newQueue(Context context){
    	return newQueue(context, null);
    }

}
