/*
 * Hosts the main screen, a container that shows one of four fragments (messages, courses, exams,
 * personal) picked by a bottom tab bar whose icons are swapped so only the chosen tab shows its
 * active image. On creation it picks a database folder, which on some API levels needs a runtime
 * storage-permission request first. It then builds the per-user database config, wires the tabs,
 * reports a point event, loads the front theme and opens the personal fragment when AppState.dirty
 * is set, or the message fragment otherwise. currentFragment is the state shared by tab clicks,
 * showFragment and permission forwarding. checkNotice and loadNotice fetch notice lists over
 * Volley and compare them with the local database to set hasNewNotice.
 */
package bravario.com.bravario.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.event.RefreshObservable;
import app.state.AppState;
import app.util.FileUtils;
import app.util.PrefUtil2;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.fragment.ExamListFragment;
import bravario.com.bravario.fragment.CurseFragment;
import bravario.com.bravario.fragment.MessageFragment;
import bravario.com.bravario.fragment.MineFragment;
import bravario.com.bravario.fragment.StatusBarFragment;
import bravario.com.bravario.mode.ExamMode;
import bravario.com.bravario.mode.FrontThemeMode;
import bravario.com.bravario.mode.KeJianListMode;
import bravario.com.bravario.mode.examNotifyListMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BaseActivity extends CommonActivity {
    protected Context context;
    protected android.app.Application application;
    /**
     * Fragment currently placed in the container; tab handlers, showFragment and request code 1011
     * all read it.
     */
    private StatusBarFragment currentFragment;
    private FragmentTransaction fragmentTransaction;
    private RequestQueue requestQueue;

    /**
     * Static handle set in onCreate, so the most recently created instance is the one returned,
     * and it is null before the first onCreate.
     */
    private static BaseActivity instance;
    private String pendingUrl;
    private String noticeUrl = "";
    private ArrayList<examNotifyListMode> notifyList = new ArrayList<>();
    DbManager dbManager;
    private int pendingCount = 0;
    /**
     * Both flags are reset by checkNotice; noticeRequested limits loadNotice to a single follow-up
     * request for the information list.
     */
    public boolean hasNewNotice = false;
    public boolean noticeRequested = false;
    String pendingMessage = "";

    /**
     * Set right before each initDb call, by installApk or onRequestPermissionsResult, and read by
     * initDb as the database folder.
     */
    public File dbDir = null;

    // Reports the lpoint operation for the current user
    private void postPointRecord() {
        // Query values are joined without URL encoding, and AppState.currentUser with its data
        // must already be set when onCreate reaches this.
        String url = "http://mobile.lawportal.example/pss/service/postPoint?operateType=lpoint&userAccount=" +
                AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode +
                "&version=" + VersionUtil.getVersion(this);
        // Only the URL and this activity are passed; no response is handled here.
        VolleyService.sendWithSsidAlias(url, this);
    }

    private void loadFrontTheme() {
        // The loading view shown here is removed in both the success and the error callback.
        showLoading();
        String url = "http://mobile.lawportal.example/bss/service/baseThemeService!doGetFrontTheme.do?domainCode=" + AppState.currentUser.data.domainCode;
        VolleyService.addToQueue(this, new CharsetStringRequeset(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        FrontThemeMode mode = gson.fromJson(response, FrontThemeMode.class);
                        // Only a code of 200 stores the theme data and notifies refresh observers;
                        // any other code just removes the loading view.
                        if (mode.getCode() == 200) {
                            PrefUtil2.saveFrontTheme(mode.getData());
                            // Observers are notified after the theme is saved, so they read the
                            // new value.
                            RefreshObservable.getInstance().notifyRefresh();
                        }
                        removeLoadingView();
                    }
                }, error -> removeLoadingView()));
    }

    /**
     * Returns the static instance typed as a plain Activity, so callers needing BaseActivity
     * members must cast.
     */
    public static Activity getInstance() {
        return instance;
    }


    //底部按钮
    private RelativeLayout messageTab, courseTab, myTab, examTab;
    private ImageView messageIcon, courseIcon, myIcon, examIcon;

    /**
     * Must run after setContentView because it looks the tab views up in the inflated layout; the
     * icon fields stay null until then, and every later icon change depends on them.
     */
    private void bindTabs() {
        messageTab = findViewById(R.id.activity_main_message);
        courseTab = findViewById(R.id.activity_main_course);
        examTab = findViewById(R.id.activity_main_exam);
        myTab = findViewById(R.id.activity_main_my);

        messageIcon = findViewById(R.id.tab_img1);
        courseIcon = findViewById(R.id.tab_img2);
        examIcon = findViewById(R.id.tab_img3);
        myIcon = findViewById(R.id.tab_img4);

        messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the personal fragment is shown, switching is delegated to its navigateTo
                // with false and a fresh target, and neither currentFragment nor the icons change
                // here.
                if (currentFragment instanceof MineFragment)
                    ((MineFragment) currentFragment).navigateTo(false, new MessageFragment());
                else {
                    // Otherwise a new fragment replaces the container and only the message icon
                    // takes its active image, while the other three take the variants ending in 2.
                    currentFragment = new MessageFragment();
                    switchFragment(currentFragment);

                    messageIcon.setImageResource(R.mipmap.message);
                    courseIcon.setImageResource(R.mipmap.study2);
                    examIcon.setImageResource(R.mipmap.exam2);
                    myIcon.setImageResource(R.mipmap.my2);
                }
            }
        });
        courseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment instanceof MineFragment)
                    ((MineFragment) currentFragment).navigateTo(false, new CurseFragment());
                else {
                    currentFragment = new CurseFragment();
                    switchFragment(currentFragment);

                    messageIcon.setImageResource(R.mipmap.message2);
                    courseIcon.setImageResource(R.mipmap.study);
                    examIcon.setImageResource(R.mipmap.exam2);
                    myIcon.setImageResource(R.mipmap.my2);
                }
            }
        });
        examTab.setOnClickListener(v -> {
            if (currentFragment instanceof MineFragment)
                ((MineFragment) currentFragment).navigateTo(false, new ExamListFragment());
            else {
                currentFragment = new ExamListFragment();
                switchFragment(currentFragment);

                messageIcon.setImageResource(R.mipmap.message2);
                courseIcon.setImageResource(R.mipmap.study2);
                examIcon.setImageResource(R.mipmap.exam);
                myIcon.setImageResource(R.mipmap.my2);
            }
        });
        myTab.setOnClickListener(v -> {
            // Even for its own tab, a shown MineFragment is handed a new MineFragment through
            // navigateTo instead of being replaced here.
            if (currentFragment instanceof MineFragment)
                ((MineFragment) currentFragment).navigateTo(false, new MineFragment());
            else {
                currentFragment = new MineFragment();
                switchFragment(currentFragment);

                messageIcon.setImageResource(R.mipmap.message2);
                courseIcon.setImageResource(R.mipmap.study2);
                examIcon.setImageResource(R.mipmap.exam2);
                myIcon.setImageResource(R.mipmap.my);
            }
        });
    }

    /**
     * loadNotice uses the requestQueue cached here, so it must not be called before this runs.
     */
    private void initApp() {
        application = getApplication();
        requestQueue = VolleyService.getRequestQueue(this);

        this.context = this;
    }

    /**
     * Builds the per-user xUtils config into MyApplication.daoConfig, named with the user id and
     * stored under dbDir; it does not open the database, which happens later through x.getDb.
     */
    private void initDb(){
        //创建账号对应的数据库
        MyApplication.daoConfig = new DbManager.DaoConfig()
                .setDbDir(dbDir)//sd卡数据库存储路径

                .setDbName("faxuan_db" + MyApplication.getUserInfo().userid)//创建数据库的名称
                .setDbVersion(10)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // On an upgrade to version 10, each of the five columns is added in its
                        // own try, so one column that throws does not stop the rest from being
                        // added.
                        try {
                            db.addColumn(KeJianListMode.class, "CourseWareStuts");
                        } catch (Exception e) {
                            // 若数据库没有发生过属性变化,或已经添加过该字段 会执行异常
                            e.printStackTrace();
                        }

                        try {
                            db.addColumn(KeJianListMode.class, "curseId");
                        } catch (Exception e) {
                            // 若数据库没有发生过属性变化,或已经添加过该字段 会执行异常
                            e.printStackTrace();
                        }

                        try {
                            db.addColumn(ExamMode.class, "examDiplomaId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            db.addColumn(ExamMode.class, "industryCodes");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            db.addColumn(KeJianListMode.class, "isThereLink");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });//设置更新表的监听


    }
    public void installApk() {
        // On Android P and up, and below M, the app's external files folder is used at once and
        // initDb runs synchronously; on M through O, storage permissions are requested and the
        // folder is chosen later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            dbDir = getExternalFilesDir("");

            initDb();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Request code 1010 must match the branch in onRequestPermissionsResult that finishes
            // the database setup.
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]), 1010);
        } else {
            dbDir = getExternalFilesDir("");

            initDb();
        }
    }

    public void hideKeyboard() {
        // Any exception is swallowed, including the NullPointerException when no view has focus,
        // so the call then does nothing.
        try {
            InputMethodManager manage = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manage.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Returns whichever fragment the tabs, showFragment or onCreate last stored.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {//如果事一个权限的适配请求
        // Code 1010 is the storage request from installApk; only the first result, the write
        // permission as listed first, decides between FileUtils.getDataDir and the app's external
        // files folder.
        if (requestCode == 1010) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dbDir = FileUtils.getDataDir();
            } else {
                dbDir = getExternalFilesDir("");
            }
            initDb();
            // Opens the database with the config just built, replacing the dbManager obtained in
            // onCreate.
            dbManager = x.getDb(MyApplication.daoConfig);
        }else if (requestCode == 1011) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Code 1011 belongs to the current fragment, so the result is forwarded to it; the
                // framework Fragment callback exists from M on, hence the version check.
                currentFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
        // The superclass is called for every request code, after this class has handled its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The system time is synced each time the screen comes to the front, not only on creation.
        VolleyService.syncSystemTime(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_layout);

        // The instance is published before anything below starts callbacks that may call
        // getInstance.
        instance = this;
        MyApplication myApplication = (MyApplication) getApplicationContext();
        // Runs before getDb so that on P and up and below M the config already exists when the
        // database is opened.
        installApk();
        dbManager = x.getDb(myApplication.getDaoConfig());
        initApp();
        // Tabs are bound before the icon updates below, which depend on the icon fields.
        bindTabs();

        postPointRecord();
        loadFrontTheme();

        // When AppState.dirty is true the personal fragment opens with its icon active; when
        // false, messages open and the icons stay as the layout defines them.
        if (AppState.dirty) {
            currentFragment = new MineFragment();
            switchFragment(currentFragment);

            messageIcon.setImageResource(R.mipmap.message2);
            courseIcon.setImageResource(R.mipmap.study2);
            examIcon.setImageResource(R.mipmap.exam2);
            myIcon.setImageResource(R.mipmap.my);
        } else {
            currentFragment = new MessageFragment();
            switchFragment(currentFragment);
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; a shallow clone of notifyList goes
     * under the key noifylist, which the receiving activity must read.
     */
    public void turn2Notify(View v) {
        Intent intent = new Intent();
        intent.setClass(this, NotifyListActivity.class);
        Bundle bundle = new Bundle();
        if (notifyList != null) {
            bundle.putParcelableArrayList("noifylist", (ArrayList<? extends Parcelable>) notifyList.clone());
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Replaces whatever is in the container; commit is asynchronous, so the fragment is not yet
     * attached when this returns, and currentFragment is not touched here.
     */
    protected void switchFragment(Fragment fragment) {
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.base_activty_layout, fragment);
        fragmentTransaction.commit();
    }

    public void runInBackground(Runnable r) {
        // The runnable is handed to VolleyService.fetchDetail with false; how and when it runs is
        // decided there.
        VolleyService.fetchDetail(this, r, false);
    }

    /**
     * Unlike the tab handlers, this never delegates to MineFragment; any fragment of another type
     * is ignored, leaving currentFragment and the screen unchanged.
     */
    public void showFragment(Fragment fragment) {
        if (fragment instanceof MessageFragment) {
            currentFragment = (MessageFragment) fragment;
            switchFragment(currentFragment);

            messageIcon.setImageResource(R.mipmap.message);
            courseIcon.setImageResource(R.mipmap.study2);
            examIcon.setImageResource(R.mipmap.exam2);
            myIcon.setImageResource(R.mipmap.my2);
        } else if (fragment instanceof CurseFragment) {
            currentFragment = (CurseFragment) fragment;
            switchFragment(currentFragment);

            messageIcon.setImageResource(R.mipmap.message2);
            courseIcon.setImageResource(R.mipmap.study);
            examIcon.setImageResource(R.mipmap.exam2);
            myIcon.setImageResource(R.mipmap.my2);
        } else if (fragment instanceof ExamListFragment) {
            currentFragment = (ExamListFragment) fragment;
            switchFragment(currentFragment);

            messageIcon.setImageResource(R.mipmap.message2);
            courseIcon.setImageResource(R.mipmap.study2);
            examIcon.setImageResource(R.mipmap.exam);
            myIcon.setImageResource(R.mipmap.my2);
        } else if (fragment instanceof MineFragment) {
            currentFragment = (MineFragment) fragment;
            switchFragment(currentFragment);

            messageIcon.setImageResource(R.mipmap.message2);
            courseIcon.setImageResource(R.mipmap.study2);
            examIcon.setImageResource(R.mipmap.exam2);
            myIcon.setImageResource(R.mipmap.my);
        }
    }

    public void checkNotice() {
        // Both flags are cleared so each check starts fresh; with no domainCode in AppState.params
        // nothing is requested and hasNewNotice stays false.
        noticeRequested = false;
        hasNewNotice = false;

        String domainCode = AppState.params.get("domainCode");
        if (domainCode == null) return;

        loadNotice("http://apps.lawportal.example/appbss/service/appNoticeService!getNoticelist.do?domainCode=" + domainCode);
    }

    // Sets hasNewNotice when an unread entry exists; otherwise the information list is checked once as well
    public void loadNotice(String url) {
        requestQueue.add(new CharsetStringRequeset(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading view is removed as soon as any response arrives, before
                        // parsing.
                        removeLoadingView();

                        // The body must be a JSON array; each element is mapped and its noticeId
                        // is looked up in the local database.
                        JsonElement element = new JsonParser().parse(response);
                        JsonArray jsonArray = element.getAsJsonArray();
                        Gson gson = new Gson();
                        try {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                examNotifyListMode mode = gson.fromJson(
                                        jsonArray.get(i), examNotifyListMode.class
                                );
                                examNotifyListMode mode0 = dbManager.selector(examNotifyListMode.class)
                                        .where("noticeId", "=", mode.noticeId).findFirst();
                                // A stored entry with a nonzero readflag counts as read, so the
                                // loop moves on; an entry missing locally or stored with readflag
                                // 0 counts as new, sets the flag, broadcasts send_ok once and ends
                                // the loop. Example: A stored as read, then B absent, so A is
                                // skipped and B sets hasNewNotice.
                                if (mode0 != null && mode0.readflag != 0) {
                                    hasNewNotice = false;
                                    continue;
                                }

                                hasNewNotice = true;

                                Intent intent = new Intent();
                                intent.setAction("send_ok");
                                sendBroadcast(intent);
                                break;
                            }
                        } catch (DbException e) {
                        }

                        // The first pass with nothing new asks once for the information list;
                        // noticeRequested is set before that call, so that second pass cannot call
                        // again, and each checkNotice leads to at most two requests.
                        if (!noticeRequested && !hasNewNotice) {
                            noticeRequested = true;

                            String domainCode = AppState.params.get("domainCode");
                            if (domainCode == null) return;

                            loadNotice("http://apps.lawportal.example/appbss/service/appInfoMationService!getInformation.do?domainCode=" + domainCode);
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors leave both flags as checkNotice set them.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }
}
