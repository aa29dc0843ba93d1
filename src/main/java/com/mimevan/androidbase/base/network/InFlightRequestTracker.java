/*
 * Keeps one process-wide set of keys marking owner and request-code pairs. Callers track a pair,
 * untrack it when done, and query it with isTracked.
 */
package com.mimevan.androidbase.base.network;

import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.callback.RequestOwner;

import java.util.HashSet;
import java.util.Set;

public class InFlightRequestTracker {
	
	private Set<String> keys = new HashSet<String>();
	
	private InFlightRequestTracker(){}
	
	private static InFlightRequestTracker instance = null;
	
	public static synchronized InFlightRequestTracker getInstance() {
		if (instance == null) {
			synchronized (InFlightRequestTracker.class) {
				if (instance == null) {
					instance = new InFlightRequestTracker();
				}
			}
		}
		return instance;
	}
	
	public void track(RequestOwner owner, int requestCode) {
		keys.add(buildKey(owner, requestCode));
	}
	
	public void untrack(RequestOwner owner, int requestCode) {
		keys.remove(buildKey(owner, requestCode));
	}
	
	public boolean isTracked(RequestOwner owner, int requestCode) {
		return keys.contains(buildKey(owner, requestCode));
	}
	
	/**
	 * Two instances of the same class share a key, and a null owner falls back to the App class;
	 * for example, code 5 with an owner of class a.B gives "a.B#5".
	 */
	private String buildKey(RequestOwner owner, int requestCode) {
		if (owner != null) {
			return owner.getClass().getName()+"#"+requestCode;
		} else {
			return App.getInstance().getClass().getName()+"#"+requestCode;
		}
	}

}
