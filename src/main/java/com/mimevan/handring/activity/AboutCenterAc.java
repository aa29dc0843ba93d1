/*
 * Shows the about screen with feedback and contact entries, plus a hidden log export that fires
 * when the head image is tapped five times within three seconds. initEvent attaches listeners to
 * the views that initView looks up, so it must run after initView. The feedback entry passes on
 * the email extra this screen was started with. The head image listener keeps a sliding window of
 * tap times in clickTimestamps. applyLocale dumps the logcat buffer, keeps only this process's
 * lines, writes them to a dated file on external storage, clears the buffer and opens a chooser to
 * mail the file.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.SelectableRoundedImageView;
import com.mimevan.handring.R;
import com.mimevan.handring.view.BaseAc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutCenterAc extends BaseAc implements View.OnClickListener {
    // UI
    LinearLayout          feedbackLayout, contactLayout;
    // 上下文
    Context               context;
    // 请求码
    final int             requestCode = 100;
    // 其他
    SelectableRoundedImageView headImage;
    /**
     * Holds the uptime of the last five head-image taps, oldest at index 0. All five start at
     * zero, so the window check cannot pass until five real taps are stored, unless the device has
     * been up for less than three seconds.
     */
    long clickTimestamps[] = new long[5];

    /**
     * 初始化标题栏
     */
    @Override
    public void initTitleBar() {
        setBackButton();
    }

    /**
     * 创建视图
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_about_center);
        // 意见反馈
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feed_back);
        // 联系我们
        contactLayout = (LinearLayout) findViewById(R.id.ll_contant);
        headImage = (SelectableRoundedImageView) findViewById(R.id.headimage);
        context = this;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        // 意见反馈
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // getExtras() must be non-null, so this screen has to be started with extras. The
                // email string, even when absent, is handed on, and AboutFeedbackAc.initData puts
                // it into its email field.
                bundle.putString("email", getIntent().getExtras().getString("email"));
                forward(AboutFeedbackAc.class, bundle);
            }
        });
        // 联系我们
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(AboutContactAc.class);
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实现连续点击
                //src 拷贝的源数组
                //srcPos 从源数组的那个位置开始拷贝.
                //dst 目标数组
                //dstPos 从目标数组的那个位置开始写数据
                //length 拷贝的元素的个数
                System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于3000毫秒，即连续5次点击
                clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();

                // Worked example: taps at uptime 10000, 10600, 11200, 11800 and 12400 leave the
                // array as those five values, and 10000 >= 12400 - 3000 = 9400 passes. A sixth
                // quick tap at 12900 shifts the window to start at 10600, which is >= 9900, so the
                // export fires again on every further fast tap.
                if (clickTimestamps[0] >= (SystemClock.uptimeMillis() - 3000)) {
                    //这里是连续5次点击的触发条件
                    toaster.showCustomToast("彩蛋！！！");
                    // Runs synchronously inside the click handler on the UI thread, so the screen
                    // waits until the dump, the file write and the clear have finished.
                    applyLocale();
                }
            }
        });
    }

    public void applyLocale() {

        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
        String dateString = formatter.format(currentTime);
        // The file name is the day formatted as yyyy-MM-dd with appLog.log appended directly and
        // no separator, so every export on the same day replaces the same file.
        dateString = dateString + "appLog.log";
        File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录

        File saveFile = new File(sdCardDir, dateString);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // Taken before reading so that each dumped line can be matched against this process id.
        final int myPid = android.os.Process.myPid();
        try {
            // -d dumps the current buffer and exits, which lets the read loop below end. -v
            // threadtime gives the layout whose third field the filter reads. *:* keeps every tag
            // at every level.
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;
            // 只保留本进程的日志
            while ((line = bufferedReader.readLine()) != null) {
                if (line != null) {
                    // The PID is the third field of a threadtime line.
                    String[] fields = line.trim().split("\\s+");
                    // The PID is compared as a string. For example, with pid 4321 a line whose
                    // third field is 4321 is kept, while other processes' lines are dropped, as
                    // are header lines such as "--------- beginning of main", whose third field is
                    // "of".
                    if (fields.length > 2 && fields[2].equals(String.valueOf(myPid))) {
                        log.append(line);
                        log.append("\n");
                    }
                }
            }
            bufferedReader.close();
            process.destroy();
            // The file is created only after the whole dump has been filtered in memory, so a read
            // failure leaves no file behind.
            FileWriter writer = new FileWriter(saveFile);
            writer.write(log.toString());
            writer.close();
        } catch (IOException e) {
            // On an I/O failure a toast is shown, and the buffer is kept and no mail opens.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Reached only after a successful save. If this clear fails, only a toast is shown and
            // the mail chooser still opens.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("vnd.android.cursor.dir/email");
        String emailReceiver = "applog@mail.example";
        String[] reciver = new String[]{emailReceiver};
        mail.putExtra(Intent.EXTRA_EMAIL, reciver);
        // The authority is the package name plus .fileprovider. getUriForFile throws
        // IllegalArgumentException unless a FileProvider with that authority is declared and
        // exposes the directory that holds saveFile.
        mail.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", saveFile));
        // Lets whichever app is picked in the chooser read the content URI of the attached log.
        mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mail.putExtra(Intent.EXTRA_SUBJECT, "log");
        startActivity(Intent.createChooser(mail, "hand log..."));
    }


    /**
     * 普通事件监听
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 成功获取到数据
     */
    @Override
    public void onSuccessResultHttpData(int flag, Object object) {
        // Only delegates to the base class, since this screen issues no getData requests of its
        // own.
        super.onSuccessResultHttpData(flag, object);

    }

    /**
     * 处理没有成功获取到数据
     */
    @Override
    public void onResponsFailed(int flag, HttpErrorInfo errorInfo) {
        super.onResponsFailed(flag, errorInfo);
    }

    /**
     * 处理onActivityResult返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 结束该界面
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 界面继续
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 界面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
