/*
 * Drives the whole app under Robolectric as the phone's system would. It points both base URL
 * settings at its own HandringServer, registers PhoneMediaStore under the media store authority,
 * and keeps a stack of ActivityControllers matched one to one with the intents and request codes
 * that opened them. Tests call launch or open, then run, runUntil or waitFor; each step idles the
 * main looper and calls settle. settle starts and stops services, opens each activity the app
 * asked for, pops finished ones and delivers their results. Static helpers send requests by name
 * and block for one answer, or read and tap what screens show; stop must end every test.
 */
package com.mimevan.handring;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevan.androidbase.base.callback.RequestOwner;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.network.RequestManager;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.activity.HandringSelectAc;
import com.mimevan.handring.activity.LoginFirstAc;
import com.mimevan.handring.activity.MainAc;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.view.WelComeAc;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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
    /**
     * Started in the constructor; smsCode reads the codes it stored.
     */
    public final HandringServer server;
    /**
     * Top of the stack is last; it always has the same length as opened, so every push and pop
     * touches both lists.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** For each screen on the stack, the intent and request code it was opened with (-1: no result asked). */
    private final List<ShadowActivity.IntentForResult> opened = new ArrayList<ShadowActivity.IntentForResult>();
    /**
     * The most recently opened screen, read only by nextStarted; while it is null, nextStarted
     * reports nothing to open.
     */
    private Activity last;
    /** The services the app started, running until they stop themselves or are stopped. */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

    public AppRunner() throws Exception {
        server = HandringServer.start(0);
        // the settings a new process reads: this server's address
        AppConstants.baseUrl = RunConstant.baseUrl = server.baseUrl();
        // Registers PhoneMediaStore under MediaStore.AUTHORITY so media queries, inserts and file
        // opens land in its files.
        Robolectric.buildContentProvider(PhoneMediaStore.class).create(android.provider.MediaStore.AUTHORITY);
    }

    /** Closes every screen and service, as the end of the app's process would, and stops the server. */
    public void stop() {
        // Screens go first, then every service is destroyed and the list cleared, so isRunning
        // reports none afterwards.
        closeAll();
        for (ServiceController<? extends Service> c : services) {
            c.destroy();
        }
        services.clear();
        server.stop();
    }

    /** Every screen is finished and destroyed, so that answers still on their way are dropped. */
    private void closeAll() {
        while (!stack.isEmpty()) {
            // finish is called only on screens not already finishing; each is then taken through
            // pause, stop and destroy from the top down, with its opening record popped alongside.
            if (!current().isFinishing()) {
                current().finish();
            }
            stack.remove(stack.size() - 1).pause().stop().destroy();
            opened.remove(opened.size() - 1);
        }
    }

    /** Records what a request answers, in order. */
    public static class Owner implements RequestOwner {
        /**
         * Successes and failures both land here in arrival order, so await can tell one answer
         * from none or several.
         */
        public final List<Object> answers = new ArrayList<Object>();
        /**
         * Set by onResponsFinished; await waits on this rather than on an answer, so a request
         * that answers twice before finishing is still caught.
         */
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
            // Up to 1000 rounds, each idling the main looper so posted callbacks run and sleeping
            // 10 ms for the network thread: about 10 s of real time at most.
            for (int i = 0; i < 1000 && !finished; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // Fails if finish never came, or if the number of answers is anything but one.
            if (!finished || answers.size() != 1) {
                throw new AssertionError("no single answer: " + answers);
            }
            return answers.get(0);
        }
    }

    /** Sends a request by its name, as a screen does, and waits for its answer. */
    public static Object call(String name, Object... keysAndValues) throws InterruptedException {
        // The TreeMap sorts keys: call("x", "b", 2, "a", 1) sends {a=1, b=2}; an odd argument
        // count throws ArrayIndexOutOfBoundsException and a non-String key throws
        // ClassCastException.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Owner owner = new Owner();
        // Request code 1 is passed; Owner records answers whatever the code.
        RequestManager.getInstance().request(owner, 1, name, params, null);
        return owner.await();
    }

    /** The account most tests use: registered on the server, its token kept for direct calls. */
    public static void signUp() throws InterruptedException {
        TreeMap account = (TreeMap) call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        // The token from the registration answer is stored under "token" for later requests.
        PreferenceUtil.putString("token", (String) account.get("token"));
    }

    public Activity current() {
        // Null when no screen is open.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens the launcher's screen as the home screen icon does. */
    public Activity launch() {
        // MAIN and LAUNCHER as the home screen's intent has them, with WelComeAc set as the
        // component, which open needs to load the class; -1 means no result goes anywhere.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelComeAc.class);
        return open(intent, -1);
    }

    /** The app is closed (every screen destroyed) and started again from its icon. */
    public Activity relaunch() {
        closeAll();
        // After the close, the shared started-activity list is drained, so settle won't open
        // screens that the closed ones asked for.
        while (nextStarted() != null) {
            // what the closed screens asked for is dropped with them
        }
        return launch();
    }

    public Activity open(Intent intent, int requestCode) {
        // The covered screen is paused and stopped only if it isn't finishing; a finishing one is
        // left for settle to destroy.
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup takes the new screen through create, start, postCreate, resume and visible, so it
        // is in front and drawn before it is returned.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.add(c);
        last = c.get();
        // Kept with the controller so that, when this screen finishes, a request code of 0 or more
        // sends its result to the screen below.
        opened.add(new ShadowActivity.IntentForResult(intent, requestCode, null));
        print(c.get());
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents load here; one without a component throws
            // NullPointerException, which is why settle skips those.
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
        // The screen in front is remembered so that a move to another one ends the loop early.
        Activity front = current();
        // Each step moves the looper clock on 50 ms but sleeps only 5 ms: run(1000) is 20 steps,
        // about 100 ms of real time plus the work, while network threads answer in real time.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            // Services and screens are brought up to date after every step, before current() is
            // compared.
            settle();
            if (current() != front) {
                return current();
            }
        }
        return current();
    }

    /** The next screen the app asked for (the instrumentation's list, shared by every activity). */
    private ShadowActivity.IntentForResult nextStarted() {
        // Each call takes one entry off the list, so what is read is consumed.
        return last == null ? null : shadowOf(last).getNextStartedActivityForResult();
    }

    /** Starts, commands and stops the app's services as the system would, keeping the running list. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Each started-service intent reuses the running controller of its class or creates one,
        // then runs onStartCommand with flags 0 and the list size as start id; one service started
        // twice with nothing else running gets start id 1 both times.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> c = running(intent);
            if (c == null) {
                try {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.add(c);
            }
            c.withIntent(intent).startCommand(0, services.size());
        }
        // A stop request for a running service becomes stopSelf, so the removal pass below handles
        // both kinds of stop; stops for services not running are ignored.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = running(intent);
            if (c != null) {
                c.get().stopSelf();
            }
        }
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
        // Walks a copy because stopped services are removed from the list inside the loop.
        for (ServiceController<? extends Service> c : new ArrayList<ServiceController<? extends Service>>(services)) {
            if (shadowOf(c.get()).isStoppedBySelf()) {
                services.remove(c);
                c.destroy();
            } else {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, c.get().getClass());
                list.add(info);
            }
        }
        // ActivityManager's running services are replaced with exactly those still in the list, so
        // the app sees only what is running after this pass.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private ServiceController<? extends Service> running(Intent intent) {
        for (ServiceController<? extends Service> c : services) {
            // Matched by class name, so at most one controller per service class is ever kept.
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                return c;
            }
        }
        return null;
    }

    /** Whether a service of the class is running. */
    public boolean isRunning(Class<? extends Service> service) {
        for (ServiceController<? extends Service> c : services) {
            // isInstance, so a subclass of the given class also counts.
            if (service.isInstance(c.get())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screens the app asked for and closes the ones it finished, until none is left to do. */
    private void settle() {
        runServices();
        while (true) {
            // Loops until nothing is left: first new screens, then finished ones under the top,
            // then the top itself, whose removal can uncover another finished screen.
            ShadowActivity.IntentForResult next = nextStarted();
            // An intent with no component has already been taken off the list by nextStarted and
            // is simply dropped.
            if (next != null && next.intent.getComponent() != null) {
                open(next.intent, next.requestCode);
                continue;
            }
            // Finished screens under the top are destroyed without pause or stop, since they were
            // stopped when covered; walking down from size - 2 leaves the top for the step below
            // and keeps indices valid after each removal.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).destroy();
                    opened.remove(i);
                }
            }
            if (stack.isEmpty() || !current().isFinishing()) {
                return;
            }
            // The top screen is finishing: it is popped with its opening record, and that record's
            // request code decides whether the new top gets onActivityResult with the finished
            // screen's result code and intent.
            Activity done = current();
            ShadowActivity.IntentForResult request = opened.remove(opened.size() - 1);
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (request.requestCode >= 0) {
                    shadowOf(current()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!current().isFinishing()) {
                    // The uncovered screen is restarted and resumed unless it is itself finishing,
                    // in which case the next loop pops it too.
                    stack.get(stack.size() - 1).restart().resume();
                    print(current());
                }
            }
        }
    }

    /** The user leaves the screen in front for another app, and comes back to it. */
    public void leave() {
        // Acts on the top controller only; with no screen open this throws
        // IndexOutOfBoundsException.
        stack.get(stack.size() - 1).pause().stop();
    }

    public void comeBack() {
        // Brings the top screen back through restart and resume, matching leave.
        stack.get(stack.size() - 1).restart().resume();
    }

    /** Runs until the given screen is in front, for up to about 15 s of real time. */
    public Activity runUntil(Class<? extends Activity> screen) throws InterruptedException {
        // 3000 rounds of run(50) are up to 150 s on the app's clock; the screen in front at the
        // limit is returned whatever it is, so callers relying on the class must check it.
        for (int i = 0; i < 3000 && !screen.isInstance(current()); i++) {
            run(50);
        }
        return current();
    }

    /** The SMS code the server sent to the number, waiting for the app's request to reach it. */
    public String smsCode(String number) throws InterruptedException {
        // Up to 100 rounds of run(100), keeping the app running while its code request travels;
        // null if the server never stored a code.
        for (int i = 0; i < 100 && server.smsCode(number) == null; i++) {
            run(100);
        }
        return server.smsCode(number);
    }

    /** The server's code for the number arrives in a text message, as the phone's radio hands it on. */
    public void receiveSmsCode(String number) throws InterruptedException {
        String body = "Welcome! Your code is " + smsCode(number);
        byte[] submit = android.telephony.SmsMessage.getSubmitPdu(null, "10690000", body, false).encodedMessage;
        byte[] pdu = new byte[submit.length + 1];
        // Copying to offset 1 leaves one zero byte in front of the encoded submit message before
        // it goes out as a received PDU in 3GPP format.
        System.arraycopy(submit, 0, pdu, 1, submit.length);
        // Sent as the SMS_RECEIVED broadcast with the pdus and format extras receivers read;
        // run(100) then lets them react.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        run(100);
    }

    public static String text(Activity screen, int id) {
        // Throws NullPointerException if the screen has no view with that id, and
        // ClassCastException if the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the app for up to the given time on its clock until the view shows the text, which it must. */
    public void waitFor(Activity screen, int id, String text, long millis) throws InterruptedException {
        // Runs in steps of run(100) until the text matches or the time is spent; the assertion
        // then fails showing both texts.
        for (long t = 0; t < millis && !text(screen, id).equals(text); t += 100) {
            run(100);
        }
        org.junit.Assert.assertEquals(text, text(screen, id));
    }

    /** A finger taps the child of a list where it is drawn. */
    public static void tap(ViewGroup list, int child) {
        View row = list.getChildAt(child);
        // The point is the row's centre in the list's coordinates: a row at left 0, width 480, top
        // 96 and height 48 is tapped at (240, 120); down and up are 50 ms apart.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The user allows what the screen in front asked for. */
    public void grantRequestedPermissions() {
        Activity activity = current();
        // Only the last request is answered; a screen that asked nothing is left alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
            // permission is reported as granted.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    public ListView styleList() throws InterruptedException {
        ListView styles = (ListView) current().findViewById(R.id.lv_handring);
        // Returns once the list has an adapter, or after 100 rounds of run(100) with possibly
        // none.
        for (int i = 0; i < 100 && styles.getAdapter() == null; i++) {
            run(100);
        }
        return styles;
    }

    public void confirmDialog() throws InterruptedException {
        // The latest alert dialog must exist; its positive button is clicked, then the app runs
        // 100 ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }

    /** From a first start: the style at the row is downloaded, and login opens. */
    public Activity chooseStyle(int row) throws InterruptedException {
        // Meant for a first start; each step waits for the screen or dialog the step before brings
        // up, and the style dialog is confirmed before the permission request is answered.
        launch();
        runUntil(HandringSelectAc.class);
        shadowOf(styleList()).performItemClick(row);
        confirmDialog();
        grantRequestedPermissions();
        return runUntil(LoginFirstAc.class);
    }

    public Activity logIn(Activity login, String phone, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.ed_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_password)).setText(password);
        // Both fields are filled before the tap, then the app runs until MainAc is in front.
        login.findViewById(R.id.btn_next).performClick();
        return runUntil(MainAc.class);
    }

    /** The user confirms the picker or dialog in front with its "确定" button. */
    public void confirmPicker() throws InterruptedException {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> found = new ArrayList<View>();
        root.findViewsWithText((java.util.ArrayList<View>) found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view showing that text in the latest dialog; with none it throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        run(100);
    }

    /** The texts a screen shows, its lists' rows and any dialog over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the latest dialog is read, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and everything under it is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Adapter views are read row by row from fresh getView calls, so rows off screen are
        // listed too, each as one entry such as "row 1: [a, b]"; their drawn children are not
        // walked as well.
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
        // Printed to standard output, where it appears in the test log.
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(activity));
    }
}
