/*
 * Base activity that applies the stored theme, offers a loading overlay and a guest trial dialog,
 * and on each resume checks shared app state for a newer version, then downloads and installs it.
 * The download runs on a DownloadTask background thread in downloadFile, which reports progress
 * only by posting what-codes through sendWhat to progressHandler. That handler, on the activity's
 * thread, swaps the progress dialog, updates the percentage and launches the installer. Both
 * threads share contentLength, downloadedBytes and the downloading flag, and cancelling the dialog
 * clears that flag to stop the loop.
 */
package bravario.com.bravario.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.media.picker.UriUtils;
import app.state.AppState;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.ThemeUtil;
import app.util.VersionUtil;

import com.mivetia.R;

import bravario.com.bravario.mode.VerssionUpdataMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CommonActivity extends AppCompatActivity {

    /**
     * Failure code kept outside DownloadTask; its value 3 sits between the task's codes 0–2 and
     * 4–5, so each what value handled by progressHandler is distinct.
     */
    private static final int DOWNLOAD_FAILED_WHAT = 3;
    private TextView progressText;
    /**
     * Starting theme until onCreate resolves the stored one; onResume compares it with ThemeUtil's
     * current value to decide whether to restart.
     */
    public int theme = R.style.AppTheme_Blue;
    /**
     * Set by showLoading; removeLoadingView removes the overlay only while this is true.
     */
    protected boolean loadingShown = false;
    public View loadingView;
    private int progressPercent = 0;
    /**
     * Total size from the server, set by downloadFile before the read loop and read by
     * progressHandler as the percentage divisor.
     */
    int contentLength;
    /**
     * Running byte count written by the download thread after each chunk and read on the handler's
     * thread.
     */
    int downloadedBytes = 0;
    /**
     * Cleared when the user cancels the update dialog; the read loop checks it after each chunk,
     * and while it is false the rename and install step is skipped.
     */
    private boolean downloading = true;
    /**
     * Final path of the package file, built in checkUpdate from the advertised version and read by
     * installApk and the existing-file check.
     */
    private String apkPath = "";
    /**
     * Last URL segment; the download is written under this name before being renamed to apkPath.
     */
    String fileName;
    androidx.appcompat.app.AlertDialog updateDialog;

    /**
     * Receives the what-codes posted by sendWhat, so all dialog and toast work requested by the
     * download thread runs on the thread that created this handler.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(final Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case DownloadTask.DOWNLOAD_START_WHAT:
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        showUpdateDialog(DownloadTask.DOWNLOAD_START_WHAT);
                        break;
                    case DownloadTask.DOWNLOAD_UPDATE_WHAT:
                        // The long multiply keeps downloadedBytes * 100 from overflowing int above
                        // about 21 MB. Example: 512000 of 1024000 bytes gives 51200000 / 1024000 =
                        // 50, which is shown; 52 would not be, since only nonzero multiples of 5
                        // change the text.
                        progressPercent = (int) (downloadedBytes * 100L / contentLength);
                        if (progressPercent > 0 && progressPercent % 5 == 0) {
                            progressText.setText("正在下载    " + progressPercent + "%");
                        }
                        break;
                    case DownloadTask.DOWNLOAD_FINISHED_WHAT:
                        installApk();
                        break;
                    case DOWNLOAD_FAILED_WHAT:
                        // Dismisses the dialog that the earlier prepare message put up.
                        updateDialog.dismiss();
                        Toast.makeText(CommonActivity.this, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                        break;
                    case DownloadTask.DOWNLOAD_PREPARE_WHAT:
                        showUpdateDialog(DownloadTask.DOWNLOAD_PREPARE_WHAT);
                        break;
                    // Reached when the package file already exists: any progress dialog is closed
                    // and the user is asked before installing.
                    case DownloadTask.PROMPT_INSTALL_WHAT:
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        showInstallPrompt();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Hands apkPath to the system package installer. From Android N a file URI can't be passed to
     * another app, so a FileProvider content URI is used with a read grant; older versions get a
     * plain file URI.
     */
    private void installApk() {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(UriUtils.getFileProviderUri(this, apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Lets background code request UI work by posting a what-code to progressHandler.
     */
    private void sendWhat(int what) {
        Message message = new Message();
        message.what = what;
        progressHandler.sendMessage(message);
    }

    /**
     * Builds a new dialog on each call and replaces updateDialog. It is cancelable only when
     * updateMethod is "0", the optional update; forced updates can't be backed out of. A cancel
     * clears downloading so the read loop stops.
     */
    public void showUpdateDialog(int type) {
        updateDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.Dialog).create();
        updateDialog.show();
        if (AppState.updataMode.data.updateMethod.equals("0")) {
            updateDialog.setCancelable(true);
        } else {
            updateDialog.setCancelable(false);
        }
        Window window = updateDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.version_updata_dialog_layout);
        // The progress text view is re-fetched from each new dialog, so progress updates reach
        // only the latest one.
        progressText = (TextView) window.findViewById(R.id.progress);
        if (type == DownloadTask.DOWNLOAD_PREPARE_WHAT) {
            progressText.setText("正在准备下载...");
        } else if (type == DownloadTask.DOWNLOAD_START_WHAT) {
            progressText.setText("正在下载    5%");
        }
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloading = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh launch takes the stored theme; a recreated activity reads "theme" from the
        // bundle, falling back to the stored one.
        if (savedInstanceState == null) {
            this.theme = ThemeUtil.getTheme(this);
        } else {
            this.theme = savedInstanceState.getInt("theme", ThemeUtil.getTheme(this));
        }
        // The theme is set before super.onCreate so it applies to the views created there.
        setTheme(this.theme);
        super.onCreate(savedInstanceState);
        String oem = Build.BRAND;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The dark theme dims the whole window to half opacity.
        if (theme == R.style.AppTheme_Dark) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the stored theme no longer matches the one this instance was built with, the activity
        // recreates itself to pick it up.
        if (theme != ThemeUtil.getTheme(this)) {
            restartActivity();
        }
        // Records this as the current activity in shared state before the update check; the
        // isSyning guard in checkUpdate stops the prompt from reappearing on every resume.
        AppState.activity = this;
        checkUpdate();
    }

    public void showTrialDialog() {
        // Only guest sessions get the trial dialog, which dialogHandler builds for message 10000.
        if (AppState.guestMode) {
            dialogHandler.sendEmptyMessage(10000);
        }
    }

    public void removeLoadingView() {
        if (loadingShown) {
            ((ViewGroup) getWindow().findViewById(android.R.id.content)).removeView(loadingView);
        }
    }

    public float getDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    /**
     * Activity自身重启
     */
    protected void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    //提示用户安装
    public void showInstallPrompt() {
        // Confirming installs the file at apkPath; the second action is null, so the later button
        // only closes the dialog.
        DialogUtils.showTwoButtonDialog(this, "您已下载新版本，是否立即安装", "立即安装", "稍后安装", new Runnable() {
            @Override
            public void run() {
                installApk();
            }
        }, null);
    }

    public void showLoading() {
        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading_dialog, null);
        ImageView dialogImg = (ImageView) loadingView.findViewById(R.id.loading_dialog_img);
        ViewGroup decorView = ((ViewGroup) getWindow().findViewById(android.R.id.content));
//        此Click监听没有调用点击方法，为拦截点击事件，使Loading页不能点击
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        decorView.addView(loadingView);

        loadingShown = true;
        int loadingImageResId;
        // The loading image follows the current stored theme; Glide is bound to the application
        // context rather than to this activity.
        if (ThemeUtil.getTheme(this) == R.style.AppTheme_Dark) {
            loadingImageResId = R.drawable.loading_yejian;
        } else {
            loadingImageResId = R.drawable.loading_zhengchang;
        }
        com.bumptech.glide.Glide.with(CommonActivity.this.getApplicationContext()).load(loadingImageResId).into(dialogImg);
    }

    /**
     * Prompts only when an update record exists, no prompt is already marked by isSyning, and
     * compareVersions ranks maxVersion above the installed version. Update-now installs an already
     * downloaded file or starts DownloadTask with fileName as the URL. In optional mode
     * (updateMethod "0") the later button sets the record's code to "200"; in forced mode the
     * second button ends the process.
     */
    protected void checkUpdate() {
        if (AppState.updataMode != null && !AppState.isSyning) {
            if (AppState.updataMode != null) {
                final VerssionUpdataMode.VerisonMessage message = AppState.updataMode.data;
                if (VersionUtil.compareVersions(message.maxVersion, VersionUtil.getVersionName(this)) > 0) {
                    String promptText = "发现新版本 \n示例应用" + message.maxVersion + " \n \n" + message.uploadInfo;
                    // The name depends only on the version, so a file left by an earlier complete
                    // download of the same version is found by fileExists and installed without
                    // downloading again.
                    apkPath = getExternalFilesDir("") + File.separator + "示例应用" + message.maxVersion + ".apk";
                    String subText = "";
                    // The mobile-data warning appears only when a network is connected but it is
                    // not Wi-Fi.
                    if (NetworkUtils.isNetworkConnected(this)) {
                        if (!NetworkUtils.isWifiConnected(this)) {
                            subText = "(当前网络状态为移动网络，继续使用会消耗您的流量)";
                        }
                    }
                    if (message.updateMethod.equals("0")) {
                        DialogUtils.showPromptDialog(this, promptText, subText, "立即更新", "稍后更新",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (FileUtils.fileExists(apkPath)) {
                                            sendWhat(DownloadTask.PROMPT_INSTALL_WHAT);
                                        } else {
                                            new DownloadTask().execute(message.fileName);
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppState.updataMode.code = "200";
                                    }
                                },1);
                        // Set right after the prompt is shown, so later resumes of any activity
                        // sharing AppState skip the check.
                        AppState.isSyning = true;
                    } else {
                        DialogUtils.showPromptDialog(this, promptText, subText, "立即更新", "退出应用",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (FileUtils.fileExists(apkPath)) {
                                            sendWhat(DownloadTask.PROMPT_INSTALL_WHAT);
                                        } else {
                                            new DownloadTask().execute(message.fileName);
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    }
                                },0);
                        AppState.isSyning = true;
                    }
                }
            }
        }
    }

    /**
     * Runs on the DownloadTask thread. Every failure is rethrown as an IOException with one
     * message, so doInBackground maps them all to the failure toast. Data is streamed to directory
     * + fileName and renamed to apkPath only if the user didn't cancel.
     */
    public void downloadFile(String urlString, String directory) throws IOException {
        sendWhat(DownloadTask.DOWNLOAD_PREPARE_WHAT);
        int slashIndex = urlString.lastIndexOf("/");
        // Example: "a/b/app.apk" gives slashIndex 3 and fileName "app.apk".
        fileName = urlString.substring(slashIndex + 1);
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IOException("网络故障");
        }
        URLConnection connection;
        try {
            connection = url.openConnection();
        } catch (IOException e) {
            throw new IOException("网络故障");
        }
        try {
            connection.connect();
        } catch (IOException e) {
            throw new IOException("网络故障");
        }
        InputStream input;
        try {
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new IOException("网络故障");
        }
        contentLength = connection.getContentLength();
        // A missing or zero Content-Length counts as failure, which also keeps the handler's
        // percentage from dividing by zero.
        if (contentLength <= 0) {
            input.close();
            throw new IOException("网络故障");
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(directory + fileName);
        } catch (FileNotFoundException e) {
            input.close();
            throw new IOException("网络故障");
        }
        // 1 MiB buffer; one progress message is posted per read, so short reads post more
        // messages.
        byte[] buffer = new byte[1024 * 1024];
        downloadedBytes = 0;
        try {
            while (true) {
                int bytesRead;
                try {
                    bytesRead = input.read(buffer);
                } catch (IOException e) {
                    throw new IOException("网络故障");
                }
                if (bytesRead == -1) {
                    break;
                }
                try {
                    outputStream.write(buffer, 0, bytesRead);
                } catch (IOException e) {
                    throw new IOException("网络故障");
                }
                downloadedBytes += bytesRead;
                sendWhat(DownloadTask.DOWNLOAD_UPDATE_WHAT);
                // Checked after the write, so a cancel leaves the partial file and skips the
                // rename and finish step below.
                if (!downloading) break;
            }
        } finally {
            // Nested finally closes the output first, then the input even if closing the output
            // throws.
            try {
                outputStream.close();
            } finally {
                input.close();
            }
        }
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            // An interrupt during the pause is reported as a download failure.
            throw new IOException("网络故障");
        }
        if (downloading) {
            FileUtils.renameFile(directory + fileName, apkPath);
            sendWhat(DownloadTask.DOWNLOAD_FINISHED_WHAT);
        }
    }

    /**
     * Holds the what-codes shared with progressHandler and runs downloadFile off the main thread
     * with the first argument as the URL; any IOException becomes DOWNLOAD_FAILED_WHAT.
     */
    class DownloadTask extends AsyncTask<String, Void, Void> {
        public static final int DOWNLOAD_PREPARE_WHAT = 4;
        public static final int DOWNLOAD_START_WHAT = 0;
        public static final int DOWNLOAD_UPDATE_WHAT = 1;
        public static final int DOWNLOAD_FINISHED_WHAT = 2;
        public static final int PROMPT_INSTALL_WHAT = 5;

        @Override
        protected Void doInBackground(String... params) {
            try {
                downloadFile(params[0], getExternalFilesDir("").getPath());
            } catch (IOException e) {
                sendWhat(DOWNLOAD_FAILED_WHAT);
            }
            return null;
        }
    }

    /**
     * Builds the non-cancelable trial dialog for message 10000; no other what value does anything.
     */
    private Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    final AlertDialog dialog = new AlertDialog.Builder(CommonActivity.this, R.style.Dialog).create();
                    dialog.setCancelable(false);
                    dialog.show();
                    dialog.setContentView(R.layout.dialog_shiyong);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // The dialog takes 80% of the display width, e.g. 864 px on a 1080 px display.
                    lp.width = (int) ((int) getWindowManager().getDefaultDisplay().getWidth() * 0.8);
                    window.setAttributes(lp);
                    TextView dialogShiyongLogin = (TextView) dialog.findViewById(R.id.dialog_shiyong_login);
                    TextView dialogShiyongContact = (TextView) dialog.findViewById(R.id.dialog_shiyong_contact);
                    TextView dialogShiyongButton = (TextView) dialog.findViewById(R.id.dialog_shiyong_button);
                    // Login and contact open their screens while the dialog stays up; only the
                    // third button dismisses it.
                    dialogShiyongLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CommonActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialogShiyongContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CommonActivity.this, ContactUsActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialogShiyongButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    };
}
