/*
 * Shows a three-page intro pager; the third page adds buttons to open LoginActivity or to try the
 * app as a guest. The guest path chains requests: login calls doUserLogin, and on success stores
 * the credentials and AppState.currentUser, then calls loadUserDetail. loadUserDetail fetches a
 * session id, then requests getdetail, whose result goes to HomePageLoginListener and
 * HomePageErrorListener. A static reference to the live instance lets finishHomePage close this
 * screen from elsewhere.
 */
package bravario.com.bravario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.JsonRequest;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.UserMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends CommonActivity {

    final String tag = HomePageActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to the instance being
     * destroyed, so an older instance cannot wipe a newer one's reference.
     */
    private static Activity homeActivity;
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<>();
    Map<String, String> params = new HashMap<>();

    /**
     * Does nothing when no instance is alive.
     */
    public static void finishHomePage() {
        if (homeActivity != null) {
            homeActivity.finish();
        }
    }

    /**
     * Called only after a successful login. The id and password come from
     * MyApplication.getUserInfo(), and the first response is expected to carry the session id on
     * its first line.
     */
    private void loadUserDetail() {
        String url = "http://mobile.portal.example/useris/service/getusersidByUserAccount?userAccount=" + MyApplication.getUserInfo().userid + "&password=" + MyApplication.getUserInfo().password;
        VolleyService.addToQueue(this, new CharsetStringRequeset(Request.Method.GET, url,
                response -> {
                    try {
                        // For example, a response "abc\nxyz" gives the ssid "abc".
                        String ssid = response.split("\n")[0];
                        // the session id itself is not logged
                        Log.i(tag, "ssid received");
                        VolleyService.addToQueue(this, new CharsetStringRequeset("http://mobile.portal.example/useris/service/getdetail"
                                + "?userAccount=" + MyApplication.getUserInfo().userid
                                + "&ssid=" + ssid,
                                new HomePageLoginListener(this),
                                new HomePageErrorListener(this)
                        ));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        removeLoadingView();
                    }
                },
                error -> {
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
                    removeLoadingView();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        });
    }


    private void initViewPager() {
            viewPager = (ViewPager) findViewById(R.id.homepage_viewpager);
            // Three copies of one layout are inflated; instantiateItem picks each page's image by
            // its position.
            pageViews.add(LayoutInflater.from(this).inflate(R.layout.view_homepage, null));
            pageViews.add(LayoutInflater.from(this).inflate(R.layout.view_homepage, null));
            pageViews.add(LayoutInflater.from(this).inflate(R.layout.view_homepage, null));

            // A limit of 5 is above the page count of 3, so once created every page stays attached
            // and is not removed while the pager is used.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The page view itself is returned as the key, which is what isViewFromObject
                    // compares by identity.
                    container.addView(pageViews.get(position), 0);
                    ImageView imageViewitem = (ImageView) pageViews.get(position).findViewById(R.id.homepage_imageView);
                    if (position == 0) {
                        imageViewitem.setImageResource(R.mipmap.homepage1);
                    } else if (position == 1) {
                        imageViewitem.setImageResource(R.mipmap.homepage2);
                    }else if (position == 2) {
                        // Only the third page reveals and wires the two buttons, which are hidden
                        // on the first two pages.
                        imageViewitem.setImageResource(R.mipmap.hompage3);
                        Button button1  =pageViews.get(position).findViewById(R.id.homepage_try_btn);
                        Button button2  =pageViews.get(position).findViewById(R.id.homepage_login_btn);
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.VISIBLE);
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                                startActivity(intent)   ;
                            }
                        });
                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Guest mode is set before the request is sent, then a fixed guest
                                // account is logged in.
                                AppState.guestMode = true;
                                login("appuser","YOUR_GUEST_PASSWORD");
                            }
                        });
                    }
                    return pageViews.get(position);
                }

                @Override
                public int getCount() {
                    return pageViews.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_homepage);
        homeActivity = this;
        initViewPager();

    }

    @Override
    protected void onDestroy() {
        if (homeActivity == this) {
            homeActivity = null;
        }
        super.onDestroy();
    }
    /**
     * Shows the loading view first. Every failure path removes it, while a successful login leaves
     * it up for loadUserDetail's follow-up requests. The account and password are URL-encoded as
     * UTF-8.
     */
    private void login(final String userAccount, final String password) {
        try {
            showLoading();
            JsonRequest<UserMode> loginRequest = new JsonRequest<UserMode>(
                    Request.Method.GET,
                    "http://mobile.portal.example/bss/service/userService!doUserLogin.do"
                            + "?userAccount=" + URLEncoder.encode(userAccount, "UTF-8")
                            + "&userPassword=" + URLEncoder.encode(password, "UTF-8")
                            + "&code=YOUR_APP_CODE", UserMode.class, new Response.Listener<UserMode>() {
                @Override
                public void onResponse(UserMode res) {
                    // A 200 reply whose userType is not "1" is refused with a toast saying
                    // administrator accounts cannot sign in on mobile.
                    if (res.code == 200) {
                        if (!res.data.userType.equals("1")) {
                            Toast.makeText(HomePageActivity.this, "管理员帐号不可登录移动端", Toast.LENGTH_SHORT).show();
                            removeLoadingView();
                            return;
                        }

                        Log.i("DEV","登录成功帐号："+userAccount);

                        String userBindingType = res.data.userBindingType;
                        // A null or "0" binding type saves the account as typed; any other value
                        // saves the account name returned by the server instead.
                        if (userBindingType == null || userBindingType.equals("0")) {
                            MyApplication.saveLogin(userAccount,password);
                        } else {
                            MyApplication.saveLogin(res.data.userAccount,password);
                        }
                        AppState.currentUser = res;
                        loadUserDetail();
                    } else {
                        removeLoadingView();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkErrorHandler.showErrorToast(MyApplication.getContext(),error);
                    removeLoadingView();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    Log.i("DEV", "走了");
                    return map;
                }
            };

            VolleyService.addToQueue(HomePageActivity.this, loginRequest);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }



}
