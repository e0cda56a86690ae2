/*
 * Shows the courseware list for one course while counting study seconds on screen, and reports the
 * elapsed minutes when the user confirms leaving. onCreate builds the views, starts a background
 * counter thread, then requests the list. The counter posts each new total to whichever Handler is
 * in mHandler at that moment. onPause and onResume switch the step in add between 0 and 1, so
 * paused time is not counted. onResume installs a Handler that also accepts -1, the signal from
 * the network callback to attach the adapter. Each of the three exit confirmations calls addPoint
 * before finish.
 */
package com.mivetia.module.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.KeJianListMode;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.TitleBarUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeJianListActivity extends BaseActivity {

    /**
     * Set in onCreate and returned by getInstance so other screens can reach this activity, for
     * example to call setHandler or setAdd.
     */
    private static KeJianListActivity instance;

    private LinearLayout mExitLayout;
    private ListView mListView;
    private KeJianListAdapter mAdapter;
    private TitleBarUI mTitleBar;
    private TextView mTimeTv;
    /**
     * Loop flag for the counter thread; it is cleared in onDestroy so the thread ends after its
     * current sleep.
     */
    public boolean isTime = true;
    /**
     * Elapsed study seconds, written by the counter thread and read by the display handler and by
     * addPoint.
     */
    public int Time = 0;
    private List<KeJianListMode> mList = new ArrayList<KeJianListMode>();
    private RequestQueue mQueue;
    /**
     * Seconds added per tick: 1 while visible and 0 between onPause and onResume, so the count
     * holds still while paused but the thread keeps running.
     */
    private int add=1;
    /**
     * First display handler, bound to the main looper because field initialisation runs on the UI
     * thread; onResume replaces it, and it has no branch for -1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String time = null;
            // msg.what carries total seconds; for example 3725 gives 1小时2分5秒 and 125 gives 2分5秒.
            if (msg.what >= 3600) {
                //小时，分钟，秒
                time = (msg.what / 3600) + "小时" + msg.what % 3600 / 60 + "分" + msg.what % 60 + "秒";
            } else if (msg.what >= 60) {
                //分钟，秒
                time = msg.what / 60 + "分" + msg.what % 60 + "秒";
            } else {
                //秒
                time = msg.what + "秒";
            }
            mTimeTv.setText(time);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kejian_list);
        instance = this;
        initView();
        // The counter starts before the list is requested, so study time already runs while the
        // loading dialog is shown.
        startTime();
        initData();
    }


    private void startTime() {
        // Each pass adds add to Time and sends the total as the message code; mHandler is read
        // anew on each pass, so a replaced handler receives the later ticks.
        Thread t = new Thread() {
            public void run() {
                while (isTime) {
                    try {
                        Time+= add;
                        mHandler.sendEmptyMessage(Time);
                        // The sleep is inside the try, so an interrupt only cuts this wait short
                        // and the loop goes on while isTime holds.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    private void initView() {
        mTimeTv = (TextView) findViewById(R.id.kejian_shijian_tv);
        mListView = (ListView) findViewById(R.id.kejian_listview);
        mExitLayout = (LinearLayout) findViewById(R.id.kejian_exit_layout);
        mTitleBar = (TitleBarUI) findViewById(R.id.kejianlist_titlebar);
        mTitleBar.setZhongjianText("课件列表");
        mTitleBar.setLeftImageResources(R.drawable.left);
        // The left title-bar button asks for confirmation before leaving; the middle and right
        // callbacks do nothing.
        mTitleBar.setListener(new TitleBarListener() {
            @Override
            public void zuobian() {
                AlertDialog.Builder builder = new AlertDialog.Builder(KeJianListActivity.this);
                builder.setMessage("确定要退出课程吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Points are reported before finish, so the minutes sent are taken from
                        // Time at the moment of confirming.
                        addPoint();
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void zhongjian() {
            }

            @Override
            public void youbian() {
            }
        });

        // Same confirm-and-report flow as the title bar's left button.
        mExitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(KeJianListActivity.this);
                builder.setMessage("确定要退出课程吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        addPoint();
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Freezes the counter: the thread still wakes each second but adds 0 and resends the same
        // total.
        add=0;
    }

    @Override
    protected void onDestroy() {
        // Stops the counter loop; the thread leaves it within about one second.
        isTime = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        add=1;
        // A new handler is installed on every resume, so one given earlier through setHandler is
        // overwritten here. Code -1 is the load-finished signal from initData; every other code is
        // a seconds total.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==-1){
                    // The adapter wraps mList itself, the list the response parser filled, and is
                    // built when the -1 message arrives.
                    mAdapter = new KeJianListAdapter(KeJianListActivity.this, mList);
                    mListView.setAdapter(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Highlights the tapped row in red, then opens the detail screen with
                            // that row's id.
                            mAdapter.setClickItem(position);
                            mAdapter.notifyDataSetChanged();
                            Intent i = new Intent(KeJianListActivity.this, KeJianListDetailActivity.class);
                            i.putExtra("id", mList.get(position).id);
                            startActivity(i);

                        }
                    });
                }else{
                    String time = null;
                    if (msg.what >= 3600) {
                        //小时，分钟，秒
                        time = (msg.what / 3600) + "小时" + msg.what % 3600 / 60 + "分" + msg.what % 60 + "秒";
                    } else if (msg.what >= 60) {
                        //分钟，秒
                        time = msg.what / 60 + "分" + msg.what % 60 + "秒";
                    } else {
                        //秒
                        time = msg.what + "秒";
                    }
                    mTimeTv.setText(time);
                }
            }
        };
    }

    private void initData() {
        // The loading dialog is dismissed in both the success and the error callback.
        showDialog("数据加载中");
        mQueue = HttpTools.getQueen(this);
        // courseId falls back to 0 when the launching intent did not supply it.
        mQueue.add(new CharsetStringRequeset("http://mobile.faxuan.example/sss/service/getcourseware?"+ "courseId=" + getIntent().getIntExtra("courseId", 0),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("KJL", response);
                        String[] str_list = response.split("\n");
                        // length/2 is 0 only for a single line, which is treated as an empty
                        // result; parsing and the -1 message still go ahead.
                        if (str_list.length/2 == 0){
                            Toast t = Toast.makeText(KeJianListActivity.this,"没有内容了",Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER,0,0);
                            t.show();
                        }
                        for (int i = 0; i < (str_list.length - 1) / 2; i++) {
                            Log.i("KJL", "STR::::" + str_list[i * 2 + 2]);
                            // Each record has the form id_title_type; the first three
                            // underscore-separated fields are used in that order.
                            String[] value = str_list[i * 2 + 2].split("_");
                            KeJianListMode mode = new KeJianListMode();
                            mode.id = value[0];
                            mode.title = value[1];
                            mode.type = value[2];
                            mList.add(mode);
                        }
                        // Asks the current handler to build the adapter on the main thread; this
                        // is sent even when no records were parsed.
                        mHandler.sendEmptyMessage(-1);
                        dismissDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorUtils.showToast(MyApplication.getContext(), error);
                dismissDialog();

            }
        }));
    }

    public static KeJianListActivity getInstance(){
        return instance;
    }

    /**
     * Lets other code take the tick and -1 messages until the next onResume installs this
     * activity's own handler again.
     */
    public void setHandler(Handler handler){
        this.mHandler=handler;
    }

    /**
     * Lets other code change the step per tick, for example 0 to hold the count still and 1 to
     * resume it.
     */
    public void setAdd(int add){
        this.add=add;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity stays until the user confirms; other
        // keys get the default handling.
        if (event.KEYCODE_BACK == keyCode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this); //先得到构造器
            builder.setMessage("确定要退出学习吗?"); //设置内容
            builder.setTitle("提示"); //设置标题
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { //设置确定按钮
                    addPoint();
                    dialog.dismiss(); //关闭dialog
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show(); //生成dialog并且显示
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void addPoint(){
        // Reports study time in whole minutes via stime; Time/60 truncates, so 150 seconds sends 2
        // and anything under 60 sends 0. The account and domain code come from the login data held
        // in AppStore.
        HttpTools.requestByGet(this, new CharsetStringRequeset(Request.Method.GET,
                        "http://mobile.faxuan.example/pss/service/postPoint?operateType=spoint&userAccount="+ AppStore.user.data.userAccount+"&domainCode="+AppStore.user.data.domainCode+"&stime="+Time/60,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String resultBean) {
                                Log.i("KJL积分",resultBean);
                            }
                        }, new Response.ErrorListener() {
                    // Failures are not shown to the user.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        Log.i("KJL","走了");
                        return map;
                    }
                }
        );
    }

}
