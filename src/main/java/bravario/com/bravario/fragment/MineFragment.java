/*
 * Builds the user's profile screen inside a host activity: a side menu of rows, a title-bar frame
 * that hosts one child fragment at a time, the user's name, points and avatar, and an advert
 * banner. Row clicks go through navigateTo, which can stop to confirm discarding profile edits
 * before switchFragment swaps the child fragment and highlights the matching row. Profile values
 * come from the shared AppState.params map and MyApplication user info, and guest mode hides most
 * rows. An avatar change runs from a permission request to a photo popup, then an image chooser
 * callback, then a multipart upload whose outcome either refreshes user details or restores the
 * previous image.
 */
package bravario.com.bravario.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.google.gson.Gson;

import app.state.AppState;
import app.util.DialogUtils;
import app.util.PrefUtil2;
import app.util.ThemeUtil;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;
import app.core.shared.util.image.ImageLoader;
import app.mivetia.common.model.Bounds;
import app.mivetia.common.model.ChooserCallback;
import app.core.shared.util.photo.ImageChooser;
import app.core.shared.util.photo.compress.CompressOptions;
import app.core.shared.util.photo.result.ChooserItem;

import bravario.com.bravario.activity.AccountSecurityFragment;
import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.BindAccountFragment;
import bravario.com.bravario.activity.CollectListActivity;
import bravario.com.bravario.activity.LoginActivity;
import bravario.com.bravario.activity.MyNoteFragment;
import bravario.com.bravario.activity.NotifyListActivity;
import bravario.com.bravario.activity.PracticeFragment;
import bravario.com.bravario.activity.SettingFragment;
import bravario.com.bravario.activity.ShareWebViewActivity;
import bravario.com.bravario.activity.TakeExamFragment;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ADMode;
import bravario.com.bravario.view.BannerImageHolder;
import bravario.com.bravario.view.popup.PhotoPickPopup;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineFragment extends StatusBarFragment implements View.OnClickListener {
    private View rootView;
    private ImageView returnIcon;
    private FrameLayout titleBarFrame;
    private TextView titleText;
    private ImageView rightIcon;
    private ImageView rightSecondIcon;
    private TextView rightText;
    private TextView emptyText;
    private FragmentTransaction fragmentTransaction;
    private ArrayList<ImageView> menuIcons = new ArrayList<ImageView>();
    private int selectedIndex = -1;
    /**
     * Lets code holding this handler request a child fragment swap by message: a message whose
     * what is 0 and whose obj is a Fragment goes to switchFragment, and any other what value is
     * ignored.
     */
    private Handler messageHandler = new Handler(
    )
    {
        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);
            if(msg.what == 0)
            {
                switchFragment((Fragment)msg.obj);
            }

        }
    };
    private String pendingText = "";
    private Uri imageUri = null;
    private View changeInfoLayout;
    /**
     * Popup built by showPhotoPopup; photoPopupClickListener dismisses it before acting on a
     * button.
     */
    PhotoPickPopup photoPopup;
    /**
     * Chooser created anew on each popup button click; onActivityResult forwards results to
     * whichever instance was built last.
     */
    private ChooserCallback imageUploader;

    /**
     * Receives the image picked through the ImageChooser that photoPopupClickListener builds.
     */
    ChooserCallback.ChooserListener uploadCallback = new ChooserCallback.ChooserListener() {
        @Override
        public void onSelected(ChooserItem item) {
            // Shows the picked file at once and stores it in avatarFile before uploading, because
            // uploadAvatar reads avatarFile rather than taking a parameter; if the upload fails,
            // restoreAvatar or the error branch replaces this preview.
            ImageLoader.load(getActivity(), item.getPath(), avatarImage);
            avatarFile = new File(item.getPath());
            uploadAvatar();
        }

        @Override
        public void onSelectedWithName(ChooserItem item, String name) {
            Toast.makeText(getActivity(), name, Toast.LENGTH_LONG).show();
        }

        // A cancelled pick leaves both the shown avatar and avatarFile unchanged.
        @Override
        public void onCancel() {
        }
    };
    private Button changeInfoButton;
    private int screenWidth;
    /**
     * Reports a point event to the point service, using the current user's account and domain from
     * AppState.currentUser plus the app version name. The "plpoint" type first fires a clear
     * request carrying the stored sid, then posts the event, and returns without the activity
     * check that the other path has. Other types, such as "ipoint" after an avatar upload, are
     * dropped silently when the fragment is detached.
     */
    private void postPointOperation(String operateType) {

        if ("plpoint".equals(operateType)) {
            String ssid = PrefUtil2.getString("sid");
            String deleteUrl = "http://mobile.learning.example/pss/service/pointService!clearPoint.do?userAccount="
                    + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode + "&ssid=" + ssid;
            // requestClearPoint only queues the request and ignores its result, so the post below
            // is sent without waiting for the clear to finish.
            requestClearPoint(deleteUrl);
            String postUrl = "http://mobile.learning.example/pss/service/postPoint?operateType=plpoint&userAccount="
                    + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode
                    + "&version=" + VersionUtil.getVersionName(getActivity());
            VolleyService.sendWithSsidAlias(postUrl, getActivity());
            return;
        }
        if (getActivity() != null) {
            String postUrl = "http://mobile.learning.example/pss/service/postPoint?operateType=" + operateType + "&userAccount="
                    + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode
                    + "&version=" + VersionUtil.getVersionName(getActivity());
            VolleyService.sendWithSsidAlias(postUrl, getActivity());
        }

    }

    /**
     * Queues a GET to the given URL through VolleyService, using the charset-aware request class.
     * Both the response and error callbacks are empty, so the caller cannot tell success from
     * failure.
     */
    private void requestClearPoint(String requestUrl) {
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Returns an empty map, so no form parameters are added; everything the server needs
            // is already in the query string of requestUrl.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map map = new HashMap();
                return map;
            }
        };
        VolleyService.addToQueue(getActivity(), stringRequest);
    }


    /**
     * Fetches banner adverts for the area code held in AppState.params, with advert type 3. It
     * parses the body with Gson into ADMode and passes the data list to showBanner only when the
     * returned code is 200. Network errors are ignored, so the banner keeps whatever the layout
     * shows. Only initViews calls this, and only for signed-in users.
     */
    private void loadAdvert() {
        String linkUrl = "http://mobile.learning.example/bss/service/advertService!getAdvertByAreaCode.do?areaCode=" + AppState.params.get("areaCode") + "&advertType=3";
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(linkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ADMode adMode = new Gson().fromJson(response, ADMode.class);
                if (adMode.getCode() == 200) {
                    showBanner(adMode.getData());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    /**
     * The camera path and the gallery path each get a fresh Bounds built from the same four fixed
     * values, so a change here affects both.
     */
    private Bounds buildPickOptions() {
        Bounds.BoundsBuilder builder = new Bounds.BoundsBuilder();
        builder.setLeft(1000).setTop(1001);
        builder.setRight(500).setBottom(500);
        return builder.build();
    }

    /**
     * Binds every view field from rootView and wires the listeners. It must run after rootView is
     * inflated and before anything reads the view fields, which is why onCreateView calls it
     * before choosing a child fragment. The title bar's left icon is reused as a settings button,
     * which onClick handles.
     */
    private void initViews() {

        changeInfoLayout = rootView.findViewById(R.id.my_changeinfo_layout);
        setStatusBarHeight(rootView.findViewById(R.id.view_hold));

        curseLayout = (RelativeLayout) rootView.findViewById(R.id.my_curse_layout);
        testLayout = (RelativeLayout) rootView.findViewById(R.id.my_test_layout);
        examLayout = (RelativeLayout) rootView.findViewById(R.id.my_exam_layout);
        pointLayout = (RelativeLayout) rootView.findViewById(R.id.my_point_layout);
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.my_collect_layout);
        noteLayout = (RelativeLayout) rootView.findViewById(R.id.my_note_layout);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.my_message_layout);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.my_record_layout);
        safeLayout = (RelativeLayout) rootView.findViewById(R.id.my_safe_layout);

        nameText = (TextView) rootView.findViewById(R.id.my_name_tv);
        pointText = (TextView) rootView.findViewById(R.id.my_point_tv);
        avatarImage = (ImageView) rootView.findViewById(R.id.my_icon_img);
        userIdText = (TextView) rootView.findViewById(R.id.my_userid_tv);
        userIdIcon = (ImageView) rootView.findViewById(R.id.my_useid_img);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.my_noshiyong_layout);
        pointIcon = (ImageView) rootView.findViewById(R.id.my_point_image);

        returnIcon = (ImageView) rootView.findViewById(R.id.titlebar_return_img);
        titleBarFrame = (FrameLayout) rootView.findViewById(R.id.titlebar_framelayout);
        titleText = (TextView) rootView.findViewById(R.id.titlebar_title_text);
        rightIcon = (ImageView) rootView.findViewById(R.id.titlebar_right_img);
        rightSecondIcon = (ImageView) rootView.findViewById(R.id.titlebar_right_img2);
        rightText = (TextView) rootView.findViewById(R.id.titlebar_right_text);
        emptyText = (TextView) rootView.findViewById(R.id.my_fragment_nodata);
        rightPointIcon = (ImageView) rootView.findViewById(R.id.my_right_point);
        rightCurseIcon = (ImageView) rootView.findViewById(R.id.my_right_curse);
        rightPracticeIcon = (ImageView) rootView.findViewById(R.id.my_right_practice);
        rightExamIcon = (ImageView) rootView.findViewById(R.id.my_right_exam);
        rightNoteIcon = (ImageView) rootView.findViewById(R.id.my_right_note);
        rightMessageIcon = (ImageView) rootView.findViewById(R.id.my_right_message);
        rightRecordIcon = (ImageView) rootView.findViewById(R.id.my_right_record);
        rightSafeIcon = (ImageView) rootView.findViewById(R.id.my_right_safe);
        changeInfoButton = (Button) rootView.findViewById(R.id.my_changeinfo_button);
        loginHintText = (TextView)rootView.findViewById(R.id.my_shiyong_login);
        returnIcon.setImageResource(R.mipmap.set);
        returnIcon.setVisibility(View.VISIBLE);
        returnIcon.setOnClickListener(this);
        // Guests keep only the course, practice and exam rows. The points, collect, note, message,
        // record and security rows and the edit button are removed, and the point and id texts and
        // icons become invisible so they still take up their space.
        if (AppState.guestMode) {
            noLoginLayout.setVisibility(View.GONE);
            safeLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            pointLayout.setVisibility(View.GONE);
            collectLayout.setVisibility(View.GONE);
            pointText.setVisibility(View.INVISIBLE);
            userIdText.setVisibility(View.INVISIBLE);
            pointIcon.setVisibility(View.INVISIBLE);
            userIdIcon.setVisibility(View.INVISIBLE);
            changeInfoButton.setVisibility(View.GONE);
            avatarImage.setImageResource(R.drawable.default_avatar);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the guest avatar opens login and finishes the host activity; unlike
                    // the hint below, it leaves AppState.guestMode set.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            loginHintText.setVisibility(View.VISIBLE);
            loginHintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hint clears AppState.guestMode before opening login, so code that reads
                    // the flag afterwards no longer treats the session as a guest.
                    AppState.guestMode = false;
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else {
            // Adverts load only on this signed-in path, so guests never get banner data.
            loadAdvert();
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On Android 6.0 and later the popup is not shown here: the request with code
                    // 1011 asks for camera and storage together, and onRequestPermissionsResult
                    // opens the popup. Older versions grant permissions at install time, so the
                    // popup opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        List<String> perssions = new ArrayList<>();
                        perssions.add(Manifest.permission.CAMERA);
                        perssions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        String[] per = perssions.toArray(new String[perssions.size()]);
                        ActivityCompat.requestPermissions(getActivity(), per, 1011);
                    } else {
                        //下面代码，就是正常逻辑，你有权限就干你该干的事
                        showPhotoPopup();
                    }


                }
            });
            changeInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing goes through navigateTo like a menu row, so it replaces the child
                    // fragment, and switchFragment then hides this button while UserInfoFragment
                    // is shown.
                    navigateTo(true, new UserInfoFragment());
                }
            });
        }
        // The name, point and id texts send their clicks to onClick, where no case matches their
        // ids, so tapping them does nothing.
        pointLayout.setOnClickListener(this);
        curseLayout.setOnClickListener(this);
        testLayout.setOnClickListener(this);
        examLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        safeLayout.setOnClickListener(this);
        nameText.setOnClickListener(this);
        pointText.setOnClickListener(this);
        userIdText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
    }


    /**
     * Menu rows. switchFragment gives the row matching the shown child fragment the
     * message_button_unselect colour and gives the others the hyaline colour.
     */
    private RelativeLayout curseLayout;//课程
    private RelativeLayout testLayout;//考试
    private RelativeLayout examLayout;//模拟
    private RelativeLayout pointLayout;//积分
    private RelativeLayout collectLayout;//收藏
    private RelativeLayout noteLayout;//笔记
    private RelativeLayout messageLayout;//我的消息
    private RelativeLayout recordLayout;//学习记录
    private RelativeLayout safeLayout;//安全

    private TextView pointText;
    private TextView nameText;
    private TextView userIdText;
    private TextView loginHintText;
    private ImageView avatarImage;
    private ImageView userIdIcon;
    private ImageView pointIcon;

    private LinearLayout noLoginLayout;

    /**
     * Arrow icons at the end of the rows; switchFragment makes the arrow of the active row
     * invisible and shows the rest.
     */
    private ImageView rightPointIcon;
    private ImageView rightMessageIcon;
    private ImageView rightNoteIcon;
    private ImageView rightRecordIcon;
    private ImageView rightSafeIcon;

    private ImageView rightExamIcon;
    private ImageView rightPracticeIcon;
    private ImageView rightCurseIcon;

    /**
     * Forwards camera and gallery results to the chooser, which handles compression and then calls
     * uploadCallback. imageUploader is only assigned when a popup button is clicked, so the
     * results must come from a flow started there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageUploader.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login details saved by setLoginInfo just before BindAccountFragment is shown; loginValue is
     * emptied for non-qq logins whose flag is not 1.
     */
    public String loginType;
    public int loginFlag;
    public String loginValue;
    /**
     * Maps row and title-bar clicks to destinations. The collect and message rows start separate
     * activities. Every other handled id goes through navigateTo with newFrag true, so it replaces
     * the child fragment in the title-bar frame and may first ask whether to discard profile
     * edits. The shared Intent is only filled in for the message case.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_curse_layout://课程
                navigateTo(true, new LearnedLessonsFragment());
                break;
            case R.id.my_point_layout://积分
                navigateTo(true, new MyPointFragment());
                break;
            case R.id.my_test_layout://考试
                navigateTo(true, new PracticeFragment());
                break;
            case R.id.my_collect_layout:
                startActivity(new Intent(getActivity(), CollectListActivity.class));
                break;
            case R.id.my_exam_layout://模拟
                navigateTo(true, new TakeExamFragment());
                break;
            case R.id.my_note_layout://笔记
                navigateTo(true, new MyNoteFragment());
                break;
            case R.id.my_message_layout://消息
                intent.setClass(getActivity(), NotifyListActivity.class);
                startActivity(intent);
                break;
            case R.id.my_record_layout://学习记录
                navigateTo(true, new ExamRecordFragment());
                break;
            case R.id.my_safe_layout://安全
                navigateTo(true, new AccountSecurityFragment());
                break;
            case R.id.titlebar_return_img://设置
                navigateTo(true, new SettingFragment());
                break;
        }
    }

    /**
     * Inflates the layout with no parent, and the fragment system attaches the returned view. The
     * order matters: the "plpoint" event is posted first, initViews binds the views, the database
     * handle is opened from the application's DAO config, and only then is a child fragment
     * chosen, because switchFragment reads view fields that initViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my, null);
        screenWidth = ThemeUtil.getTheme(getActivity());
        postPointOperation("plpoint");
        initViews();
        dbManager = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        // AppState.dirty opens settings once and is then reset, so the next creation falls back to
        // the default. Otherwise signed-in users start on the learned lessons fragment, and guests
        // start with no child fragment at all.
        if (AppState.dirty) {
            navigateTo(true, new SettingFragment());
            AppState.dirty = false;
        } else if (!AppState.guestMode) {
            navigateTo(true, new LearnedLessonsFragment());
        }
        return rootView;
    }

    /**
     * Handles the code 1011 request made by the avatar click. The popup opens when at least two
     * results arrived and either camera or storage was granted. For example, camera denied with
     * storage granted still opens it, and the take-photo button then checks the camera again. Any
     * other request code, fewer than two results, or both permissions denied show the permission
     * toast instead. That includes requests this fragment did not make.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1011 && grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

            showPhotoPopup();

        } else {

            Toast.makeText(getActivity(), "请打开拍照权限", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restarts the host activity with the intent that launched it. The transition is suppressed
     * around both finish and restart, and FLAG_ACTIVITY_NO_ANIMATION is added, so the swap shows
     * no animation.
     */
    protected void restartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Shows the popup at the bottom centre, using the edit-info layout as the anchor, so initViews
     * must already have run. Both popup buttons go to photoPopupClickListener.
     */
    public void showPhotoPopup() {
        photoPopup = new PhotoPickPopup(
                getActivity(), photoPopupClickListener, getString(R.string.takephoto),
                getString(R.string.gallery));
        photoPopup.showAtLocation(changeInfoLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Handles both popup buttons. Each click builds a new ImageChooser and keeps it in
     * imageUploader for onActivityResult. Images are compressed to at most 100 * 1024 = 102400
     * bytes and 500 pixels, and the raw file is not kept. The output file in the external cache is
     * named from the current time in milliseconds plus .jpg, so each click gets a new file.
     */
    private View.OnClickListener photoPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imageUploader = new ImageChooser(MineFragment.this, uploadCallback);
            CompressOptions compressOptions = new CompressOptions.Builder().setMaxSize(100 * 1024).setMaxPixel(500).setKeepRaw(false).build();
            imageUploader.showItem(compressOptions, false);
            File outFile = new File(getActivity().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            // The parent is the external cache directory itself; creating it covers the case where
            // that directory does not exist yet.
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            Uri uri = Uri.fromFile(outFile);
            // The popup is dismissed before the switch, so it closes even when the camera branch
            // stops for a missing permission.
            photoPopup.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // The earlier request may have granted only storage, so the camera permission
                    // is checked again; without it a toast is shown and no capture starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "请打开拍照权限", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    imageUploader.takePhoto(uri, buildPickOptions());
                    break;

                case R.id.btn_pick_photo:
                    imageUploader.pickImage(uri, buildPickOptions());
                    break;
            }
        }
    };
    /**
     * Sends the whole profile, not only the image, to the user update service as query parameters,
     * with the file in avatarFile as the multipart "image" part. The domain name, user name, email
     * and address are URL-encoded as UTF-8; the ids, codes, phone, card number and password are
     * appended as stored. userHeaduploads=1 is appended last, after the trailing ampersand of the
     * code parameter.
     */
    public void uploadAvatar() {
        String url = "";
        // URLEncoder.encode throws NullPointerException for a null value. If any of the four
        // encoded fields is missing, the catch restores the avatar with a failure toast and
        // nothing is sent.
        try {
            String userName = AppState.params.get("userName");
            url = "http://mobile.learning.example/bss/service/userService!doUserUpdate.do?";
            url += "" + "id="
                    + AppState.params.get("id")
                    + "&domainCode="
                    + AppState.params.get("domainCode") + "&domainName="
                    + URLEncoder.encode(AppState.params.get("domainName"), "UTF-8") + "&userAccount="
                    + MyApplication.getUserInfo().userid + "&userName="
                    + URLEncoder.encode(AppState.params.get("userName"), "utf-8") + "&userSex="
                    + AppState.params.get("userSex")
                    + "&userType=" + AppState.params.get("userType")
                    + "&userEmail=" + URLEncoder.encode(AppState.params.get("userEmail"), "UTF-8") + "&userPhone="
                    + AppState.params.get("userPhone") + "&rankId=" + AppState.params.get("rankId") + "&lockFlag="
                    + AppState.params.get("lockFlag")
                    + "&operator="
                    + MyApplication.getUserInfo().userid
                    + "&userIdCard=" + AppState.params.get("userIdCard") + "&userAddress="
                    + URLEncoder.encode(AppState.params.get("userAddress"), "UTF-8")
                    + "&userPassword=" + MyApplication.getUserInfo().password + "&areaCode=" + AppState.params.get("areaCode")
                    + "&roleId=" + AppState.params.get("roleId") + "&code=APP_CODE_PLACEHOLDER&";
            url += "userHeaduploads=1";
        } catch (Exception e) {
            e.printStackTrace();
            restoreAvatar("修改失败");
            return;
        }

        // avatarFile must already be set here; uploadCallback.onSelected assigns it right before
        // calling this method.
        RequestParams params = new RequestParams(url);
        params.addParameter("image", avatarFile);
        params.setMultipart(true);
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("uploadImg", "result-->" + result);
                // Success is judged by the body containing the text 200 anywhere, not by parsing
                // it. On success the "ipoint" point event is posted, and fetchDetail is asked to
                // reload user details, with the success toast passed as its completion callback.
                if (result.contains("200")) {
                    postPointOperation("ipoint");
                    VolleyService.fetchDetail(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        }
                    }, true);

                } else {
                    // On failure the raw server body is shown and the server avatar is reloaded
                    // over the local preview. Unlike restoreAvatar, an empty imageUrl leaves the
                    // preview in place.
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))) {
                        ImageLoader.load(getActivity(), AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString(), avatarImage);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("uploadImg", "ex-->" + ex.getMessage());
                // Transport errors take the same restore path as encoding errors, while
                // cancellation only logs and leaves the preview showing.
                restoreAvatar("修改失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i("upload", "onCancelled");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }
    /**
     * Picked image file, set by uploadCallback and read by uploadAvatar.
     */
    File avatarFile;

    /**
     * Shows the message, then puts back the avatar from imageUrl in AppState.params, with the
     * current date string appended as a key parameter so the URL changes with that string. If no
     * URL is stored, the default drawable is shown.
     */
    private void restoreAvatar(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))) {
            ImageLoader.load(getActivity(), AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString(), avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * xUtils database handle, opened in onCreateView from the application's DAO config.
     */
    DbManager dbManager;


    /**
     * Refreshes the header each time the fragment resumes. Nothing is set when AppState.params is
     * null. Guests get a fixed placeholder name and no avatar load; signed-in users get their
     * stored name and the server avatar, with a date key appended to its URL.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppState.params != null) {
            pointText.setText(AppState.params.get("tpoint"));
            userIdText.setText(MyApplication.getUserInfo().userid);
            if (AppState.guestMode) {
                nameText.setText("未登录");
            } else {
                nameText.setText(AppState.params.get("userName"));
                if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))) {
                    ImageLoader.load(getActivity(), AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString(), avatarImage);
                }
            }
        }

    }


    /**
     * Updates only the points text. It reads AppState.params directly, so the map must exist when
     * this is called.
     */
    @Override
    public void onReady() {
        pointText.setText(AppState.params.get("tpoint"));
    }

    /**
     * Title-bar setters; switchFragment hides or clears these views on every swap, so anything set
     * before a swap is lost.
     */
    public void setRightIcon(int resId) {
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(resId);
    }

    public void setRightIconClick(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public void setRightSecondIcon(int resId) {
        rightSecondIcon.setVisibility(View.VISIBLE);
        rightSecondIcon.setImageResource(resId);
    }

    public void setRightSecondClick(View.OnClickListener listener) {
        rightSecondIcon.setOnClickListener(listener);
    }

    /**
     * An empty string hides the text instead of showing a blank one; a null text throws, because
     * equals is called on it.
     */
    public void setRightText(String text) {
        if (text.equals("")) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(text);
        }
    }

    public void setRightTextClick(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * switchFragment calls this with an empty string, which leaves the title visible but blank.
     */
    public void setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * Same refresh as onResume, except the avatar is loaded with Glide tied to this fragment, and
     * it is loaded for guests too whenever imageUrl is set.
     */
    public void refreshUserInfo() {
        if (AppState.params != null) {
            pointText.setText(AppState.params.get("tpoint"));
            userIdText.setText(MyApplication.getUserInfo().userid);
            if (AppState.guestMode) {
                nameText.setText("未登录");
            } else {
                nameText.setText(AppState.params.get("userName"));
            }
            if (!TextUtils.isEmpty(AppState.params.get("imageUrl"))) {
                Glide.with(this).load(AppState.params.get("imageUrl") + "?key=" + TimeUtils.getCurrentDateString()).into(avatarImage);
            }
        }
    }

    /**
     * Shows a hint in the empty-state text; switchFragment hides it again on the next swap.
     */
    public void showEmptyText(String tips) {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(tips);
    }

    /**
     * Child fragment last passed to switchFragment; navigateTo checks it for unsaved profile
     * edits.
     */
    private Fragment currentFragment;
    /**
     * Swaps the child fragment in the title-bar frame and updates the menu to match.
     * currentFragment is recorded first so later navigateTo calls see the new child. The row for
     * the new fragment's type gets the selected colour and its arrow is hidden. For example,
     * PracticeFragment, opened by the test row, selects testLayout and hides rightPracticeIcon.
     * Types without a row, such as SettingFragment or UserInfoFragment, clear all highlights. The
     * host must be a BaseActivity, since it is cast to hide the keyboard.
     */
    public void switchFragment(Fragment fragment) {
        currentFragment = fragment;

        ((BaseActivity)getActivity()).hideKeyboard();
        emptyText.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        // A no-op listener replaces whatever right-icon handler the previous child set, so that
        // handler no longer runs.
        setRightIconClick(v -> {});
        rightIcon.setVisibility(View.INVISIBLE);
        rightSecondIcon.setVisibility(View.INVISIBLE);
        setTitle("");

        // commit schedules the replacement instead of running it now, so the new child is not
        // attached yet when the menu updates below run.
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.titlebar_framelayout, fragment);
        fragmentTransaction.commit();


        if ((fragment instanceof MyPointFragment)) {
            rightPointIcon.setVisibility(View.INVISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof LearnedLessonsFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.INVISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof PracticeFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.INVISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof TakeExamFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.INVISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof MyNoteFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.INVISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof MyMessageFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.INVISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof ExamRecordFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.INVISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        else if ((fragment instanceof AccountSecurityFragment)) {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.INVISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.message_button_unselect));
        }
        else {
            rightPointIcon.setVisibility(View.VISIBLE);
            rightCurseIcon.setVisibility(View.VISIBLE);
            rightPracticeIcon.setVisibility(View.VISIBLE);
            rightExamIcon.setVisibility(View.VISIBLE);
            rightNoteIcon.setVisibility(View.VISIBLE);
            rightMessageIcon.setVisibility(View.VISIBLE);
            rightRecordIcon.setVisibility(View.VISIBLE);
            rightSafeIcon.setVisibility(View.VISIBLE);
            pointLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            curseLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            testLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            examLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            noteLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            messageLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            recordLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
            safeLayout.setBackgroundColor(getResources().getColor(R.color.hyaline));
        }
        // The edit button is hidden for guests and while the profile editor itself is shown.
        if (AppState.guestMode || (fragment instanceof UserInfoFragment)) {
            changeInfoButton.setVisibility(View.GONE);
        } else {
            changeInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves login binding details and opens BindAccountFragment. For type "qq" the value is always
     * kept; for any other type it is kept only when loginFlag is 1, so another type with flag 0
     * and value "abc" stores an empty loginValue. loginType must not be null, because equals is
     * called on it.
     */
    public void setLoginInfo(String loginType, int loginFlag, String loginValue) {
        this.loginType = loginType;
        this.loginFlag = loginFlag;
        if (loginType.equals("qq")) {
            this.loginValue = loginValue;
        } else {
            if (loginFlag == 1) {
                this.loginValue = loginValue;
            } else {
                this.loginValue = "";
            }
        }
        navigateTo(true, new BindAccountFragment());
    }

    /**
     * Shows a fragment either as this screen's child (newFrag true, through switchFragment) or
     * through the host BaseActivity's showFragment. If the current child is a UserInfoFragment
     * that reports changes, a confirm dialog is shown instead; the navigation runs only on
     * confirm, and cancel does nothing. Returns true only when the dialog was shown, meaning
     * navigation is still pending; otherwise it returns false, including when the activity is
     * gone.
     */
    public boolean navigateTo(boolean newFrag, Fragment fragment) {
        if (currentFragment instanceof UserInfoFragment) {
            if (((UserInfoFragment)currentFragment).isChanged()) {
                DialogUtils.showTwoButtonDialog(getActivity(), "确认放弃本次编辑？", "确定", "取消", new Runnable() {
                    @Override
                    public void run() {
                        if (newFrag) {
                            switchFragment(fragment);
                        }
                        else {
                            ((BaseActivity)getActivity()).showFragment(fragment);
                        }
                    }
                }, null);
                return true;
            }
        }
        if (newFrag) {
            switchFragment(fragment);
        }
        else {
            if (getActivity() == null) return false;

            ((BaseActivity)getActivity()).showFragment(fragment);
        }
        return false;
    }

    /**
     * Fills the banner with advert pictures, and an empty list returns before anything changes. A
     * page click opens that advert's link in ShareWebViewActivity with its title and sharing
     * enabled; adverts without a link do nothing.
     */
    private void showBanner(List<ADMode.DataBean> banners) {
        ConvenientBanner bnHome = (ConvenientBanner) rootView.findViewById(R.id.banner_home);
        ArrayList<String> list = new ArrayList<>();
        for (ADMode.DataBean bean : banners) {
            list.add(bean.getPicUrl());
        }
        if (list.size() == 0) {
            return;
        }
        bnHome.setPages(BannerImageHolder::new, list)
                .setOnItemClickListener(position -> {
                    String linkUrl = banners.get(position).getLinkUrl();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        Intent intent = new Intent(getActivity(), ShareWebViewActivity.class);
                        intent.putExtra("title", banners.get(position).getAdvertTitle());
                        intent.putExtra("url", linkUrl);
                        intent.putExtra("isShare", true);
                        startActivity(intent);

                    }

                })
                .setManualPageable(true);
        // With two or more adverts the banner shows page dots and turns every 4000 ms. A single
        // advert turns off swiping and puts a click listener on the banner view itself, which
        // reads index 0.
        if (list.size() > 1) {
            bnHome.setPageIndicator(new int[]{R.mipmap.dian1, R.mipmap.dian}) //设置indicator
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .startTurning(4000L);
        } else {
            bnHome.setManualPageable(false);
            bnHome.setOnClickListener(v -> {
                String linkUrl = banners.get(0).getLinkUrl();
                if (!TextUtils.isEmpty(linkUrl)) {
                    Intent intent = new Intent(getActivity(), ShareWebViewActivity.class);
                    intent.putExtra("title", banners.get(0).getAdvertTitle());
                    intent.putExtra("url", linkUrl);
                    intent.putExtra("isShare", true);
                    startActivity(intent);

                }
            });
        }
    }
}
