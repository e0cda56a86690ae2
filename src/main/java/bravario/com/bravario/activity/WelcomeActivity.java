/*
 * Splash screen that decides where the app goes after startup. onCreate applies the theme, then
 * initViews starts app components and a 3-second timer, after a privacy dialog if needed, and
 * loadStartupData requests the splash picture and version info. When the picture request ends,
 * successfully or not, message 1 shows the picture and, if a user is saved, logs in. The login and
 * session requests chain from there. Each network outcome either acts at once, if the timer has
 * already fired, or is stored in pendingState. When the timer fires, message 0 goes home, goes to
 * login, or acts on pendingState. The timeUp flag and pendingState let whichever finishes last,
 * the timer or the network, make the final move.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.state.AppState;

import app.util.DialogUtils;
import app.util.JsonRequest;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.ThemeUtil;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.UserInfo;
import bravario.com.bravario.mode.UserMode;
import bravario.com.bravario.mode.VerssionUpdataMode;
import bravario.com.bravario.mode.WelcomPicMode;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity{
    final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Theme resource applied in onCreate; on restore it is read from saved state under the key
     * "theme".
     */
    public int theme = R.style.AppTheme_Blue;

    Map<String, String> params = new HashMap();
    private ImageView splashImage;
    private ImageView loadingImage;
    private FrameLayout contentFrame;
    /**
     * Outcomes stored in pendingState when a network result arrives before the timer fires;
     * message 0 acts on them later.
     */
    private static final int STATE_LOGIN = 1;
    private static final int STATE_BASE = 2;
    private static final int STATE_NO_NETWORK = 3;
    private static final int STATE_ERROR = 4;
    /**
     * Set when the timer fires. Network callbacks check it to choose between acting now and
     * storing a pendingState.
     */
    private boolean timeUp = false;
    /**
     * Splash picture response; stays null while no picture request has succeeded.
     */
    private WelcomPicMode welcomePic;
    /**
     * -1 means no network outcome has been stored yet.
     */
    private int pendingState = -1;
    private boolean picLoaded = false;
    /**
     * Used only to post and cancel timeoutTask.
     */
    private Handler handler = new Handler();

    /**
     * Second login step: fetches a session id with the saved credentials, then requests the user
     * details with it. WelcomeConfigListener and WelcomeErrorListener handle that second reply.
     */
    private void loadUserDetail() {

        final String configUrl = "http://mobile.service.example/useris/service/getusersidByUserAccount?userAccount="+MyApplication.getUserInfo().userid+"&password="+MyApplication.getUserInfo().password;
        VolleyService.addToQueue(this, new CharsetStringRequeset(0, configUrl, response -> {
                    try {
                        // The session id is the first line of the plain-text reply; for example,
                        // "abc\nxyz" gives "abc". Exceptions are only printed, and no pendingState
                        // is stored.
                        String[] fields = response.split("\n");
                        String ssid = fields[0];
                        Log.i(TAG, "ssid received");
                        final String detailUrl = "http://mobile.service.example/useris/service/getdetail?userAccount="+MyApplication.getUserInfo().userid+"&ssid="+ssid;
                        VolleyService.addToQueue(this, new CharsetStringRequeset(detailUrl, new WelcomeConfigListener(this), new WelcomeErrorListener(this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request shows a toast and also goes through handleRequestError,
                    // which picks the no-network or error outcome.
                    NetworkErrorHandler.showErrorToast(MyApplication.getAppContext(), error);
                    WelcomeActivity.this.handleRequestError(error);
                }){
                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        HashMap<String, String> result = new HashMap<String, String>();
                        return result;
                    }
                }
        );
    }


    /**
     * Posted 3 seconds after startup. It marks the timer as done and asks message 0 to make the
     * routing decision.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            WelcomeActivity.this.timeUp = true;
            WelcomeActivity.this.messageHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Main-thread handler for two messages. Message 0 routes once the timer has fired; message 1
     * runs after the splash picture request ends, success or error.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    handler.removeCallbacks(WelcomeActivity.this.timeoutTask);
                    // Routing order: home if MyApplication.shouldOpenHome says so, then the
                    // saved-user path, and login otherwise.
                    if (MyApplication.shouldOpenHome()) {
                        Intent intent = new Intent(WelcomeActivity.this, HomePageActivity.class);
                        WelcomeActivity.this.startActivity(intent);
                        WelcomeActivity.this.finish();
                    } else if (MyApplication.hasSavedUser()) {
                        // No network outcome yet. timeUp stays true, so whichever callback ends
                        // next navigates or shows its view directly.
                        if (WelcomeActivity.this.pendingState == -1) {
                            WelcomeActivity.this.timeUp = true;
                        } else if (WelcomeActivity.this.pendingState == STATE_LOGIN) {
                            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                            AppState.needRefresh = false;
                            WelcomeActivity.this.startActivity(intent);
                            WelcomeActivity.this.finish();
                        } else if (WelcomeActivity.this.pendingState == STATE_BASE) {
                            Intent intent = new Intent(WelcomeActivity.this, BaseActivity.class);
                            AppState.dirty = false;
                            WelcomeActivity.this.startActivity(intent);
                            WelcomeActivity.this.finish();
                        } else if (WelcomeActivity.this.pendingState == STATE_NO_NETWORK) {
                            WelcomeActivity.this.showNoNetworkView();
                        } else if (WelcomeActivity.this.pendingState == STATE_ERROR) {
                            WelcomeActivity.this.showServerErrorView();
                        }
                    } else {
                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                        AppState.needRefresh = false;
                        WelcomeActivity.this.startActivity(intent);
                        WelcomeActivity.this.finish();
                    }
                    break;
                case 1:
                    // The picture is loaded only when the request succeeded and gave a non-empty
                    // resource URL.
                    if (WelcomeActivity.this.welcomePic != null && !WelcomeActivity.this.welcomePic.data.ResourceUrl.equals("")) {
                        com.bumptech.glide.Glide.with(getApplicationContext()).load(WelcomeActivity.this.welcomePic.data.ResourceUrl).into(WelcomeActivity.this.splashImage);
                    }
                    // Login runs only after the picture request has ended and only when a saved
                    // user exists. Without one, message 0 later sends the user to login.
                    if (MyApplication.hasSavedUser()) {
                        UserInfo user = MyApplication.getUserInfo();
                        Log.i("CYX", "ServiceCommon.ServicePath+\"/bss/service/userService!doUserLogin.do?userAccount=\"+user.userid+\"&userPassword=\"+user.password+\"&code=YOUR_APP_CODE\"");
                        JsonRequest<UserMode> userRequest = new JsonRequest<UserMode>(0, "http://mobile.service.example/bss/service/userService!doUserLogin.do?userAccount="+user.userid+"&userPassword="+user.password+"&code=YOUR_APP_CODE", UserMode.class, new Response.Listener<UserMode>() {
                            @Override
                            public void onResponse(UserMode response) {
                                // Code 200 stores the user and moves on to loadUserDetail. Any
                                // other code means the saved login failed, so the user goes to the
                                // login screen now if the timer has fired, or stores STATE_LOGIN
                                // for message 0 to act on.
                                if (response.code == 200) {
                                    AppState.currentUser = response;
                                    WelcomeActivity.this.loadUserDetail();
                                } else {
                                    if (WelcomeActivity.this.timeUp) {
                                        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                                        AppState.needRefresh = false;
                                        WelcomeActivity.this.startActivity(intent);
                                        WelcomeActivity.this.finish();
                                    } else {
                                        WelcomeActivity.this.pendingState = STATE_LOGIN;
                                    }
                                }
                            }
                        }, error -> WelcomeActivity.this.handleRequestError(error)){
                            @Override
                            protected Map<String, String> getParams() {
                                return new HashMap<String, String>();
                            }
                        };
                        VolleyService.addToQueue(WelcomeActivity.this, userRequest);
                    }
            }

        }


    };

    /**
     * Sends two independent requests. The splash picture request posts message 1 whether it
     * succeeds or fails, which carries startup on. The version request only stores its result in
     * AppState, and its errors are ignored. The retry buttons on the error views call this again,
     * which re-runs the login chain through message 1.
     */
    private void loadStartupData() {
        Log.i("CYX", "http://apps.service.example/appbss/service/wpageService!getLoginLeadPage.do?gageid=0");
        VolleyService.addToQueue(WelcomeActivity.this, new JsonRequest<WelcomPicMode>(0, "http://apps.service.example/appbss/service/wpageService!getLoginLeadPage.do?gageid=0",
                WelcomPicMode.class, new Response.Listener<WelcomPicMode>() {
            @Override
            public void onResponse(WelcomPicMode response) {
                WelcomeActivity.this.welcomePic = response;
                WelcomeActivity.this.picLoaded = true;
                Log.i("CYX", "PicUrl::::::::" + response.data.ResourceUrl);
                WelcomeActivity.this.messageHandler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure still sends message 1, so login goes ahead without a picture.
                WelcomeActivity.this.messageHandler.sendEmptyMessage(1);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                Log.i("CYX","走了");
                return params;
            }
        });
        // version update info
        Log.i("version", "http://apps.service.example/appbss/service/applyService!doGetMessage.do?version=%@&machineCode=100002");
        VolleyService.addToQueue(WelcomeActivity.this, new JsonRequest<VerssionUpdataMode>(0, "http://apps.service.example/appbss/service/applyService!doGetMessage.do?version="+VersionUtil.getVersion(this)+"&machineCode=100002",
                VerssionUpdataMode.class, new Response.Listener<VerssionUpdataMode>() {
            @Override
            public void onResponse(VerssionUpdataMode response) {
                AppState.updataMode=response;
            }
        }, error -> {

        }){
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A fresh start takes the theme from ThemeUtil. A restore prefers the saved value and
        // falls back to ThemeUtil.
        if (savedInstanceState == null) {
            theme = ThemeUtil.getTheme(this);
        } else {
            theme = savedInstanceState.getInt("theme", ThemeUtil.getTheme(this));
        }
        setTheme(theme);
        setContentView(R.layout.activity_welcome);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.initViews();
        // This runs even while the privacy dialog from initViews is open; only the timer waits for
        // agreement.
        this.loadStartupData();
        AppState.isSyning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout and any queued messages, so neither leads to navigation after
        // destruction.
        handler.removeCallbacks(timeoutTask);
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        splashImage = findViewById(R.id.welcome_imageview);
        loadingImage=findViewById(R.id.welcome_loading_img);
        contentFrame = findViewById(R.id.welcome_framelayout);

        // Without earlier privacy agreement, components, services, the loading animation and the
        // timer start only once the user agrees. Declining stores the refusal and finishes the
        // activity.
        if(!MyApplication.isPrivacyAgreed()){
            DialogUtils.showPrivacyDialog(this, new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImage);
                    MyApplication.setPrivacyAgreed(true);
                    MyApplication.getInstance().initComponents();
                    MyApplication.getInstance().initServices();
                    handler.postDelayed(timeoutTask, 3000);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    MyApplication.setPrivacyAgreed(false);
                    WelcomeActivity.this.finish();
                }
            });
        }else{
            MyApplication.getInstance().initComponents();
            MyApplication.getInstance().initServices();
            com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImage);
            handler.postDelayed(timeoutTask, 3000);
        }
    }

    /**
     * Fetches the session id like loadUserDetail's first step, stores it under "sid" in
     * preferences, then ends startup. It opens BaseActivity at once if the timer has fired, or
     * stores STATE_BASE otherwise.
     */
    public void loadSessionId() {
        final String configUrl = "http://mobile.service.example/useris/service/getusersidByUserAccount?userAccount="+MyApplication.getUserInfo().userid+"&password="+MyApplication.getUserInfo().password;
        VolleyService.addToQueue(this, new CharsetStringRequeset(0, configUrl, response -> {
                    try {
                        String[] fields = response.split("\n");
                        String sid = fields[0];
                        PrefUtil2.commitString("sid", sid);
                        if (WelcomeActivity.this.timeUp) {
                            Intent intent = new Intent(WelcomeActivity.this, BaseActivity.class);
                            AppState.dirty = false;
                            WelcomeActivity.this.startActivity(intent);
                            WelcomeActivity.this.finish();
                        } else {
                            WelcomeActivity.this.pendingState = STATE_BASE;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    NetworkErrorHandler.showErrorToast(MyApplication.getAppContext(), error);
                    WelcomeActivity.this.handleRequestError(error);
                }){
                    @Override
                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                        HashMap<String, String> result = new HashMap<String, String>();
                        return result;
                    }
                }
        );
    }
    /**
     * Replaces the frame's content with the loading layout and starts its animated image.
     */
    protected void showLoadingView() {
        this.contentFrame.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        this.contentFrame.addView(inflater.inflate(R.layout.view_loading, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageView loadingImage=contentFrame.findViewById(R.id.loading_view_imaeview);
        com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(R.mipmap.myloading)).into(loadingImage);
    }

    /**
     * Shown for timeout or no-connection errors. Retry repeats loadStartupData and switches to the
     * loading view while it runs.
     */
    protected void showNoNetworkView() {
        this.contentFrame.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        this.contentFrame.addView(inflater.inflate(R.layout.view_nointernet, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        Button button = (Button)this.contentFrame.findViewById(R.id.nointernet_view_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.this.loadStartupData();
                WelcomeActivity.this.showLoadingView();
            }
        });
    }

    /**
     * Shown for any other request error, with the same retry behavior as the no-network view.
     */
    protected void showServerErrorView() {
        this.contentFrame.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        this.contentFrame.addView(inflater.inflate(R.layout.view_othererror, null), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        Button button = (Button) contentFrame.findViewById(R.id.othererror_view_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.this.loadStartupData();
                WelcomeActivity.this.showLoadingView();
            }
        });
    }

    // network-type errors show the no-network view, everything else the generic error view
    void handleRequestError(VolleyError error) {
        // Before the timer fires, the outcome is only stored, and its view appears when message 0
        // reads pendingState. For example, a TimeoutError at 1 s stores STATE_NO_NETWORK, and the
        // no-network view shows at 3 s.
        if ((error instanceof com.android.volley.TimeoutError) || (error instanceof com.android.volley.NoConnectionError)) {
            if (WelcomeActivity.this.timeUp) {
                showNoNetworkView();
            } else {
                WelcomeActivity.this.pendingState = STATE_NO_NETWORK;
            }
        } else if (WelcomeActivity.this.timeUp) {
            showServerErrorView();
        } else {
            WelcomeActivity.this.pendingState = STATE_ERROR;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the activity's default key
        // handling is skipped.
        return false;
    }
}
