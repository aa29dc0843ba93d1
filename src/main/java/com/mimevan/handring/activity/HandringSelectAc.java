/*
 * Lists band styles fetched from the server, and each row shows whether its skin resource is
 * already downloaded; the adapter gets the Realm instance for that check. Tapping a row opens a
 * dialog: downloaded rows offer to delete the file and its Realm record, and other rows offer a
 * download. A download first passes a storage-permission check, then runs ProgressDownloadTask
 * against that row's progress views, and the task reports back through downloadHandler. On success
 * the file path is stored in Realm and the screen forwards to LoginFirstAc. Pull-down refresh
 * requests the list, and this refresh is also triggered 800 ms after start. exitEnabled decides
 * whether the back key and the return button may leave the screen.
 */
package com.mimevan.handring.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.androidbase.base.util.FileUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.handring.R;
import com.mimevan.handring.adapter.HandringSelectAdapter;
import com.mimevan.handring.bizEnum.HandringTypeEnum;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.entity.HandringSelectList;
import com.mimevan.handring.util.ProgressDownloadTask;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

/**
 * 手环的风格选择选择
 * 有切入手环首页&&没有
 */
public class HandringSelectAc extends BaseAc {

    private Context context;
    private ListView listView;
    private HandringSelectAdapter adapter;
    /**
     * Replaced by every list reply. Row positions and pendingIndex index into it, so it must be
     * loaded before any row is tapped.
     */
    private List<HandringSelectDto> dtoList;
    private HandringSelectDto selectedDto;
    private PullToRefreshScrollView refreshView;
    /**
     * Opened in initView and closed in onDestroy. The adapter and the delete and save steps all
     * share this one instance.
     */
    private Realm realm;
    /**
     * statusView, iconView and leftLayout belong to the row being downloaded. They are kept so
     * that onDownloadComplete and onDownloadFailed can update that row once the asynchronous task
     * reports back.
     */
    TextView statusView;
    ImageView iconView;
    LinearLayout leftLayout;
    AlertView alertView;
    final int requestCodeList = 100;
    boolean exitEnabled = true;
    /**
     * pendingIndex and itemView hold the row chosen in the download dialog across the permission
     * request, because startDownload may run later from onRequestPermissionsResult.
     */
    int pendingIndex;
    View itemView;

