/*
 * Lets a user set a new password for the phone number passed in the "phone" extra. It sends the
 * mobile and password through getData tagged with requestCode. A success callback for that code
 * clears the activity stack and opens LoginFirstAc. The title bar's cancel button asks for
 * confirmation before returning to that login screen.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.TreeMap;

public class ForgetPasswordAc extends BaseAc {

	ImageView clearButton;
	Button nextButton;
	EditText passwordInput;
	TextView titleText;
	Context context;
	AlertView alertView;
	/**
	 * Tags the password request so onSuccessResultHttpData can ignore callbacks for other
	 * requests.
	 */
	final int requestCode=100;

	@Override
	public void initTitleBar() {
		setRightButton(getString(R.string.cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog has one cancel label and a single confirm entry. Tapping outside also
				// closes it because it is cancelable.
				alertView = new AlertView(getString(R.string.info),getString(R.string.forback_password), getString(R.string.cancle), new String[]{getString(R.string.confirm)}, null, context, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// Position 0 is the only entry in the confirm array; it goes to
						// LoginFirstAc. Any other position only dismisses the dialog.
						if (position == 0){
							forward(LoginFirstAc.class);
							alertView.dismiss();
							return;
						}else {
							alertView.dismiss();
						}
					}
				}).setCancelable(true);
				alertView.show();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void initView() {
		//状态栏图标和描述字体颜色
		setStatusBarDarMode(true);
		setContentView(R.layout.ac_forget_password);
		passwordInput= (EditText)findViewById(R.id.ed_password);
		titleText =(TextView)findViewById(R.id.tv_title_phone);
		nextButton= (Button)findViewById(R.id.btn_next);
		clearButton = (ImageView)findViewById(R.id.iv_clean);
		context=this;

	}

	@Override
	public void initData() {
		// The same extra is shown here and later sent as "mobile", so both come from the launching
		// intent.
		titleText.setText(getIntent().getStringExtra("phone"));
	}

	@Override
	public void initEvent() {
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank entry, which includes whitespace only, shows a prompt and sends nothing.
				if (StringUtils.isBlank(passwordInput.getText().toString())){
					showToast(getString(R.string.inputnewPassword1));
				}else {
					// The parameters go into a TreeMap, which keeps its keys in sorted order.
					TreeMap<String,String> treeMap=new TreeMap<>();
					treeMap.put("mobile",getIntent().getStringExtra("phone"));
					treeMap.put("password",passwordInput.getText().toString());
					getData("修改密码",treeMap,requestCode);
				}
			}
		});
	}

	@Override
	public void onSuccessResultHttpData(int requestCode, Object jsonData) {
		super.onSuccessResultHttpData(requestCode, jsonData);
		// Success is handled only for this screen's request code and only when data is non-null;
		// otherwise the screen stays as it is.
		if (requestCode==this.requestCode){
			if (jsonData!=null){
				toaster.showSuccessToast(getString(R.string.passwordsuccess));
				// The stack is cleared before forward is called, so the activities it finishes are
				// those open before the login screen starts.
				ActivityStack.getInstance().finishAllActivities();
				forward(LoginFirstAc.class);
			}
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

}
