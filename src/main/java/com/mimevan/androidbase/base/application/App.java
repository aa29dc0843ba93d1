/*
 * Starts the process-wide pieces once per process. It keeps the Application as a static instance
 * for code with no Context, initialises Realm and the default Universal Image Loader
 * configuration, and closes every screen through the activity stack.
 */
package com.mimevan.androidbase.base.application;

import android.app.Application;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.realm.Realm;

/**
 * The application: sets up the libraries that nothing else starts.
 */
public class App extends Application {
    public static final String VERSION = "1.0";

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library setup, so anything reached from there can already call
        // getInstance; before onCreate it returns null.
        instance = this;
        Realm.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Finishes every activity on the stack.
     */
    public void exit() {
        ActivityStack.getInstance().finishAllActivities();
    }
}
