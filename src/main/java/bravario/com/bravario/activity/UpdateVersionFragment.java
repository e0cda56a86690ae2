/*
 * Asks a version service whether a newer release exists, and when one does, lets the user download
 * the package on a background thread and install it. The check fills in apkPath, downloadUrl and
 * fileName. The update button then either offers to install an apk already at apkPath or runs this
 * fragment as a Runnable on a new thread. The download thread reaches the UI only by posting
 * integer codes to updateHandler, which shows and updates the progress dialog, reports failure or
 * calls installApk. The downloading flag is cleared when the progress dialog is cancelled, and the
 * download loop polls it to stop early and skip installation.
 */
package bravario.com.bravario.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.state.AppState;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.JsonRequest;
import app.util.NetworkUtils;
import app.util.VersionUtil;
import app.util.VolleyService;
import app.media.picker.UriUtils;
import com.bumptech.glide.Glide;

import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.mode.VerssionUpdataMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 版本更新
 */
public class UpdateVersionFragment extends BaseContentFragment implements Runnable {
    private static final int DOWNLOAD_FAILED = 3;
    private TextView progressText;
    private TextView statusText;
    private Button updateButton;
    AlertDialog progressDialog;
    private long downloadPercent = 0;
    /**
     * Written by the download thread and read by updateHandler when it computes the percentage.
     */
    long downloadedBytes = 0;
    long contentLength;
    String fileName;
    /**
     * Cleared by cancelling the progress dialog; the download loop checks it after each chunk and
     * skips the rename and install when it is false.
     */
    private boolean downloading = true;
    private String downloadUrl = "";
    /**
     * Set when the update button is tapped so that repeat taps are ignored; every message
     * updateHandler handles clears it again.
     */
    private boolean clickBusy = false;