    @Override
    public void initTitleBar() {
        setRightButtonRes(R.drawable.naruto_return, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return button leads to LoginFirstAc and closes this screen.
                backforward(LoginFirstAc.class);
                finish();
            }
        });
        // Without a hand_flag extra, the return button is hidden and the back key is disabled, so
        // the screen can only be left by completing a download.
        if (getIntent().getExtras() == null|| getIntent().getExtras().getString("hand_flag") == null){
            titleView.hiddenRightButton(0);
            exitEnabled = false;
        }
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_hand_ring_select);
        listView = (ListView)findViewById(R.id.lv_handring);
        refreshView = (PullToRefreshScrollView)findViewById(R.id.sv_parent);
        //禁用上拉加载
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        context = this;
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void initData() {
        //手动刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setRefreshing fires onPullDownToRefresh, which sends the list request, so the
                // list loads without any user gesture.
                refreshView.setRefreshing();
            }
        },800);
    }

    @Override
    public void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                selectedDto = dtoList.get(position);
                //弹出选择框（下载or删除)
                //没有显示已下载--》去下载
                String strFileName = HandringTypeEnum.getEnumByCode(selectedDto.getType()).getName();
                statusView = (TextView) view.findViewById(R.id.tv_resource);
                // The branch is chosen by the row's status text, which the adapter and
                // onDownloadComplete set, rather than by asking Realm.
                if (statusView.getText().equals(getString(R.string.resourcedowned))){
                    alertView = new AlertView(getString(R.string.info),
                            getString(getResources().getIdentifier("resourcedown_delete_"+ strFileName,
                                    "string",context.getPackageName())), getString(R.string.cancle), new String[]{getString(R.string.delete)}, null
                            , context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position1) {
                            // position1 is the button index in the dialog, where 0 is the only
                            // action button; position is still the tapped row.
                            if (position1 == 0){
                                showProgressDialog("删除中...");
                                // The record is found by the type of the tapped row; the file path
                                // stored on it is deleted first, then the record itself.
                                HandringSelectDto dto = realm.where(
                                    HandringSelectDto.class).equalTo("type",
                                    dtoList.get(position).getType() ).findFirst();
                                String strPath = dto.getFilePath();
                                //delete file
                                File skinFile = new File(strPath);
                                FileUtils.deleteFile(skinFile);
                                //delete realm
                                if (!realm.isInTransaction())realm.beginTransaction();
                                dto.deleteFromRealm();
                                realm.commitTransaction();
                                //refresh the view
                                adapter.notifyDataSetChanged();
                                //重置ReturnBtn
                                titleView.hiddenRightButton(0);
                                exitEnabled = false;
                                dismissProgressDialog();
                                alertView.dismiss();
                            } else {
                                alertView.dismiss();
                            }
                        }
                    });
                    alertView.setCancelable(true);
                    alertView.show();
                } else {
                    alertView = new AlertView(getString(R.string.info),
                            getString(getResources().getIdentifier("resourcedown_"+ strFileName, "string",context.getPackageName())), getString(R.string.cancle), new String[]{getString(R.string.down)}, null
                            , context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position1) {
                            if (position1 == 0){
                                // The row is stored instead of being passed along, because
                                // applyLocale may end in a permission request that finishes later.
                                pendingIndex = position;
                                itemView = view;
                                applyLocale();
                                alertView.dismiss();
                            }else {
                                alertView.dismiss();
                            }
                        }
                    });
                    alertView.setCancelable(true);
                    alertView.show();
                }
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                TreeMap<String, Object> rdata = new TreeMap<>();
                getData("得到手环类型", rdata, requestCodeList);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    /**
     * 6.0 运行时的操作：检查读写权限后开始下载
     */
    private void applyLocale(){
        // Below Android 6.0 storage access is granted at install time, so the download starts
        // straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0 以上需要动态权限
            //读写权限
            int writePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermissions(1880);
            } else{
                startDownload();
            }
        }else{
            startDownload();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions(int requestCode){
        this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results follow the order of the request array, so index 0 is read and index 1 is write.
        // An empty array, as when the request is cancelled, counts as denied for both. requestCode
        // is not checked.
        boolean readStoragePermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED; //读权限
        boolean writeStoragePermission = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED; //写权限

        //读权限
        if (!readStoragePermission) {
            AlertView alertView = new AlertView(getString(R.string.permisson), getString(R.string.permissoninfo), null, new String[]{getString(R.string.confirm1)}
                    , null, this, AlertView.Style.Alert, null);
            alertView.show();
        } else {
            // The download starts as soon as read is granted; a denied write permission below only
            // shows a notice.
            startDownload();
        }
        //写权限
        if (!writeStoragePermission) {
            AlertView alertView = new AlertView(getString(R.string.permisson), getString(R.string.permissoninfoWrite), null, new String[]{getString(R.string.confirm1)}
                    , null, this, AlertView.Style.Alert, null);
            alertView.show();
        }
    }

    private void startDownload(){
        showProgressDialog("下载中...");
        selectedDto = dtoList.get(pendingIndex);
        // For a type whose enum name is N, the saved file is N.skin.
        String strFileName = HandringTypeEnum.getEnumByCode(selectedDto.getType()).getName() + ".skin";
        //保存选择的手环类型
        PreferenceUtil.putString("handRingType",String.valueOf(selectedDto.getType()));
        String zipUrl = selectedDto.getAndroidResourceUrl();
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_skin);
        TextView progressText =(TextView) itemView.findViewById(R.id.pb_text);
        progressBar.setBackgroundColor(Color.parseColor("#C8C7CC"));
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#4A90E2"), PorterDuff.Mode.SRC_IN);
        statusView = (TextView) itemView.findViewById(R.id.tv_resource);
        statusView.setText(getString(R.string.resourcedowning));
        iconView = (ImageView) itemView.findViewById(R.id.iv_resouce);
        leftLayout = (LinearLayout) itemView.findViewById(R.id.ll_left);
        // The task draws progress into this row's bar and text, then posts to downloadHandler with
        // what 1 and the file path on success, or what 0 on failure.
        ProgressDownloadTask downloadTask = new ProgressDownloadTask(context, progressBar, progressText, zipUrl, strFileName, downloadHandler);
        downloadTask.execute();
    }

    /*
*   1. 下载成功
*   0. 下载失败
*/
    Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String pathStr = (String)msg.obj;
                    onDownloadComplete(pathStr);
                    break;
                }
                case 0:
                {
                    onDownloadFailed();
                    break;
                }
            }
        }
    };

    /**
     * Runs on the main thread and changes only the row saved by startDownload, switching it to the
     * downloaded look.
     */
    private void onDownloadComplete(String strPath) {

        //更换Listview该对象
        statusView.setText(getString(R.string.resourcedowned));
        iconView.setBackgroundResource(R.drawable.hand_delete);
        leftLayout.setBackgroundResource(R.drawable.hand_down);
        toaster.showSuccessToast(getString(R.string.resoure_end));
        //写入数据库
        selectedDto.setFilePath(strPath);
        if(!realm.isInTransaction())realm.beginTransaction();
        realm.copyToRealm(selectedDto);
        realm.commitTransaction();
        dismissProgressDialog();
        // A successful download always leaves this screen for LoginFirstAc.
        forward(LoginFirstAc.class);
    }

    private void onDownloadFailed() {
        dismissProgressDialog();
        statusView.setText("");
        toaster.showWarningToast(getString(R.string.resoure_end_fail));
    }

    @Override
    public void onSuccessResultHttpData(int actionId, Object responseObj) {
        super.onSuccessResultHttpData(actionId, responseObj);
        if(requestCodeList == actionId && responseObj != null){
            HandringSelectList siteDtoList = (HandringSelectList)responseObj;
            dtoList = siteDtoList.getList();
            //适配器的使用
            if(adapter == null) {
                adapter = new HandringSelectAdapter(context, dtoList, realm);
            }else {
                adapter.restore(dtoList);
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onErrorResultHttpData(int actionId, HttpErrorInfo httpErrorInfo) {
        super.onErrorResultHttpData(actionId, httpErrorInfo);
        //结束下拉刷新
        refreshView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in initView, which the adapter also uses.
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // When exitEnabled is false the back key is ignored.
        if (exitEnabled)
            finish();
    }
}
