/*
 * Drives the person centre through a running app: setUp signs up, fills in the server profile,
 * logs in and opens the centre from the home screen. Each test then walks the screens by clicking
 * views and checks the server's answers, the local Realm store, toasts and the clipboard. The
 * AppRunner instance owns the run loop, so every wait goes through its runUntil, run and waitFor
 * calls, and tearDown stops it. Picker sheets are found with findPicker and confirmed through the
 * runner. The helpers submit and toast use the title bar's right button and the latest toast.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.UserDto;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The person centre and the profile, from the home screen's person entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest {
    /**
     * Created anew for each test in setUp and stopped in tearDown; every screen change is awaited
     * through it.
     */
    private AppRunner app;
    /**
     * The centre instance opened in setUp; the last test checks that closing feedback lands back
     * on this same instance.
     */
    private Activity centre;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        AppRunner.signUp();
        // Seeds the server profile before login, so the offline test can expect its sex, weight
        // and step target to stay exactly as written here.
        AppRunner.call("完善用户信息", "user", "{\"sex\":\"男\",\"birthday\":\"1995-06-15\",\"height\":\"175cm\","
                + "\"weight\":\"65.0kg\",\"targetStep\":\"8000\",\"email\":\"n@example.com\"}");
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        ((ViewGroup) home.findViewById(R.id.left_btn)).getChildAt(0).performClick();
        // The centre is reached only through the click on the first child of the home screen's
        // left button.
        centre = app.runUntil(PersonCenterAc.class);
        // The centre counts as loaded once its name view shows the account's name, so every test
        // starts after that first fill-in.
        app.waitFor(centre, R.id.tv_name, "naruto", 10000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The right-hand title button holds its clickable view as first child; every edit and feedback
     * screen here submits through it.
     */
    private static void submit(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.right_btn)).getChildAt(0).performClick();
    }

    @Test
    public void theProfileIsEditedUploadedAndKept() throws Exception {
        centre.findViewById(R.id.ll_user).performClick();
        Activity profile = app.runUntil(PersonUserAc.class);
        // Gives the profile screen time to fill in before its rows are clicked.
        app.run(500);

        // the avatar: taken with the camera screen, cropped, uploaded and set
        profile.findViewById(R.id.ll_heard_image).performClick();
        app.run(100);
        // The first item of the avatar chooser leads to the camera screen.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Activity camera = app.runUntil(CameraAc.class);
        View capture = camera.findViewById(R.id.captureButton);
        // A press and a release at point 1,1 take the picture that the crop screen then opens.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity crop = app.runUntil(UCropActivity.class);
        app.run(1000);
        // Confirming the crop returns to the profile, which then uploads the image.
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        app.runUntil(PersonUserAc.class);
        // The upload finishes later, so the server profile is polled up to 100 times, each after
        // 100 ms of running, until its head image is a web address.
        for (int i = 0; i < 100 && !((Map) AppRunner.call("得到用户信息")).get("head_image").toString().startsWith("http"); i++) {
            app.run(100);
        }
        assertTrue(((Map) AppRunner.call("得到用户信息")).get("head_image").toString().startsWith("http"));

        // sex and weight from their pickers, saved and kept locally
        profile.findViewById(R.id.ll_sex).performClick();
        // Picker index 1 of the sex sheet is saved as 女.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) findPicker(sheet)).setValue(1);
        app.confirmPicker();
        app.waitFor(profile, R.id.tv_sex, "女", 10000);
        profile.findViewById(R.id.ll_weight).performClick();
        // Confirmed without touching the picker, the weight becomes 60.0kg, not the 65.0kg seeded
        // in setUp.
        app.confirmPicker();
        app.waitFor(profile, R.id.tv_weight, "60.0kg", 10000);

        // name and e-mail on their own screens
        profile.findViewById(R.id.ll_name).performClick();
        Activity name = app.runUntil(ModifyUserAc.class);
        ((EditText) name.findViewById(R.id.et_value)).setText("uzumaki");
        submit(name);
        // The name screen closes back to the profile, which must show the new name.
        app.waitFor(app.runUntil(PersonUserAc.class), R.id.tv_name, "uzumaki", 10000);
        profile.findViewById(R.id.ll_email).performClick();
        Activity email = app.runUntil(ModifyEmailAc.class);
        ((EditText) email.findViewById(R.id.et_value)).setText("not an email");
        // Text that is not an e-mail address is refused, so the e-mail screen stays current.
        submit(email);
        assertTrue(app.current() == email);
        ((EditText) email.findViewById(R.id.et_value)).setText("naruto@example.com");
        submit(email);
        app.runUntil(PersonUserAc.class);
        app.run(1000);

        // Name and e-mail are checked on the server, while sex, weight and avatar are checked in
        // the local store.
        Map server = (Map) AppRunner.call("得到用户信息");
        assertEquals("uzumaki", server.get("name"));
        assertEquals("naruto@example.com", server.get("email"));
        Realm realm = Realm.getDefaultInstance();
        UserDto user = realm.where(UserDto.class).findFirst();
        assertEquals("女", user.getSex());
        assertEquals("60.0kg", user.getWeight());
        // The local avatar must be the same address the server now holds.
        assertEquals(server.get("head_image"), user.getHeadImage());
        realm.close();
    }

    @Test
    public void aProfileOpenedOfflineKeepsWhatItDoesNotEdit() throws Exception {
        // The network is taken away only while the profile opens, so it opens without a server
        // answer; it is given back before the edit.
        ConnectivityManager network = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        centre.findViewById(R.id.ll_user).performClick();
        Activity profile = app.runUntil(PersonUserAc.class);
        shadowOf(network).setActiveNetworkInfo(online);
        // a permission request the system cut short
        profile.onRequestPermissionsResult(1881, new String[0], new int[0]);
        // Height picker index 1 is saved as 61cm.
        profile.findViewById(R.id.ll_height).performClick();
        ((NumberPicker) findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView())).setValue(1);
        app.confirmPicker();
        app.run(1000);
        Realm realm = Realm.getDefaultInstance();
        UserDto user = realm.where(UserDto.class).findFirst();
        assertEquals("61cm", user.getHeight());
        // The fields not edited keep the values seeded in setUp rather than being cleared by the
        // offline open.
        assertEquals("男", user.getSex());
        assertEquals("65.0kg", user.getWeight());
        assertEquals("8000", user.getTargetStep());
        realm.close();
    }

    @Test
    public void theLanguageSwitchesAndLogoutClearsTheUser() throws Exception {
        centre.findViewById(R.id.ll_locate).performClick();
        // Index 2 of the language sheet is English; confirming it restarts the centre as a new
        // instance.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) findPicker(sheet)).setValue(2);
        app.confirmPicker();
        Activity english = app.runUntil(PersonCenterAc.class);
        assertTrue(english != centre);
        // The string resource now resolves in the new language.
        assertEquals("Language", english.getString(R.string.icon_userlanuage));
        app.waitFor(english, R.id.tv_locate, "English", 10000);
        // the restarted centre still opens band settings, which read the extras it came with
        english.findViewById(R.id.ll_hand).performClick();
        // Finishing band settings must lead back to the restarted centre.
        app.runUntil(HandSettingAc.class).finish();
        app.runUntil(PersonCenterAc.class);

        english.findViewById(R.id.ll_logout).performClick();
        // Logout asks first; only after confirming does the login screen come up.
        app.confirmDialog();
        assertTrue(app.runUntil(LoginFirstAc.class) instanceof LoginFirstAc);
        Realm realm = Realm.getDefaultInstance();
        // Logout also empties the local user table.
        assertEquals(null, realm.where(UserDto.class).findFirst());
        realm.close();
    }

    @Test
    public void aboutShowsTheVersionAndContactAndTakesFeedback() throws Exception {
        centre.findViewById(R.id.ll_about).performClick();
        Activity about = app.runUntil(AboutCenterAc.class);
        // texts gathers the strings the screen shows; the version line must be among them.
        assertTrue(AppRunner.texts(about).contains("手环 版本 1.0"));
        about.findViewById(R.id.ll_contant).performClick();
        Activity contact = app.runUntil(AboutContactAc.class);
        // Tapping the e-mail puts the whole label, prefix included, on the clipboard.
        contact.findViewById(R.id.tv_email).performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("客服邮箱：support@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Closing contact returns to about, whose rows stay usable.
        contact.finish();
        app.runUntil(AboutCenterAc.class);

        about.findViewById(R.id.ll_feed_back).performClick();
        Activity feedback = app.runUntil(AboutFeedbackAc.class);
        ((EditText) feedback.findViewById(R.id.ed_content)).setText("too short");
        submit(feedback);
        // Text this short is rejected with the length message.
        assertEquals(feedback.getString(R.string.about_feed_submit_lenght), toast());
        ((EditText) feedback.findViewById(R.id.ed_content)).setText("The band counts my steps well, but the strap is tight.");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("naruto@example.com");
        submit(feedback);
        // The success toast comes after the server answers, so the latest toast is polled up to
        // 100 times.
        for (int i = 0; i < 100 && !toast().equals(feedback.getString(R.string.about_feed_submit_sucess)); i++) {
            app.run(100);
        }
        assertEquals(feedback.getString(R.string.about_feed_submit_sucess), toast());
    }

    @Test
    public void myFeedbackSendsItsText() throws Exception {
        // MyFeedbackAc is opened straight from an intent on top of the centre rather than through
        // a centre row.
        Activity feedback = app.open(new Intent(centre, MyFeedbackAc.class), -1);
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("The strap is tight after a long run.");
        submit(feedback);
        // Sending closes the screen back onto the same centre instance and shows the received
        // message as a toast.
        assertTrue(app.runUntil(PersonCenterAc.class) == centre);
        assertEquals("您的反馈我们已收到!", toast());
    }

    /**
     * Reads the R.id.text child of the latest toast's own view, so it works for toasts built with
     * that view rather than through plain toast text.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Depth-first search from the given view, visiting children in order and returning the first
     * NumberPicker met, or null when the tree holds none.
     */
    private static View findPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
