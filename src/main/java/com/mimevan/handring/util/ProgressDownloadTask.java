/*
 * Downloads over HttpURLConnection on a background thread. doInBackground prepares the skin folder
 * and target file, then calls the shared static download, which streams the body and, when given a
 * task, publishes a percentage. AsyncTask delivers those values to onProgressUpdate and the final
 * path to onPostExecute, both on the main thread. DfuDownloadTask reuses download with a null
 * task.
 */
package com.mimevan.handring.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevan.handring.constant.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a skin into AppConstants.SKIN_PATH, showing the percent on a bar and a text, then
 * sends its handler 1 with the file's path, or 0 when the download failed.
 */
public class ProgressDownloadTask extends AsyncTask<Void, Integer, String> {
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final String url;
    private final String fileName;
    private final Handler handler;

    public ProgressDownloadTask(Context context, ProgressBar progressBar, TextView progressText, String url,
                                String fileName, Handler handler) {
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.url = url;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File dir = new File(AppConstants.SKIN_PATH);
        // The mkdirs result is ignored; if the folder cannot be made, opening the file fails and
        // the catch returns null.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            download(url, file, this);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Removes any partial file, so a failure leaves no truncated skin.
            file.delete();
            return null;
        }
    }

    /** Copies the URL into the file; the task, if any, hears the percent. */
    static void download(String url, File file, ProgressDownloadTask task) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // This is -1 when the server sends no length, which turns percentage reporting off.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[10240];
            long done = 0;
            // read returns -1 at end of stream, and the loop stops on anything not positive.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (task != null && total > 0) {
                    // done is a long so that done * 100 cannot overflow on files over about 21 MB;
                    // e.g. 5120 of 20480 bytes publishes 25.
                    task.publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            in.close();
        } finally {
            // Disconnects whether the copy finishes or throws.
            conn.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the single percent published at each step.
        progressBar.setProgress(values[0]);
        progressText.setText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the main thread: 1 carries the saved path and 0 has no payload.
        handler.sendMessage(path == null ? handler.obtainMessage(0) : handler.obtainMessage(1, path));
    }
}
