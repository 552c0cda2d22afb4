/*
 * Downloads the APK named by the "url" extra to update.apk in the app's external files directory
 * on a worker thread, posting percent progress to the main thread. When the download ends, the
 * main thread dismisses the dialog, installs the file if the download succeeded and stops the
 * service. progressDialog is static and replaced on every start command.
 */
package org.cocos2dx.lua;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载新版本apk，下载时显示进度，下载完交给安装
public class UpdateService extends Service {
    public static CustomProgressDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        // Created and shown on the calling thread before the worker starts, so showProgress and
        // finish find it.
        progressDialog = new CustomProgressDialog(AppActivity.instance);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, int startId) {
        File apk = new File(getExternalFilesDir(null), "update.apk");
        // Stays null unless the whole body was written, and finish then skips the install.
        String path = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed: HTTP " + connection.getResponseCode());
            }
            // Is -1 when the server sends no length; percent then stays at shown and no progress
            // is posted.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                int shown = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // For example, 4,096,000 of 8,192,000 bytes gives 50. Only changed values are
                    // posted, so there are at most about 101 posts.
                    int percent = length > 0 ? (int) (done * 100 / length) : shown;
                    if (percent != shown) {
                        shown = percent;
                        showProgress(percent);
                    }
                }
            }
            path = apk.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after success or failure, so the dialog is dismissed in both cases.
        finish(path, startId);
    }

    private void showProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(percent);
            }
        });
    }

    private void finish(final String path, final int startId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = null;
                if (path != null) {
                    AppActivity.installApk(path);
                }
                // stopSelf(startId) stops the service only if no later start command arrived.
                stopSelf(startId);
            }
        });
    }
}
