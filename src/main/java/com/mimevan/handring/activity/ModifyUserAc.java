/*
 * A generic one-field edit screen whose labels come from the caller. The "title" extra is prefixed
 * with the edit string to form the page title, "tip" and "hint" label the field, and "value" fills
 * it, with the clear icon shown only when that value is non-empty. The keyboard is raised shortly
 * after the screen opens, and submitting non-blank text returns it as the "value" extra with
 * RESULT_OK.
 */
package com.mimevan.handring.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevan.androidbase.base.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyUserAc extends BaseAc implements View.OnClickListener{
		
		// ====== 自定义 ======
		EditText inputEdit;
		ImageView clearIcon;
		TextView tipView;
		Context context;
		String title;
		String tip;
		String hint;
		String value;
		
		@Override
		public void initTitleBar() {
            setBackButton();
			setRightButton(getString(R.string.submit), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (StringUtils.isBlank(inputEdit.getText().toString())) {
						// The prompt reuses the composed title, so it reads as the input string
						// followed by the edit string and the caller's title.
						showToast(getString(R.string.input)+title);
					} else {
						Intent intent = new Intent();
						// 带回的值
						intent.putExtra("value", inputEdit.getText().toString());
						ModifyUserAc.this.setResult(RESULT_OK, intent);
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
			
			setContentView(R.layout.ac_modify_user);
			
			tipView = (TextView) findViewById(R.id.tv_tip);
			inputEdit = (EditText) findViewById(R.id.et_value);
			clearIcon = (ImageView) findViewById(R.id.iv_clean);
			context = this;
			// initData shows this title as the page title, and the blank-input toast reuses it.
			title = getString(R.string.edit)+getIntent().getExtras().getString("title");
			tip = getIntent().getExtras().getString("tip");
			hint = getIntent().getExtras().getString("hint");
			value = getIntent().getExtras().getString("value");
			// 设置标签
			tipView.setText(tip);
			inputEdit.setHint(hint);
			inputEdit.setText(value);
			// TextUtils.isEmpty treats both null and "" as empty, so a missing "value" extra also
			// starts with the icon hidden.
			clearIcon.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
			
			// Waits 500 ms, then asks the input method to show the keyboard for the field from the
			// timer thread; the timer cancels itself after this one run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager) inputEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputEdit, 0);
				timer.cancel();
				}
			}, 500);
			
		}

		@Override
		public void initData() {
			setTitleText(title);
		}

		@Override
		public void initEvent() {
			inputEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Keeps the clear icon in step with the text after the initial state set
					// above: visible for any character, hidden when the field becomes empty.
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
					// Emptying the field also fires the watcher, which hides the icon too.
					inputEdit.setText("");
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
