/*
 * Shows a full-screen camera preview and returns one captured photo to the caller. initView binds
 * the views and sets up the camera and initEvent wires the touch handlers, so initView must run
 * first. onResume and onPause start and stop the preview. Releasing the capture button takes a
 * picture. saveImage stores it in the media store, puts its Uri in the result and closes the
 * screen. The facing and flash buttons toggle camera settings and animate their icons, and the
 * facing switch is hidden behind a fading black overlay.
 */
package com.mimevan.handring.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;
import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitImage;

import java.io.ByteArrayOutputStream;

public class CameraAc extends BaseAc implements View.OnClickListener {

	private Context context;
	/**
	 * These two values reach cameraView only once, in initView, so changing them afterwards does
	 * not reconfigure the camera.
	 */
	private int captureMethod = 0;
	private boolean cropOutput = false;
	CameraView cameraView;
	ImageView facingButton;
	ImageView flashButton;
	ImageView captureButton;
	ImageView closeButton;
	private View blackCover;
	private long touchDownTime;
	private long touchUpTime;

	@Override
	public void initTitleBar() {

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void initView() {
		//将状态栏图标和描述置为黑色
		setStatusBarDarMode(true);
		// Status and navigation bar tinting is enabled only from API 19 up; older versions turn
		// status bar tinting off.
		if (Build.VERSION.SDK_INT >= 19) {
			getTintManager().setStatusBarTintEnabled(true);
			getTintManager().setNavigationBarTintEnabled(true);
			getTintManager().setStatusBarTintResource(R.color.back);
		} else {
			getTintManager().setStatusBarTintEnabled(false);
		}
		setContentView(R.layout.ac_camera);
		cameraView = (CameraView) findViewById(R.id.camera);
		facingButton = (ImageView) findViewById(R.id.facingButton);
		flashButton = (ImageView) findViewById(R.id.flashButton);
		captureButton = (ImageView) findViewById(R.id.captureButton);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		blackCover = findViewById(R.id.blackCover);
		cameraView.setMethod(captureMethod);
		cameraView.setCropOutput(cropOutput);
		// The cover starts hidden and is made visible only while the facing button's fade runs.
		blackCover.setVisibility(View.GONE);
		closeButton.setBackgroundResource(R.drawable.ucrop_ic_cross);
		context = this;
		cameraView.setZoom((float) 0.0);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initEvent() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cameraView.bindCameraKitListener(this);
		// Sets the facing icon from the camera's current facing before any tap, so the first icon
		// matches the camera's state.
		applyLocale();
		captureButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Every button listener first passes the event here for the press and release
				// scaling, then returns true. Consuming ACTION_DOWN is what makes the view deliver
				// the later ACTION_UP.
				isTouchOutsideEditText(v, event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchDownTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						touchUpTime = System.currentTimeMillis();
						// The photo is taken when the finger lifts, not when it goes down, and the
						// image arrives asynchronously in saveImage.
						cameraView.captureImage(new CameraKitEventCallback<CameraKitImage>() {
							@Override
							public void callback(CameraKitImage j) {
								saveImage(j);
							}
						});
						break;
					default:
						break;
				}
				return true;
			}
		});
		facingButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				isTouchOutsideEditText(v, event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Alpha is reset to 0 before the cover is shown so the fade-in always
						// starts from transparent, even if an earlier fade-out was cut short.
						blackCover.setAlpha(0.0f);
						blackCover.setVisibility(View.VISIBLE);
						blackCover.animate()
								.alpha(1.0f)
								.setStartDelay(0)
								.setDuration(300)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										super.onAnimationEnd(animation);
										// The switch runs only once the cover is fully opaque
										// (after 300 ms), so the preview change happens behind it.
										if (cameraView.isFacingFront()) {
											cameraView.setFacing(0);
											rotateAndSetImage((ImageView) v, R.drawable.ic_facing_front);
										} else {
											cameraView.setFacing(1);
											rotateAndSetImage((ImageView) v, R.drawable.ic_facing_back);
										}
										// Fades out after a 200 ms pause over 300 ms, about 800 ms
										// in all. The cover is then set to GONE so it no longer
										// sits over the preview.
										blackCover.animate()
												.alpha(0.0f)
												.setStartDelay(200)
												.setDuration(300)
												.setListener(new AnimatorListenerAdapter() {
													@Override
													public void onAnimationEnd(Animator animation) {
														super.onAnimationEnd(animation);
														blackCover.setVisibility(View.GONE);
													}
												}).start();
									}
								}).start();
						break;
					default:
						break;
				}
				return true;
			}
		});
		flashButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				isTouchOutsideEditText(v, event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// Flash toggles between values 0 and 1. Moving to 1 shows the on icon and
						// any other current value moves to 0 with the off icon.
						if(cameraView.getFlash()== 0){
							cameraView.setFlash(1);
							rotateAndSetImage((ImageView)v,R.drawable.ic_flash_on);
						}else {
							cameraView.setFlash(0);
							rotateAndSetImage((ImageView)v,R.drawable.ic_flash_off);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	public void saveImage(CameraKitImage image) {
		try {
			Bitmap bitmap = image.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			// insertImage writes the bitmap into the shared image store and returns its Uri as a
			// string. Parsing a failed insert, or any other error here, lands in the catch block.
			Uri imageURL = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
			LogUtils.logInfo(imageURL.getPath());
			Intent intent = new Intent();
			// The caller reads the stored image's Uri under the "content" extra along with
			// RESULT_OK.
			intent.putExtra("content", imageURL);
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception ex) {
			// On failure the error is only logged; no result is set and the screen stays open.
			LogUtils.logError(ex.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Chooses the facing icon opposite to the current facing: a front-facing camera shows the back
	 * icon, otherwise the front icon.
	 */
	private void applyLocale() {
		if (cameraView.isFacingFront()) {
			facingButton.setImageResource(R.drawable.ic_facing_back);
		} else {
			facingButton.setImageResource(R.drawable.ic_facing_front);
		}
	}

	/**
	 * Despite its name, this only animates the touched button. It shrinks the view on press and
	 * restores it on release, and it always returns true.
	 */
	boolean isTouchOutsideEditText(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scaleDown(v);
				break;
			case MotionEvent.ACTION_UP:
				scaleUp(v);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Shrinks to 88% over 300 ms; the overshoot interpolator makes it pass the target briefly
	 * before settling.
	 */
	void scaleDown(View v) {
		v.animate()
				.scaleX(0.88f)
				.scaleY(0.88f)
				.setDuration(300)
				.setInterpolator(new OvershootInterpolator())
				.start();
	}

	void scaleUp(View v) {
		v.animate()
				.scaleX(1.0f)
				.scaleY(1.0f)
				.setDuration(300)
				.setInterpolator(new OvershootInterpolator())
				.start();
	}

	void rotateAndSetImage(final ImageView v, final int resource) {
		// Resetting to 0 first means rotationBy(360) always ends at 360, visually upright, even if
		// an earlier spin was still running.
		v.setRotation(0f);
		v.animate()
				.rotationBy(360)
				.setDuration(400)
				.setInterpolator(new OvershootInterpolator())
				.start();
		// The icon is swapped 400 * 0.3 = 120 ms into the 400 ms spin, so the change happens
		// mid-rotation.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setImageResource(resource);
			}
		}, (long) (400 * 0.3));
	}

	@Override
	public void onSuccessResultHttpData(int requestCode, Object jsonData) {
		super.onSuccessResultHttpData(requestCode, jsonData);
	}

	@Override
	public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
		super.onResponsFailed(requestCode, httpErrorInfo);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The preview runs only between onResume and onPause. It starts after the superclass
		// resumes and stops before the superclass pauses.
		cameraView.start();
	}

	@Override
	protected void onPause() {
		cameraView.stop();
		super.onPause();
	}


}
