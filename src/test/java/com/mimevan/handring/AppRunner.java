package com.mimevan.handring;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mimevan.androidbase.base.callback.RequestOwner;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.network.RequestManager;
import com.mimevan.handring.view.WelComeAc;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import server.HandringServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric: the server stand-in, the launcher's screen,
 * each screen the app opens next (with its back stack), and what each screen shows.
 */
public class AppRunner {
    public final HandringServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    public AppRunner() throws Exception {
        server = HandringServer.start(0);
        RunConstant.baseUrl = server.baseUrl();
    }

    public void stop() {
        server.stop();
    }

    /** Records what a request answers, in order. */
    public static class Owner implements RequestOwner {
        public final List<Object> answers = new ArrayList<Object>();
        boolean finished;

        @Override
        public void onResponsSuccess(int what, Object result) {
            answers.add(result);
        }

        @Override
        public void onResponsFailed(int what, HttpErrorInfo httpInfo) {
            answers.add(httpInfo);
        }

        @Override
        public void onResponsFinished(int what) {
            finished = true;
        }

        /** The one answer: the result, or the HttpErrorInfo of a failure. */
        public Object await() throws InterruptedException {
            for (int i = 0; i < 1000 && !finished; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            if (!finished || answers.size() != 1) {
                throw new AssertionError("no single answer: " + answers);
            }
            return answers.get(0);
        }
    }

    /** Sends a request by its name, as a screen does, and waits for its answer. */
    public static Object call(String name, Object... keysAndValues) throws InterruptedException {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Owner owner = new Owner();
        RequestManager.getInstance().request(owner, 1, name, params, null);
        return owner.await();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens the launcher's screen as the home screen icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelComeAc.class);
        return open(intent);
    }

    private Activity open(Intent intent) {
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.add(c);
        print(c.get());
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for up to the given time on its clock (the network answering in real
     * time), following the screens it opens and closes; stops early when the app moves to
     * another screen. Returns the screen in front.
     */
    public Activity run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Activity front = current();
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                    print(current());
                }
            }
            if (current() != front) {
                return current();
            }
        }
        return current();
    }

    /** Runs until the given screen is in front, for up to the given time. */
    public Activity runUntil(Class<? extends Activity> screen, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !screen.isInstance(current()); t += 50) {
            run(50);
        }
        return current();
    }

    /** The texts a screen shows, its lists' rows and any dialog over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<String>();
                collect(adapter.getView(i, null, (ViewGroup) view), row);
                texts.add("row " + (i + 1) + ": " + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
