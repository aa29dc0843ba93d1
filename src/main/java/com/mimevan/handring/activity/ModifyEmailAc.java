/*
 * Lets the user edit an email address and hands it back to the caller. The starting text comes
 * from the "value" extra, the keyboard is raised shortly after the screen opens, and a clear icon
 * follows whether the field has text. Submitting checks for blank input first and then email
 * format; on success it returns the text as the "value" extra with RESULT_OK and finishes.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyEmailAc extends BaseAc implements View.OnClickListener{
		
		// ====== 自定义 ======
		EditText emailEdit;
		ImageView clearIcon;
		Context context;
		String value;
		String title;
		
		@Override
		public void initTitleBar() {
            setBackButton();
			setRightButton(getString(R.string.submit), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Blank input gets its own message before the format check, so an empty field
					// never reaches DisplayOptions.isEmail.
					if (StringUtils.isBlank(emailEdit.getText().toString())) {
						showToast(getString(R.string.emailformat_null));
					} else if (!DisplayOptions.isEmail(emailEdit.getText().toString())) {
						showToast(getString(R.string.emailformat));
					} else {
						// The caller reads the edited address from the "value" extra of this
						// result.
						Intent intent = new Intent();
						// 带回的值
						intent.putExtra("value", emailEdit.getText().toString());
						ModifyEmailAc.this.setResult(RESULT_OK, intent);
						// 返回
						finish();
					}
				}
				
			});
		}

		@Override
		public void initView() {
			// 状态栏字体设置为黑色
			setStatusBarDarMode(true);
			
			setContentView(R.layout.ac_modify_email);
			
			emailEdit = (EditText) findViewById(R.id.et_value);
			clearIcon = (ImageView) findViewById(R.id.iv_clean);
			context = this;
			value = getIntent().getExtras().getString("value");
			// The icon starts hidden here; after this, only the text watcher and the clear click
			// change it.
			clearIcon.setVisibility(View.GONE);
			
			// After 500 ms the keyboard is requested for the field on the timer's thread;
			// cancelling the timer after that single run ends its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager) emailEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(emailEdit, 0);
				timer.cancel();
				}
			}, 500);
			
		}

		@Override
		public void initData() {
			setTitleText(title);
			emailEdit.setText(value);
		}

		@Override
		public void initEvent() {
			emailEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Shows the clear icon for any non-empty text and hides it when the field is
					// emptied, for example by the clear icon or by deleting the last character.
					if(s.length()>0){
						clearIcon.setVisibility(View.VISIBLE);	
					}else{
						clearIcon.setVisibility(View.GONE);	
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});
			clearIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					emailEdit.setText("");
					clearIcon.setVisibility(View.GONE);	
				}
			});
			
		}

		@Override
		public void onClick(View v) {
		}
		
		@Override
		public void onSuccessResultHttpData(int requestCode, Object data) {
			super.onSuccessResultHttpData(requestCode, data);
		}

		@Override
		public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
			super.onResponsFailed(requestCode, errorInfo);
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
