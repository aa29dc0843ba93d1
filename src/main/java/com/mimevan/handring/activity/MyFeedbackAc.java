/*
 * Collects feedback text and an optional contact and submits both through getData. Submission
 * needs content that passes the 6 to 800 length check; a blank contact is replaced by the stored
 * userId preference, or by a fixed default. A counter below the field shows the current length out
 * of 800, and a successful response to the submit request shows a received message and closes the
 * screen.
 */
package com.mimevan.handring.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.TreeMap;

public class MyFeedbackAc extends BaseAc {

	private EditText	 feedbackEdit;		// 反馈/主动输入
	private EditText	 contactEdit;		// 联系方式
	private TextView 	 countView;			// 字数提示
	private String		 content;			// 反馈内容
	private String		 contact;			// 联系方式
	
	// ====== 常量 ======
	private final int maxLength = 3200;
	


	@Override
	public void initTitleBar() {
		setBackButton();
		setRightButton("提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = feedbackEdit.getText().toString();
				if (StringUtils.isBlank(content)
						|| !DisplayOptions.isLengthBetween(content, 6, 800)) {
					showToast("反馈内容字数长度6-800位!");
				} else {
					contact = contactEdit.getText().toString();
					// With no contact given, the request falls back to the saved userId.
					if (StringUtils.isBlank(contact)) {
						contact = PreferenceUtil.getString("userId", "用户");
					}
					TreeMap<String, String> paras = new TreeMap<String, String>();
					paras.put("content", content);
					paras.put("contact", contact);
					getData("提交反馈", paras, maxLength);
				}
			}
		});
	}

	@Override
	public void initView() {
		// 状态栏字体设置为黑色
		setStatusBarDarMode(true);
		setContentView(R.layout.ac_my_feedback);

		feedbackEdit = (EditText) findViewById(R.id.ed_feedback);
		countView = (TextView) findViewById(R.id.tv_tip);
		contactEdit = (EditText) findViewById(R.id.ed_contact);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		// 字数监听
		feedbackEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable mEdit) {
				// Runs after every edit, so 12 characters show as "12/800"; the 800 limit itself
				// is checked only on submit.
				countView.setText(mEdit.length()+"/800");
			}
		});
	}
	
	@Override
	public void onSuccessResultHttpData(int requestCode, Object data) {
		super.onSuccessResultHttpData(requestCode, data);
		// Responses with other request codes are left to BaseAc alone.
		if (requestCode == maxLength) {
			showToast("您的反馈我们已收到!");
			finish();
		}
	}
	
}
