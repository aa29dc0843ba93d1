/*
 * Tests three flows under Robolectric: a duel and its result screen, picking a photo then framing,
 * saving and sharing it, and the camera screen's buttons and result. setUp registers two accounts,
 * so the duel has a rival whose name the screens show, and tearDown stops the AppRunner.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.wonderkiln.camerakit.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The duel, photo sharing and the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DuelShareCameraTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        AppRunner.call("首次注册", "mobile", "+86 13900000000", "password", "secret2", "headImage", "", "name", "sasuke", "handType", "1");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aDuelPlaysAndShowsItsResult() throws Exception {
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        // The duel button opens MainFightAc with the second account as rival; the app then reaches
        // the result screen with no further taps.
        home.findViewById(R.id.iv_duijue).performClick();
        Activity fight = app.runUntil(MainFightAc.class);
        assertEquals("sasuke", AppRunner.text(fight, R.id.tv_rivalame));
        Activity result = app.runUntil(MainFightResultAc.class);
        // The result shows +10 points, a running total of 10 out of 1000, both names and the first
        // level.
        assertEquals("+10", AppRunner.text(result, R.id.tv_score));
        assertEquals("10 / 1000", AppRunner.text(result, R.id.tv_sumscore));
        assertEquals("naruto", AppRunner.text(result, R.id.my_name));
        assertEquals("sasuke", AppRunner.text(result, R.id.rival_name));
        assertEquals("1级下忍", AppRunner.text(result, R.id.my_level));
    }

    @Test
    public void aPickedPhotoIsFramedSavedAndShared() throws Exception {
        // A 40×30 bitmap is put in the media store, so the picker has exactly one photo to list.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        MediaStore.Images.Media.insertImage(RuntimeEnvironment.getApplication().getContentResolver(), photo, "beach", null);
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        home.findViewById(R.id.tv_share).performClick();
        app.run(100);
        // The second item of the share dialog leads to the photo picker once the permissions it
        // asks for are granted.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        app.run(100);
        app.grantRequestedPermissions();
        Activity picker = app.runUntil(com.lidong.photopicker.PhotoPickerActivity.class);
        // The picker's photo list is the first child of its content view.
        ListView photos = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(photos).performItemClick(0);
        Activity preview = app.runUntil(MainShare1Ac.class);
        preview.findViewById(R.id.iv_ok).performClick();
        Activity share = app.runUntil(MainShare2Ac.class);
        HListView frames = (HListView) share.findViewById(R.id.hListView1);
        // Ten frames are offered; the third is chosen before confirming.
        assertEquals(10, frames.getAdapter().getCount());
        frames.performItemClick(frames.getChildAt(2), 2, 0);
        share.findViewById(R.id.iv_ok).performClick();
        app.run(200);
        // the share sheet: the custom "保存本地" first, then the platforms
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.run(200);
        // Saving writes exactly one file into the handring folder on external storage and shows a
        // success toast.
        File saved = new File(Environment.getExternalStorageDirectory(), "handring");
        assertEquals(1, saved.listFiles().length);
        assertEquals("保存成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theCameraScreenCapturesTogglesAndCloses() throws Exception {
        // CameraAc is built and set up directly through Robolectric's controller, not reached
        // through the app's screens.
        ActivityController<CameraAc> c = Robolectric.buildActivity(CameraAc.class).setup();
        CameraAc camera = c.get();
        CameraView view = (CameraView) camera.findViewById(R.id.camera);
        View facing = camera.findViewById(R.id.facingButton);
        // The buttons are driven by raw touch events; after 1 s the facing toggle has turned the
        // view to the front camera.
        facing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        app.run(1000);
        assertTrue(view.isFacingFront());
        View flash = camera.findViewById(R.id.flashButton);
        flash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // One press sets the view's flash value to 1.
        assertEquals(1, view.getFlash());
        View capture = camera.findViewById(R.id.captureButton);
        // A down followed by an up on capture takes the picture; the screen then finishes with a
        // result whose "content" extra is a Uri that the content resolver can open.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(camera.isFinishing());
        Uri picture = shadowOf(camera).getResultIntent().getParcelableExtra("content");
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(picture));
    }
}
