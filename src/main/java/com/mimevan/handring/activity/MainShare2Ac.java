/*
 * Composes a photo with a decorative frame and a level caption, then shares or saves the composed
 * view. initData loads the photo from the "uri" extra, fills the caption texts and binds ten frame
 * thumbnails to a horizontal list; tapping a thumbnail overlays the matching frame on the photo
 * and moves the check mark tracked in selectedViews. Tapping the photo fades the list and the back
 * and share buttons out or back in. The share button opens a OnekeyShare dialog over shareFrame,
 * with an extra button that saves shareFrame as a JPEG, and records the share through getData;
 * both the back icon and the system back key ask for confirmation before finishing.
 */
package com.mimevan.handring.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mob.tools.utils.BitmapHelper;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class MainShare2Ac extends BaseAc implements View.OnClickListener{
		
		// ====== 自定义 ======
		ImageView backView;
		ImageView okView;
		LinearLayout listLayout;
		LinearLayout txtLayout;
		FrameLayout shareFrame;
		ImageView phoneView;
		ImageView huabuView;
	    HListView frameListView;
	    PhotoFrameAdapter frameAdapter;
	    AlertView alertView;
	    TextView levelView;
	    TextView cklView;
	    Context context;
	    
	    /**
	     * Request code for the share record sent through getData; responses with it reach
	     * onSuccessResultHttpData and onResponsFailed, which only defer to BaseAc.
	     */
	    final int requestCode = 100;
	    final int shareRequestCode = 100;
	    /**
	     * Thumbnail drawables for the list. Index i here must match index i in frameIds, because a
	     * tap at position i shows frameIds.get(i). Both lists hold ten entries.
	     */
	    ArrayList<Integer> frameThumbIds = new ArrayList<Integer>();
	    ArrayList<Integer> frameIds = new ArrayList<Integer>();
	    /**
	     * Check-mark views keyed by list position. A tap hides every stored view before it stores
	     * and shows the tapped one.
	     */
	    TreeMap<Integer, View> selectedViews = new TreeMap<Integer, View>();
	    /**
	     * True while the list and the back and share buttons are faded in; each photo tap flips it
	     * and runs the matching fade.
	     */
	    boolean panelVisible = true;
	    /**
	     * Lets getView auto-select the first frame once, the first time position 0 is built.
	     */
	    boolean firstItemPending = true;
		
		@Override
		public void initTitleBar() {

		}

		@TargetApi(23) @Override
		public void initView() {
			getTintManager().setStatusBarTintEnabled(false);
			getTintManager().setNavigationBarTintEnabled(false);
			setStatusBarDarMode(false);
			
			setContentView(R.layout.ac_main_share2);
			
			phoneView = (ImageView) findViewById(R.id.iv_phone);
			huabuView = (ImageView) findViewById(R.id.iv_huabu);
			listLayout = (LinearLayout) findViewById(R.id.ll_listview);
			txtLayout = (LinearLayout) findViewById(R.id.ll_txt);
			frameListView = (HListView) findViewById(R.id.hListView1);
			huabuView = (ImageView) findViewById(R.id.iv_huabu);
			backView = (ImageView) findViewById(R.id.iv_back);
			okView = (ImageView) findViewById(R.id.iv_ok);
			shareFrame = (FrameLayout) findViewById(R.id.fl_share);
			levelView = (TextView) findViewById(R.id.tv_level);
			cklView = (TextView) findViewById(R.id.tv_ckl);
			// The caption font is loaded from the app's assets; createFromAsset throws if
			// chakala.ttf is not there.
			Typeface mTypeface = Typeface.createFromAsset(getAssets(), "chakala.ttf"); 
			cklView.setTypeface(mTypeface);
			context = this;
			
		}

		@Override
		public void initData() {
			Bitmap bm = null;
			try {
				// The photo comes from the "uri" extra. If reading it fails, the error message is
				// logged and the photo view stays empty, while the caption and list setup below
				// still run.
				bm = MediaStore.Images.Media.getBitmap(getContentResolver(),
						(Uri) getIntent().getExtras().getParcelable("uri")); 
				phoneView.setImageBitmap(bm);
			} catch (Exception e) {
				LogUtils.logError(e.getMessage());
			}
			
			// 等级
			levelView.setText(getIntent().getExtras().getString("name"));
			cklView.setText(getIntent().getExtras().getString("ckl"));
			
			// 花边列表初始化
			// 缩略图
			frameThumbIds.add(R.drawable.photoframe01);
			frameThumbIds.add(R.drawable.photoframe02);
			frameThumbIds.add(R.drawable.photoframe03);
			frameThumbIds.add(R.drawable.photoframe04);
			frameThumbIds.add(R.drawable.photoframe05);
			frameThumbIds.add(R.drawable.photoframe06);
			frameThumbIds.add(R.drawable.photoframe07s);
			frameThumbIds.add(R.drawable.photoframe08s);
			frameThumbIds.add(R.drawable.photoframe09s);
			frameThumbIds.add(R.drawable.photoframe10s);
			// 花框ID
			frameIds.add(R.drawable.photoframe011);
			frameIds.add(R.drawable.photoframe021);
			frameIds.add(R.drawable.photoframe031);
			frameIds.add(R.drawable.photoframe041);
			frameIds.add(R.drawable.photoframe051);
			frameIds.add(R.drawable.photoframe061);
			frameIds.add(R.drawable.photoframe07);
			frameIds.add(R.drawable.photoframe08);
			frameIds.add(R.drawable.photoframe09);
			frameIds.add(R.drawable.photoframe10);
			// 适配器
			frameAdapter = new PhotoFrameAdapter(context, R.layout.item_main_share2, 
					frameThumbIds);
			// Setting the adapter makes the list build its items, and getView then simulates a tap
			// on item 0 so the first frame is overlaid without user input.
			frameListView.setAdapter(frameAdapter);
		}

		@Override
		public void initEvent() {
			// 花边列表点击事件
			frameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Example: a tap at position 3 shows the caption block, hides earlier marks,
				// stores and shows this item's iv_2, and sets huabuView's background to
				// frameIds.get(3), photoframe041.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 描述文件是否显示
					txtLayout.setVisibility(View.VISIBLE);
					// 隐藏当前的选中项（@勾隐藏）
					Iterator iter = selectedViews.keySet().iterator();  
					while (iter.hasNext()) {  
						int key = (Integer) iter.next();  
						selectedViews.get(key).setVisibility(View.GONE);
					}  
					// 重新设置选中项记录
					selectedViews.put(position, view.findViewById(R.id.iv_2));
					// 设置选中项显示@
					view.findViewById(R.id.iv_2).setVisibility(View.VISIBLE);
					// 设置花边
					huabuView.setBackgroundResource(frameIds.get(position));
				}
				
			});
			
			// 照片点击事件
			phoneView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each branch fades listLayout, backView and okView over 500 ms with an
					// accelerating curve; only alpha changes, so the views keep their place in the
					// layout.
					if (panelVisible) {
						panelVisible = false;
						ObjectAnimator o =
								ObjectAnimator.ofFloat(listLayout, "alpha", new float[] { 1.f, .0f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
						o = ObjectAnimator.ofFloat(backView, "alpha", new float[] { 1.f, .0f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
						o = ObjectAnimator.ofFloat(okView, "alpha", new float[] { 1.f, .0f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
					} else {
						panelVisible = true;
						ObjectAnimator o =
								ObjectAnimator.ofFloat(listLayout, "alpha", new float[] { 0.f, 1.f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
						o = ObjectAnimator.ofFloat(backView, "alpha", new float[] { 0.f, 1.f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
						o = ObjectAnimator.ofFloat(okView, "alpha", new float[] { 0.f, 1.f });
						o.setDuration(500);
						o.setInterpolator(new AccelerateInterpolator(2));
						o.start();
					}
				}
			});
			
			// 返回按钮click
			backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 取消设置提示框
			        alertView = new AlertView(getString(R.string.info), getString(R.string.cancle_share), 
			        		getString(R.string.cancle), new String[]{getString(R.string.confirm)}, 
			        		null, context, AlertView.Style.Alert, new OnItemClickListener() {
			        	
						@Override
						public void onItemClick(Object o, int position) {
							// Position 0 finishes the activity; any other position only dismisses
							// the dialog and leaves the composition in place.
							if (position == 0) {
								finish();
							} else {
								alertView.dismiss();
							}
						}
			        }).setCancelable(true);
			        alertView.show();
				}
			});
			
			// 分享按钮click
			okView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Classic theme in dialog mode, with SSO disabled during authorization; the
					// content to share is the shareFrame view, so whatever is composed inside it
					// goes out together.
					OnekeyShare oks = new OnekeyShare();
				    oks.setTheme(OnekeyShareTheme.CLASSIC);
					oks.setDialogMode();
					oks.disableSSOWhenAuthorize();
					oks.setViewToShare(shareFrame);
					// 自定义的按钮（保存到本地）
					Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.album);
					oks.setCustomerLogo(bt, "保存本地", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								// The capture uses shareFrame's current width and height, so it
								// reflects the frame and caption shown when the button is tapped;
								// any Throwable from capturing or saving is only printed.
								Bitmap b = BitmapHelper.captureView(shareFrame,shareFrame.getWidth(), shareFrame.getHeight()); // 截屏
								if (saveBitmap(context, b)) {
									toaster.showSuccessToast("保存成功");
								} else {
									toaster.showWarningToast("保存失败");
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
					});
					// 记录分享
					oks.show(context);
					// The share is recorded as soon as the dialog is shown, with an empty
					// parameter map, whether or not the user completes a share.
					getData("记录分享", new TreeMap<String, String>(), requestCode, false);
				}
				
			});
			
		}

		/**
		 * 保存图片
		 */
		public boolean saveBitmap(Context context, Bitmap bm) {
		    // Images go to a handring folder at the root of external storage; mkdir creates only
		    // that last level.
		    String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath()
		            + File.separator+"handring";
		    File appDir = new File(sdCardDir);
		    if(!appDir.exists()){
		        appDir.mkdir();
		    }
		    String fileName = System.currentTimeMillis()+".jpg";
		    File file = new File(appDir, fileName);
		    boolean isSuccess = false;
		    try {
		        FileOutputStream fos = new FileOutputStream(file);
		        // isSuccess takes compress's return value at JPEG quality 100, and the file name
		        // is the current time in milliseconds plus .jpg. If opening the file throws,
		        // isSuccess stays false; an IOException after compress is printed and the compress
		        // result is still returned.
		        isSuccess = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        fos.flush();
		        fos.close();
		        // The media scanner broadcast for the new file's URI lets gallery apps list the
		        // saved image.
		        Uri uri = Uri.fromFile(file);
		        //发送广播，通知刷新图库的显示
		        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		    if(isSuccess)
		        return true;
		    return false;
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
		
		/**
		 * 手机自带返回键拦截
		 */
		@Override
		public void onBackPressed() {
			// 取消设置提示框
	        alertView = new AlertView(getString(R.string.info), getString(R.string.cancle_share), 
	        		getString(R.string.cancle), new String[]{getString(R.string.confirm)}, null, context,
	        		AlertView.Style.Alert, new OnItemClickListener() {
	        	
				@Override
				public void onItemClick(Object o, int position) {
					// The system back key shows the same confirmation as the back icon instead of
					// leaving at once: position 0 finishes, anything else dismisses.
					if (position == 0) {
						finish();
					} else {
						alertView.dismiss();
					}
				}
	        }).setCancelable(true);
	        alertView.show();
		}
		
		/**
		* <p>Description: 花边列表</p>
		*/
		class PhotoFrameAdapter extends ArrayAdapter<Integer> {

			LayoutInflater inflater;
			int layoutId;
			List<Integer> items;
			
			/**
			 * items is the same list as frameThumbIds, so each item is a thumbnail drawable id.
			 */
			public PhotoFrameAdapter(Context context, int layoutId, List<Integer> items) {
				super(context, layoutId, items);
				inflater = LayoutInflater.from(context);
				this.layoutId = layoutId;
				this.items = items;
			}
			
			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public long getItemId(int position) {
				// Item ids are the drawable ids themselves, since Integer.hashCode returns the int
				// value.
				return getItem(position).hashCode();
			}

			@Override
			public int getViewTypeCount() {
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				return position%3;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// A new item view is inflated on every call and convertView is ignored, so the
				// selected state is carried over below by clicking the fresh view again rather
				// than being kept in the view.
				View item = inflater.inflate(layoutId, parent, false);
				ImageView iv =  (ImageView) item.findViewById(R.id.iv_1);
				ImageView iv2 = (ImageView) item.findViewById(R.id.iv_2);
				iv.setBackgroundResource(getItem(position));
				// 默认选中第一个
				if (position == 0 && firstItemPending) {
					// Cleared before performItemClick so that this simulated tap, which runs
					// onItemClick, happens only once for the life of the activity.
					firstItemPending = false;
					frameListView.performItemClick(item, 0, 0);
				}
				// 保留选中状态
				if (selectedViews.get(position) != null 
						&& selectedViews.get(position).getVisibility() == View.VISIBLE) {
					// If the stored mark for this position is visible, tapping the fresh view
					// again moves the record and the visible mark onto it and reapplies the same
					// frame.
					frameListView.performItemClick(item, position, 0);
				}
				return item;
			}
			
		}
		
	}
