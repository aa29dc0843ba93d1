/*
 * Collects a name, a password and an optional head image, then registers the phone number passed
 * in the launching intent under the "phone" extra. The image flow runs in a fixed order. Either
 * the camera activity (1850) or the picker (1851, after the storage permission check on API 23+)
 * hands an image to uCrop. uCrop's output is uploaded under request code 1852, and the returned
 * URL is shown and later sent as headImage. The next button submits under code 100, whose success
 * stores the user through Realm and moves to RegPerfectAc. The Realm instance opened in initView
 * is closed in onDestroy.
 */
package com.mimevan.handring.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.ImageConfig;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.network.EntityProvider;
import com.mimevan.androidbase.base.view.SelectableRoundedImageView;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.FileUploadResult;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;
import com.yalantis.ucrop.UCrop;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

public class RegAccountAc  extends BaseAc{
	
	FrameLayout imageLayout;
	ImageView clearNameView;
	ImageView addImageView;
    ImageView clearPasswordView;
    SelectableRoundedImageView headImageView;
    EditText nameEdit;
    EditText passwordEdit ;
    TextView  phoneView ;
    Button nextButton;
	Context context;
	/**
	 * Stays null until an upload under code 1852 succeeds; while null, registration sends an empty
	 * headImage.
	 */
	FileUploadResult uploadResult;
	/**
	 * Kept in a field so the listener built in the same expression can dismiss the dialog it
	 * belongs to.
	 */
	AlertView  alertView;
    private Realm realm;
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Tags the registration request; onSuccessResultHttpData tests the literal 100 because its
     * parameter hides this field.
     */
    final int  requestCode=100;
	@Override
	public void initTitleBar() {
		setRightButton(getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertView=new AlertView(getString(R.string.info), getString(R.string.forback_reg),getString(R.string.cancle),new String[]{getString(R.string.confirm)},null, context, AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Position 0 leaves for LoginFirstAc; every other position only dismisses
						// the dialog.
						if(position==0){
							forward(LoginFirstAc.class);
							alertView.dismiss();
						}else{
							alertView.dismiss();
						}
					}
				}).setCancelable(true);
				alertView.show();
			}
		});
	}
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void initView() {
		setStatusBarDarMode(true);
		setContentView(R.layout.ac_reg_account);
		nameEdit= (EditText) findViewById(R.id.ed_name);
		passwordEdit= (EditText) findViewById(R.id.ed_password);
		phoneView= (TextView) findViewById(R.id.tv_title_phone);
		nextButton= (Button)findViewById(R.id.btn_next);
		clearNameView= (ImageView) findViewById(R.id.iv_clean);
		clearPasswordView= (ImageView) findViewById(R.id.iv_clean2);
		addImageView=(ImageView) findViewById(R.id.iv_add);
		imageLayout= (FrameLayout) findViewById(R.id.fl_image);
		headImageView=(SelectableRoundedImageView) findViewById(R.id.headimage);
		// Listeners added in initEvent build AlertViews with this context, so it must be set
		// before any of them fires.
		context=this;
		// Both clear icons start hidden; the text watchers show one only while its field holds at
		// least one character.
		clearNameView.setVisibility(View.GONE);
		clearPasswordView.setVisibility(View.GONE);
		realm=Realm.getDefaultInstance();
	}

	@Override
	public void initData() {
		// The same extra is read again as "mobile" when the form is submitted.
		phoneView.setText(getIntent().getStringExtra("phone"));
	}

	@Override
	public void initEvent() {
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0){
					clearNameView.setVisibility(View.VISIBLE);
				}else {
					clearNameView.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0){
					clearPasswordView.setVisibility(View.VISIBLE);
				}else {
					clearPasswordView.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertView alertView = new AlertView(getString(R.string.image_header), null, getString(R.string.cancle), null,
						new String[]{getString(R.string.camera), getString(R.string.photo)},
						context, AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o,int position) {
						// The camera result comes back to onActivityResult under 1850 with its Uri
						// in the "content" extra.
						if (position==0)
							forwardForResult(CameraAc.class,1850);
						else if (position==1)
							checkPermissionAndPick();
					}
				});
				alertView.show();
			}
		});
		clearNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher with length 0, which hides the icon as
				// well.
				nameEdit.setText("");
				clearNameView.setVisibility(View.GONE);
			}
		});
		clearPasswordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
				clearPasswordView.setVisibility(View.GONE);

			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the password is checked; a blank name is still sent, as an empty string.
				if (StringUtils.isBlank(passwordEdit.getText().toString())){
					showToast(getString(R.string.inputnewPassword1));
				}else {
					TreeMap   map=new TreeMap();
					map.put("mobile",getIntent().getStringExtra("phone"));
					map.put("password",passwordEdit.getText().toString());
					map.put("headImage",uploadResult!=null? uploadResult.getUrl():"");
					map.put("name",nameEdit.getText().toString());
					// Falls back to "1" when no hand ring type has been stored in preferences.
					map.put("handType", PreferenceUtil.getString("handRingType","1"));
					// Code 100 routes the reply to the first branch of onSuccessResultHttpData.
					getData("首次注册", map, requestCode);
				}
			}
		});
	}
	// Opens the photo picker for a single image (no camera, 20 MB size setting)
	private void applyLocale() {
		PhotoPickerIntent intent = new PhotoPickerIntent(context);
		intent.setSelectModel(SelectModel.SINGLE);
		intent.setShowCarema(false);
		intent.setMaxTotal(1);
		ImageConfig config = new ImageConfig();
		config.maxSize = 20971520L;
		intent.setImageConfig(config);
		startActivityForResult(intent, 1851);
	}
	private void checkPermissionAndPick() {
		// Below API 23, storage access is granted at install, so the picker opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			if (hasPermission!= PackageManager.PERMISSION_GRANTED){
				// onRequestPermissionsResult does not check this 1880 code, so any permission
				// reply reaches the same handling.
				requestStoragePermission(1880);
			}else {
				applyLocale();
			}
		}else {
			applyLocale();
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void requestStoragePermission(int requestCode) {
		requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, for example from an interrupted request, counts as denied and
		// shows the permission dialog.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (!granted){
			new AlertView(getString(R.string.permisson), getString(R.string.permissoninfo),
					null,new String[]{getString(R.string.confirm1)}, null, this, AlertView.Style.Alert, null).show();
		}else {
			applyLocale();
		}
	}
	@Override
	public void onSuccessResultHttpData(int requestCode, Object object) {
		super.onSuccessResultHttpData(requestCode, object);
		// Stores the returned user map, then finishes every stacked activity before moving on, so
		// going back from RegPerfectAc cannot reach the registration screens.
		if (requestCode==100&&object!=null){
			TreeMap user = (TreeMap) object;
			RealmEntityServices.regSaveInfo(realm,user);
			ActivityStack.getInstance().finishAllActivities();
			forward(RegPerfectAc.class);
		}
		if (requestCode==1852&&object!=null){
			uploadResult=(FileUploadResult)object;
			LogUtils.logInfo(uploadResult.getUrl());
			// The placeholder add icon is hidden once the uploaded image is displayed.
			ImageLoader.getInstance().displayImage(uploadResult.getUrl(),headImageView, DisplayOptions.getOptions(-1,true,true));
			addImageView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResponsFailed(int requestCode, HttpErrorInfo httpErrorInfo) {
		super.onResponsFailed(requestCode, httpErrorInfo);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			Uri uri=null;
			switch (requestCode) {
				case 1851:
					// The picker allows at most one image, so only the first path is used; an
					// empty list leaves uri null and shows the failure toast.
					ArrayList<String> imagePaths=data.getStringArrayListExtra("select_result");
					LogUtils.logInfo("list: list = [" + imagePaths.size());
					if (imagePaths.size()>0){
						uri = Uri.fromFile(new File(imagePaths.get(0)));
					}
					if (uri!=null){
						cropImage(uri,"SampleCropImage.jpg");
					}else {
						showToast("未能选中图片，请检查相应权限是否开启");
					}
					break;
				case 1850:
					cropImage((Uri) data.getExtras().get("content"),"photoCamera.jpg");
					break;
				case UCrop.REQUEST_CROP:
					// The crop result has to be a non-null Uri before its file can be uploaded.
					final Uri resultUri = UCrop.getOutput(data);
					if (resultUri!=null){
						LogUtils.logInfo(resultUri.getPath());
						EntityProvider entityProvider=new EntityProvider();
						// The cropped file is sent as the multipart field "file", and the response
						// returns through code 1852.
						entityProvider.addFile("file",new File( resultUri.getPath()));
						getDataUpload("上传图片", entityProvider, null,1852,"头像上传中....");
					}else {
						showToast("剪切图片失败，请检查相应权限是否开启");
					}
					break;
				default:
					break;
			}
		}
	}
	private void cropImage(Uri uri,String fileName){
		// The fixed names per source ("SampleCropImage.jpg" or "photoCamera.jpg") in the cache dir
		// mean each new crop overwrites the previous output.
		File targetFile = new File(getCacheDir(),fileName);
		Uri targetUri = Uri.fromFile(targetFile);
		UCrop uCrop= UCrop.of(uri,targetUri);
		// The 1:1 ratio and the circular dim layer match the round head image view that shows the
		// result.
		uCrop.withAspectRatio(1, 1);
		UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		options.setHideBottomControls(true);//隐藏底部工具
		options.setCircleDimmedLayer(true);//圆形
		options.setToolbarColor(ContextCompat.getColor(this, R.color.back));
		options.setStatusBarColor(ContextCompat.getColor(this, R.color.back));
		uCrop.withOptions(options).start(this);
	}
	@Override
	public void onDestroy() {
		LogUtils.logDebug("onDestroy()");
		super.onDestroy();
		// Closed after super.onDestroy(), pairing with getDefaultInstance() in initView.
		realm.close();
	}

}
