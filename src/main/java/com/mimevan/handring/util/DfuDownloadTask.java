/*
 * Runs ProgressDownloadTask.download off the main thread with no progress reporting and reports
 * the outcome back through a Handler message.
 */
package com.mimevan.handring.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;

/**
 * Downloads a firmware file into the app's files, then sends its handler 1 with the file's path,
 * or 0 when the download failed.
 */
public class DfuDownloadTask extends AsyncTask<Void, Void, String> {
    private final File file;
    private final String url;
    private final Handler handler;

    public DfuDownloadTask(Context context, String url, String fileName, Handler handler) {
        // The path is fixed at construction under the app's private files directory; a file
        // already there with the same name is overwritten.
        this.file = new File(context.getFilesDir(), fileName);
        this.url = url;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            ProgressDownloadTask.download(url, file, null);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Removes the partial file, so a failed download leaves nothing behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the main thread; what messages 0 and 1 lead to is up to the handler's owner.
        handler.sendMessage(path == null ? handler.obtainMessage(0) : handler.obtainMessage(1, path));
    }
}
