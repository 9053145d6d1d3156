/*
 * Collects update details through its setters, then a() shows a dialog whose OK button downloads
 * the URL into the cache folder under fileName on a new thread. Progress and the final result are
 * posted to the main looper; a failure deletes the partial file and shows a toast, and a success
 * starts the package installer when installAfterDownload is set.
 */
package b.b.a.h;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the update library's download manager (the library is not served): a dialog asks to
 * update; on yes the APK is downloaded into the app's cache folder on a background thread and, when
 * the configuration says so, handed to the package installer.
 */
public class a_2 {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.azhon.appupdate.config.a_2 configuration = new com.azhon.appupdate.config.a_2();
    private String fileName;
    private String url;
    private String description;
    private String versionName;
    private int icon;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** the configuration */
    public void a(com.azhon.appupdate.config.a_2 configuration) {
        this.configuration = configuration;
    }

    /** the file name */
    public void b(String fileName) {
        this.fileName = fileName;
    }

    /** the download URL */
    public void c(String url) {
        this.url = url;
    }

    /** the description */
    public void a(String description) {
        this.description = description;
    }

    /** the version name */
    public void d(String versionName) {
        this.versionName = versionName;
    }

    /** the version code: the caller has compared it with the app's own already */
    public void a(int versionCode) {
    }

    /** the icon */
    public void b(int icon) {
        this.icon = icon;
    }

    /** asks, and on yes downloads */
    public void a() {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(versionName)
                .setMessage(description)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> download())
                .show();
    }

    private void download() {
        ProgressDialog bar = configuration.dialogProgress ? new ProgressDialog(context) : null;
        if (bar != null) {
            bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            bar.setTitle(versionName);
            bar.setCancelable(false);
            bar.show();
        }
        File apk = new File(context.getCacheDir(), fileName);
        new Thread(() -> {
            IOException failure = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setUseCaches(configuration.useHttpCache);
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        if (bar != null) {
                            mainHandler.post(() -> bar.setProgress(percent));
                        }
                    }
                }
            } catch (IOException e) {
                failure = e;
                apk.delete();
            }
            IOException error = failure;
            mainHandler.post(() -> {
                if (bar != null) {
                    bar.dismiss();
                }
                if (error != null) {
                    Toast.makeText(context, "下载失败：" + error.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (configuration.installAfterDownload) {
                    install(apk);
                }
            });
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