    private String apkPath = "";
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; this lets the download thread change views through it. Codes: 0
     * download started, 1 another chunk written, 2 install, 3 failure, 4 preparing, 5 apk already
     * on disk.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clickBusy = false;
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showProgressDialog(0);
                        break;
                    case 1:
                        // Long arithmetic, e.g. 3,145,728 of 62,914,560 bytes gives 314,572,800 /
                        // 62,914,560 = 5, so 5% is shown. contentLength cannot be zero here,
                        // because downloadFile fails before posting code 1 when the length is not
                        // positive.
                        downloadPercent = downloadedBytes * 100 / contentLength;
                        // Shows only positive multiples of five, such as 10 but not 11.
                        if (downloadPercent > 0 && downloadPercent % 5 == 0) {
                            progressText.setText("正在下载    " + downloadPercent + "%");
                        }
                        break;
                    case 2:
                        installApk();
                        break;
                    case DOWNLOAD_FAILED:
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        showProgressDialog(4);
                        break;
                    case 5:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showInstallPrompt();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getTitleBar().setTitle("应用更新");
        setContentLayout(R.layout.activity_update_version);
        statusText = findView(R.id.textview);
        updateButton = findView(R.id.update_btn);
        // Runs the version check each time the view is created.
        checkUpdate();
        return rootView;
    }

    /**
     * Body of the download thread started from the update button; any IOException out of
     * downloadFile is reported to the handler as DOWNLOAD_FAILED.
     */
    @Override
    public void run() {
        try {
            downloadFile(downloadUrl, getActivity().getExternalFilesDir("").getPath());
        } catch (IOException e) {
            sendMessageWhat(DOWNLOAD_FAILED);
        }
    }


    /**
     * Posts a code with no payload to updateHandler, which is how the download thread reaches the
     * UI thread.
     */
    private void sendMessageWhat(int type) {
        Message message = new Message();
        message.what = type;
        updateHandler.sendMessage(message);

    }

    /**
     * 安装apk
     */
    private void installApk() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A file whose package name or signatures differ from this app's is deleted and reported
        // as a failed download; otherwise it is handed to the system installer.
        File file = new File(apkPath);
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = UriUtils.getFileProviderUri(getBaseActivity(), file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(File file) {
        // A missing file, an unreadable archive, another package name, or empty signature arrays
        // on either side all give false.
        if (!file.exists()) {
            return false;
        }
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compares the sets of signers regardless of order, so the archive passes only when it
            // carries exactly the installed app's signatures.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 加载更新提示的对话框
     */
    public void showProgressDialog(int index) {
        // Creates a new dialog on every call and stores it in progressDialog, where handler codes
        // 0, 3 and 5 and installApk dismiss it.
        progressDialog = new AlertDialog.Builder(getActivity(),R.style.Dialog).create();
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        // The custom layout is set after show(), once the window exists, and progressText is then
        // looked up in it for the handler's progress updates.
        window.setContentView(R.layout.version_updata_dialog_layout);
        progressText = window.findViewById(R.id.progress);
        ImageView imageView = window.findViewById(R.id.imageview);
        Glide.with(this.getActivity()).load(Integer.valueOf(R.drawable.update_loading)).into(imageView);
        // Code 4 shows the preparing text; code 0 starts the label at 5%, the lowest value the
        // handler's multiple-of-five rule would print.
        if (index == 4) {
            progressText.setText("正在准备下载...");
        } else if (index == 0) {
            progressText.setText("正在下载    " + 5 + "%");
        }
        // 取消时停止下载
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The download thread notices this only after its current read and write, and the
                // partial file is left on disk under its download name.
                downloading = false;
            }
        });
    }


    /**
     * 检查版本更新
     */
    protected void checkUpdate() {
        // Sends a GET with the installed version name; the listener compares the reported
        // maxVersion with the installed one and either arms the update button or reports the app
        // as up to date.
        JsonRequest<VerssionUpdataMode> versionUpdataModeJsonRequest;

        Response.Listener<VerssionUpdataMode> listener = new Response.Listener<VerssionUpdataMode>() {

            @Override
            public void onResponse(VerssionUpdataMode verssionUpdataMode) {

                VerssionUpdataMode.VerisonMessage message = verssionUpdataMode.data;
                // A result above zero means the server version is newer; an equal or older one
                // takes the else branch.
                if (VersionUtil.compareVersions(message.maxVersion, VersionUtil.getVersionName(getActivity())) > 0) {
                    statusText.setText("发现新版本 \n" + "知识课堂" + message.maxVersion +  " \n \n" + message.uploadInfo);
                    // The apk is named from the app label plus the new version inside the app's
                    // external files directory, so a package already downloaded for this version
                    // is found there on a later tap.
                    apkPath = getActivity().getExternalFilesDir("") + File.separator + "知识课堂" + message.maxVersion + ".apk";
                    downloadUrl = message.fileName;
                    fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    updateButton.setVisibility(View.VISIBLE);
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores taps until updateHandler handles its next message.
                            if(clickBusy){
                                return;
                            }
                            clickBusy = true;
                            // On a connected network that is not Wi-Fi, the user is warned about
                            // mobile data first; the confirm action runs the same
                            // install-or-download choice as the branch below.
                            if(NetworkUtils.isNetworkConnected(getActivity())&&!NetworkUtils.isWifi(getActivity())) {
                                DialogUtils.showPromptDialog(getActivity(), "当前网络状态为移动网络，继续使用会消耗您的流量", "", "立即更新", "稍后更新", new Runnable() {
                                    @Override
                                    public void run() {
                                        // An apk left by an earlier completed download is offered
                                        // for install at once instead of being fetched again.
                                        if (FileUtils.fileExists(apkPath)){
                                            sendMessageWhat(5);
                                        } else{
                                            // Reset before starting, because a cancelled earlier
                                            // download left it false.
                                            downloading = true;
                                            new Thread(UpdateVersionFragment.this).start();
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppState.updataMode.code = "200";
                                    }
                                }, 1);
                            }else{
                                if (FileUtils.fileExists(apkPath)){
                                    sendMessageWhat(5);
                                } else{
                                    downloading = true;
                                    new Thread(UpdateVersionFragment.this).start();
                                }
                            }

                        }
                    });

                } else {
                    statusText.setText("知识课堂" + VersionUtil.getVersionName(getActivity()) + " \n" + "您的应用当前是最新版本");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        versionUpdataModeJsonRequest = new JsonRequest<VerssionUpdataMode>(Request.Method.GET, "http://apps.lawedu.example/appbss/service/applyService!doGetMessage.do?version=" + VersionUtil.getVersionName(getActivity()) + "&machineCode=" + 100002, VerssionUpdataMode.class, listener, errorListener);
        // The request goes through VolleyService's queue, and its response arrives on the listener
        // above.
        VolleyService.addToQueue(getActivity(), versionUpdataModeJsonRequest);
    }
    /**
     * Asks before installing; the second button is given no action.
     */
    public void showInstallPrompt(){
        DialogUtils.showTwoButtonDialog(getBaseActivity(), "您已下载新版本，是否立即安装", "立即安装", "稍后安装", new Runnable() {
            @Override
            public void run() {
                installApk();
            }
        }, null);
    }
    /**
     * Streams url into path + fileName in 1 MB chunks. It posts 4 before connecting, 0 once the
     * response is accepted, 1 after each chunk, and 2 after renaming the finished file to apkPath.
     * Every failure, including a content length that is not positive, is rethrown as an
     * IOException, which run turns into code 3.
     */
    public void downloadFile(String url, String path) throws IOException {
        sendMessageWhat(4);
        fileName = url.substring(url.lastIndexOf("/") + 1);
        byte[] data = new byte[1024 * 1024 * 1];
        InputStream is = null;
        FileOutputStream fos = null;
        // A download cancelled before this point never connects.
        if (!downloading) return;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            contentLength = conn.getContentLength();
            if (!downloading) return;
            // A missing length reads as -1; refusing it also keeps the handler's percentage
            // division from dividing by zero.
            if (contentLength <= 0) {

                throw new IOException("网络故障");
            }
            //把服务器返回的数据存到SD卡
            fos = new FileOutputStream(path + fileName);
            downloadedBytes = 0;
            sendMessageWhat(0);
            int len = 0;
            while (true) {
                try {
                    len = is.read(data);

                } catch (IOException e) {
                    throw new IOException("网络故障");
                }
                if (len == -1) {
                    break;
                }
                try {
                    fos.write(data, 0, len);
                } catch (IOException e) {
                    throw new IOException("网络故障");
                }
                downloadedBytes += len;
                sendMessageWhat(1);
                if (!downloading) break;
            }
            fos.close();
            Thread.sleep(400);
            // After a cancel during the loop, the file keeps its download name, so it is never
            // renamed to apkPath or installed.
            if (downloading) {
                FileUtils.renameFile(path + fileName, apkPath);
                sendMessageWhat(2);
            }
        } catch (Exception e) {
            throw new IOException("网络故障");
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

}
