/*
 * Title bar that inflates a layout holding a title text and two button containers, one on the left
 * and one on the right. The constructor reads the size and color attributes from XML once into
 * fields, and setTitle(String) and both generateItem variants then apply those fields. Buttons are
 * only ever appended, and every hide, show, get and remove call addresses them by their child
 * index in one container. An index out of range is logged and otherwise ignored, and in that case
 * the getters return null.
 */
package com.mimevan.androidbase.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevan.androidbase.R;
import com.mimevan.androidbase.base.util.DisplayUtils;
import com.mimevan.androidbase.base.util.LogUtils;

public class TitleView extends FrameLayout {
	private ProgressBar mProgressBar;
	private Context mContext;
	private TextView mTitle;
	private String mTitleStr;
	private LinearLayout mLeftContainer;
	private LinearLayout mRightContainer;
	/**
	 * Title and image-button text size in pixels; this initial 16 is always replaced in the
	 * constructor.
	 */
	private float fontSize = 16;
	private int fontColor = Color.WHITE;//颜色
	/**
	 * Text-button size in pixels, also replaced in the constructor.
	 */
	private float buttonTextSize = 18;
	/**
	 * The constructor always overwrites this color, and its fallback is white, not this value.
	 */
	private int buttonTextColor = Color.parseColor("#4a90e2");

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.base_title_view, this);

		mLeftContainer = (LinearLayout) findViewById(R.id.left_btn);
		mRightContainer = (LinearLayout) findViewById(R.id.right_btn);

		mTitle = (TextView) findViewById(R.id.title_text);
		// The title starts hidden, but the constructor's setTitle call below makes it visible
		// again.
		mTitle.setVisibility(INVISIBLE);

		// defStyleAttr is passed through so that a theme style can supply defaults, and the
		// TypedArray is recycled after reading.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0);
		mTitleStr = a.getString(R.styleable.TitleView_toptitle);
		// Sizes are in pixels; the defaults are 16sp.
		float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		fontSize = a.getDimension(R.styleable.TitleView_topSize, defaultSize);
		fontColor = a.getColor(R.styleable.TitleView_topColor, Color.WHITE);

		buttonTextSize = a.getDimension(R.styleable.TitleView_topTextSize, defaultSize);
		buttonTextColor = a.getColor(R.styleable.TitleView_topTextColor, Color.WHITE);
		a.recycle();
		
		// This runs even without a toptitle attribute, so the title is visible with null text,
		// which shows as empty.
		setTitle(mTitleStr);
	}

	/**
	 * Each call reapplies the configured pixel size (hence COMPLEX_UNIT_PX) and color;
	 * setTitle(int) below sets only the text and keeps the existing styling.
	 */
	public void setTitle(String mTitleStr) {
		mTitle.setVisibility(VISIBLE);
		mTitle.setText(mTitleStr);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		mTitle.setTextColor(fontColor);
	}

	public void setTitle(int stringId) {
		mTitle.setVisibility(VISIBLE);
		mTitle.setText(stringId);
	}

	/**
	 * Appends an image-style button to the end of the left container, and its position among the
	 * current children becomes its index for the other methods.
	 */
	public void setLeftButton(String title, int backgroundId,
							  OnClickListener listener) {
		TitleButton mItem = generateItem(title, backgroundId, listener);
		LinearLayout.LayoutParams openLayoutParams = getLinearLayoutLayoutParams();
		mLeftContainer.addView(mItem, openLayoutParams);
	}

	/**
	 * tag is a child index, not a view tag; only 0 to count-1 act, e.g. with 2 buttons, 2 is just
	 * logged.
	 */
	public void hiddenLeftButton(int tag) {
		int count = mLeftContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mLeftContainer.getChildAt(tag).setVisibility(View.GONE);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	public void showLeftButton(int tag) {
		int count = mLeftContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mLeftContainer.getChildAt(tag).setVisibility(View.VISIBLE);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	/**
	 * Removing shifts later buttons down, e.g. after removing 0 from [A, B], B is at index 0.
	 */
	public void removeLeftButton(int tag) {
		int count = mLeftContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mLeftContainer.removeViewAt(tag);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	public void setRightButton(String title, int backgroundId,
							   OnClickListener listener) {
		TitleButton mItem = generateItem(title, backgroundId, listener);
		mRightContainer.addView(mItem, getLinearLayoutLayoutParams());
	}

	/**
	 * Adds a text button sized to its content that uses the button size and color, whereas image
	 * buttons use the title's.
	 */
	public void setLeftButton(String text, OnClickListener listener) {
		TextView mItem = generateItem(text, listener);
		mLeftContainer.addView(mItem, getTextLinearLayoutLayoutParams());
	}

	public void setRightButton(String text, OnClickListener listener) {
		TextView mItem = generateItem(text, listener);
		mRightContainer.addView(mItem, getTextLinearLayoutLayoutParams());
	}

	public void hiddenRightButton(int tag) {
		int count = mRightContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mRightContainer.getChildAt(tag).setVisibility(View.GONE);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	/**
	 * Returns null for an out-of-range index, so callers must check before use.
	 */
	public View getRightButton(int tag) {
		View view = null;
		int count = mRightContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			view = mRightContainer.getChildAt(tag);
		} else {
			LogUtils.logDebug("index out of container;");
		}
		return view;
	}

	public View getLeftButton(int tag) {
		View view = null;
		int count = mLeftContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			view = mLeftContainer.getChildAt(tag);
		} else {
			LogUtils.logDebug("index out of container;");
		}
		return view;
	}

	public void showRightButton(int tag) {
		int count = mRightContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mRightContainer.getChildAt(tag).setVisibility(View.VISIBLE);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	public void removeRightButton(int tag) {
		int count = mRightContainer.getChildCount();
		if (tag >= 0 && tag < count) {
			mRightContainer.removeViewAt(tag);
		} else {
			LogUtils.logDebug("index out of container;");
		}
	}

	/**
	 * Both sides go through the same dpToPx(25) call, so image buttons are square, and the margins
	 * are horizontal only.
	 */
	private LinearLayout.LayoutParams getLinearLayoutLayoutParams() {
		LinearLayout.LayoutParams openLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dpToPx(25.0F), DisplayUtils.dpToPx(25.0F));

		openLayoutParams.setMargins(DisplayUtils.dpToPx(10.0F), 0,
				DisplayUtils.dpToPx(10.0F), 0);
		return openLayoutParams;
	}

	/**
	 * Text buttons wrap their content but share the same horizontal margins as image buttons.
	 */
	private LinearLayout.LayoutParams getTextLinearLayoutLayoutParams() {
		LinearLayout.LayoutParams openLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		openLayoutParams.setMargins(DisplayUtils.dpToPx(10.0F), 0,
				DisplayUtils.dpToPx(10.0F), 0);
		return openLayoutParams;
	}

	/**
	 * Text buttons use the button size attribute, with the button color on a white
	 * background.
	 */
	private TextView generateItem(String text, OnClickListener listener) {
		TextView textview = new TextView(mContext);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		textview.setText(text);
		textview.setTextColor(buttonTextColor);
		textview.setOnClickListener(listener);
		textview.setBackgroundColor(Color.WHITE);
		return textview;
	}

	/**
	 * Image-style buttons take the title's size and color rather than the button attributes.
	 */
	private TitleButton generateItem(String title, int backgroundId,
									OnClickListener listener) {
		TitleButton bt = new TitleButton(mContext);
		bt.setEllipsize(TextUtils.TruncateAt.END);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		bt.setText(title);
		bt.setTextColor(fontColor);

		// Without a listener the button closes the hosting activity
		if (listener == null) {
			// The cast needs mContext to be an Activity; with any other context the click throws
			// ClassCastException.
			listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			};
		}
		bt.setOnClickListener(listener);

		// -1 means no drawable, e.g. setLeftButton("Back", -1, null) gives a transparent button
		// that finishes the activity.
		if (backgroundId != -1) {
			bt.setBackgroundResource(backgroundId);
		} else {
			bt.setBackgroundColor(Color.TRANSPARENT);
		}
		return bt;
	}

	@SuppressLint("AppCompatCustomView")
	private class TitleButton extends Button {
		private boolean highlighted = false;
		private Paint paint = new Paint();

		public TitleButton(Context context) {
			super(context);
		}

		/**
		 * When highlighted, a full-size gray rectangle is painted first, so it lies beneath
		 * whatever super.draw paints.
		 */
		@Override
		public void draw(Canvas canvas) {
			if (highlighted) {
				paint.setColor(0xFF999999);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}
			super.draw(canvas);
		}

	}
}
