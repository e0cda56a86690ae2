/*
 * Shows a tabbed list of articles fetched over HTTP with Volley, records which items the user has
 * opened in a local xUtils database, and offers an optional game entry and an account-binding
 * reminder. onCreateView wires the views, registers a broadcast receiver and a theme observer,
 * then starts the first news and game requests. Tab clicks, pull-to-refresh and load-more each
 * reset or advance the shared paging fields and call loadNews or loadLaws. Each response refills
 * the shared messages list and posts to the Handler, which either builds the adapter (what 0) or
 * refreshes it (what 1), then updates the cached copy and the end-of-list check. Once an adapter
 * exists, a failed request restores the cached copy through the same Handler path.
 */
package bravario.com.bravario.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mivetia.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.MessageListAdapter;
import app.state.AppState;
import app.event.RefreshObservable;
import app.util.NetworkErrorHandler;
import app.util.PrefUtil2;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.wangkai.activity.WebActivity;
import bravario.com.bravario.activity.AccountSecurityActivity;
import bravario.com.bravario.activity.BaseActivity;
import bravario.com.bravario.activity.ContactUsActivity;
import bravario.com.bravario.activity.GameActivity;
import bravario.com.bravario.activity.LoginActivity;
import bravario.com.bravario.activity.MessageDetailActivity;
import bravario.com.bravario.activity.MessageVideoActivity;
import bravario.com.bravario.activity.MyPointActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.BindingNotifyDBMode;
import bravario.com.bravario.dbmode.MessageDBMode;
import bravario.com.bravario.mode.FrontThemeMode;
import bravario.com.bravario.mode.GameMode;
import bravario.com.bravario.mode.MessageListMode;
import bravario.com.bravario.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Fragment hosting the list screen; as an Observer it re-reads the theme titles whenever
 * RefreshObservable notifies it.
 */
public class MessageFragment extends StatusBarFragment implements Observer {
    /**
     * The body is empty, so nothing is written into the saved state bundle and super is not
     * invoked.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private TextView pointText, emptyText;
    private TextView newsLabel, lawLabel, caseLabel, wikiLabel,gameNameView;
    /**
     * 导航图标
     */
    private ImageView newsIcon, lawIcon, caseIcon, wikiIcon, gameIcon;
    private ImageView lawBg, caseBg, wikiBg,gameBg, newsBg, remindButton, pointImage;

    /**
     * 刷新按钮
     */
    Button refreshButton;
    /**
     * tab按钮
     */
    private LinearLayout newsTab, lawTab, caseTab, wikiTab;

    /**
     * 提示文本
     */
    private TextView promptText,noInternetText;
    /**
     * List widget with built-in pull-to-refresh and load-more; the listener set in initViews
     * drives paging through it.
     */
    private XRecyclerView messageList;
    private MessageListAdapter adapter;

    private LinearLayout remindLayout;
    private Context appContext;
    /**
     * Items currently bound to the adapter; each response clears and refills this same list
     * instance, which the adapter holds by reference.
     */
    private List<MessageListMode> messages = new ArrayList<>();
    /**
     * Copy of messages taken after every Handler pass; showNetworkError puts it back into messages
     * so a failed request keeps the previous items on screen.
     */
    private List<MessageListMode> cachedMessages = new ArrayList<>();
    /**
     * Item count after the previous load; when a new load returns the same count, the Handler
     * treats the list as exhausted.
     */
    private int loadedCount = 0;

    /**
     * Page number used to size requests: news asks for pageIndex*5 items and the other tabs for
     * pageIndex*5-1, so page 2 asks for 10 or 9. Every request fetches from the start, so
     * load-more raises the size rather than requesting an offset.
     */
    private int pageIndex = 2;
    private int listType = 0;  // 0代表新闻列表  1代表法规列表
    private final int defaultPage = 2;
    /**
     * Sent as the classify query value for the non-news tabs: 0 from the law tab, 1 from the case
     * tab, 2 from the wiki tab.
     */
    private int classifyId = 0;
    private boolean scrollToTop = false;   // 标记滚动到列表顶部

    /**
     * Tab index 0 to 3 (news, law, case, wiki); it is given to the adapter for item layout and
     * time format and passed on to detail screens as "newstype".
     */
    private int newsType = 0;
    /**
     * Obtained in onCreateView before initViews runs, because initViews already queries it for the
     * binding reminder.
     */
    DbManager dbManager;
    private View rootView;
    /**
     * Red dot shown by SendOkReceiver and hidden again in onResume.
     */
    private View notifyDot;


    /**
     * Receives what 0 when no adapter exists yet and what 1 otherwise; both Volley listeners
     * choose between them by checking adapter for null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 is the first display. If the response was empty, only the empty text is shown
            // and the method returns before the scroll, cache and end-of-list steps below, so no
            // adapter is created and the next response also arrives as what 0.
            if (msg.what == 0) {
                if (messages == null || messages.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    return;
                } else {
                    emptyText.setVisibility(View.GONE);
                    // A new adapter is built for the current tab type and given the shared
                    // messages list.
                    adapter = new MessageListAdapter(getActivity(), newsType);
                    adapter.setMessages(messages);
                    messageList.setAdapter(adapter);

                    adapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, List<MessageListMode> messages) {
                            // Listener positions run one ahead of list indices, hence position - 1
                            // throughout. View type 4 opens the item's jpgPath as a web page with
                            // its title; any other type goes to a detail screen.
                            if (adapter.getItemViewType(position-1) == 4) {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("url", messages.get(position - 1).jpgPath);
                                intent.putExtra("title", messages.get(position-1).newsTitle);
                                startActivity(intent);
                            } else {

                                Intent intent = new Intent();
                                // Type 3 opens the video screen and other types the detail screen;
                                // the type, tab, id, list kind and image are passed as extras.
                                if (adapter.getItemViewType(position - 1) == 3) {
                                    intent.setClass(getActivity(), MessageVideoActivity.class);
                                } else {
                                    intent.setClass(getActivity(), MessageDetailActivity.class);
                                }
                                intent.putExtra("type", adapter.getItemViewType(position - 1));
                                intent.putExtra("newstype", newsType);
                                intent.putExtra("id", messages.get(position - 1).id);
                                intent.putExtra("state", listType);
                                intent.putExtra("image", messages.get(position - 1).imgPath);
                                // Marks the item read in memory and in the database before opening
                                // it. The database column is chosen by listType, so read marks for
                                // the law, case and wiki tabs share the other_id column.
                                // notifyDataSetChanged then repaints the read state.
                                messages.get(position - 1).isRead = true;
                                saveMessageRecord(listType == 0 ? "zixun_id" : "other_id", messages.get(position - 1).id);
                                adapter.notifyDataSetChanged();
                                startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                // what 1: the existing adapter gets the current tab's time format and the refilled
                // list, the prompt views are set for empty or non-empty data, and the click
                // listener is attached again with the same behaviour as in the what 0 branch.
                adapter.setTimeFormat(newsType);
                adapter.setMessages(messages);
                if (messages != null && messages.size() != 0) {
                    refreshButton.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    noInternetText.setVisibility(View.GONE);
                }
                adapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, List<MessageListMode> messages) {
                        if (adapter.getItemViewType(position-1) == 4) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("url", messages.get(position - 1).jpgPath);
                            intent.putExtra("title", messages.get(position-1).newsTitle);
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent();
                            if (adapter.getItemViewType(position - 1) == 3) {
                                intent.setClass(getActivity(), MessageVideoActivity.class);
                            } else {
                                intent.setClass(getActivity(), MessageDetailActivity.class);
                            }
                            intent.putExtra("type", adapter.getItemViewType(position - 1));
                            intent.putExtra("newstype", newsType);
                            intent.putExtra("id", messages.get(position - 1).id);
                            intent.putExtra("state", listType);
                            intent.putExtra("image", messages.get(position - 1).imgPath);
                            messages.get(position - 1).isRead = true;
                            saveMessageRecord(listType == 0 ? "zixun_id" : "other_id", messages.get(position - 1).id);
                            adapter.notifyDataSetChanged();
                            startActivity(intent);
                        }
                    }
                });
                Log.i("CYX", "adapter数据刷新了");
                // Ends both the load-more and the refresh indicators, whichever was active.
                messageList.loadMoreComplete();
                messageList.refreshComplete();
            }
            // Tab clicks set scrollToTop after starting their request; Volley delivers the
            // response later, so the flag is already set when this runs.
            if (scrollToTop) {
                if (messages.size() != 0){    // 当加载数据非空时，才滚动到顶部
                    messageList.scrollToPosition(0);
                }
                scrollToTop = false;
            }
            // Example: a first load returns 10 items, and loadedCount goes from 0 to 10; a
            // load-more returns 12, and loadedCount becomes 12; the next load-more returns 12
            // again, matching loadedCount, so noMoreLoading stops further load-more. List-tab
            // clicks and refresh reset loadedCount to 0.
            cachedMessages.clear();
            cachedMessages.addAll(messages);
            if (cachedMessages.size() == loadedCount) {
                messageList.noMoreLoading();
            } else {
                loadedCount = messages.size();
            }
        }
    };

    /**
     * Order matters here: dbManager must be set before initViews, and the views must exist before
     * the first requests, whose listeners touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(appContext = getActivity()).inflate(R.layout.fragment_message, null);
        // The observer is added here and removed in onDestroyView, so theme updates only reach a
        // live view.
        RefreshObservable.getInstance().addObserver(this);
        dbManager = x.getDb(((MyApplication)getActivity().getApplicationContext()).getDaoConfig());
        initViews();
        // Registers for the "send_ok" broadcast on the host activity; onDestroyView unregisters it
        // and nulls the field so it is not unregistered twice.
        sendOkReceiver = new SendOkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("send_ok");
        getActivity().registerReceiver(sendOkReceiver, intentFilter);
        bindClickListeners();
        loadNews();
        loadGame(getActivity());
        return rootView;
    }

    /**
     * Shows the red dot on each "send_ok" broadcast; nothing else in this fragment reacts to it.
     */
    private class SendOkReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDot.setVisibility(View.VISIBLE);
        }
    }

    SendOkReceiver sendOkReceiver;

    @Override
    public void onDestroyView() {
        RefreshObservable.getInstance().deleteObserver(this);
        if (sendOkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(sendOkReceiver);
            sendOkReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the red dot on every resume. When the activity is gone it returns without calling
     * super.onResume; otherwise it asks BaseActivity to check notices first.
     */
    @Override
    public void onResume() {
        notifyDot.setVisibility(View.GONE);
        if(getActivity()==null){
            return;
        }else {
            ((BaseActivity) getActivity()).checkNotice();
            super.onResume();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        updateThemeInfo();
    }

    /**
     * Each list tab click recolours the tabs, resets paging (loadedCount 0, pageIndex back to
     * defaultPage, list reset), sets newsType, listType and classifyId, requests the data and asks
     * for a scroll to the top. The game tab instead opens a dialog or the game.
     */
    private void bindClickListeners() {
        newsTab.setOnClickListener(view -> {
            selectNewsTab();
            loadedCount = 0;
            messageList.reset();
            newsType = 0;
            pageIndex = defaultPage;
            listType = 0;
            loadNews();
            scrollToTop = true;
            VolleyService.syncSystemTime(getActivity());
        });

        // The law, case and wiki tabs all use loadLaws with listType 1 and differ only in newsType
        // and classifyId.
        lawTab.setOnClickListener(view -> {
            selectLawTab();
            loadedCount = 0;
            messageList.reset();
            newsType = 1;
            pageIndex = defaultPage;
            listType = 1;
            classifyId = 0;
            loadLaws();
            scrollToTop = true;
            VolleyService.syncSystemTime(getActivity());
        });

        caseTab.setOnClickListener(view -> {
            selectCaseTab();
            loadedCount = 0;
            messageList.reset();
            newsType = 2;
            pageIndex = defaultPage;
            listType = 1;
            classifyId = 1;
            loadLaws();
            scrollToTop = true;
            VolleyService.syncSystemTime(getActivity());
        });

        wikiTab.setOnClickListener(view -> {
            selectWikiTab();
            loadedCount = 0;
            messageList.reset();
            newsType = 3;
            pageIndex = defaultPage;
            listType = 1;
            classifyId = 2;
            loadLaws();
            scrollToTop = true;
            VolleyService.syncSystemTime(getActivity());
        });

        // Guest users get a non-cancelable dialog offering login or contact, with the game title
        // from loadGame in its message. Signed-in users open the game only once loadGame has
        // stored a non-empty link.
        gameTab.setOnClickListener(view -> {
            if(AppState.guestMode){
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.Dialog).create();
                dialog.setCancelable(false);
                dialog.show();
                // The content view is set after show(), and the findViewById calls below depend on
                // that layout being in place.
                dialog.setContentView(R.layout.dialog_shiyong_exam);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // The dialog width is 80% of the display width; for example, 1080 px gives 864.
                params.width = (int)(getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.8);
                window.setAttributes(params);
                TextView textView = dialog.findViewById(R.id.dialog_shiyong_title);
                textView.setText("对不起，您尚未登录，不能进入"+gameTitle);
                TextView loginTxt = dialog.findViewById(R.id.dialog_shiyong_login);
                TextView contactTxt = dialog.findViewById(R.id.dialog_shiyong_contact);
                TextView confirButton = dialog.findViewById(R.id.dialog_shiyong_button);
                loginTxt.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });
                contactTxt.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(),ContactUsActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });
                confirButton.setOnClickListener(v -> dialog.dismiss());
                return;
            }
            if(!TextUtils.isEmpty(gameLink)) {
                Intent intent = new Intent(getActivity(), GameActivity.class);
                intent.putExtra("link", gameLink);
                startActivity(intent);
            }
        });
    }

    /**
     * The four select methods set the same views. The chosen tab gets white text, the focus
     * background, a visible background image and the "check" icon; the others get black text, a
     * white background, a hidden image and the "not" icon. The game tab is not touched.
     */
    private void selectCaseTab() {
        newsLabel.setTextColor(getResources().getColor(R.color.black));
        lawLabel.setTextColor(getResources().getColor(R.color.black));
        caseLabel.setTextColor(getResources().getColor(R.color.white));
        wikiLabel.setTextColor(getResources().getColor(R.color.black));
        newsTab.setBackgroundColor(getResources().getColor(R.color.white));
        lawTab.setBackgroundColor(getResources().getColor(R.color.white));
        caseTab.setBackgroundColor(getResources().getColor(R.color.message_focus_color));
        wikiTab.setBackgroundColor(getResources().getColor(R.color.white));
        newsBg.setVisibility(View.INVISIBLE);
        lawBg.setVisibility(View.INVISIBLE);
        caseBg.setVisibility(View.VISIBLE);
        wikiBg.setVisibility(View.INVISIBLE);
        newsIcon.setImageResource(R.mipmap.ic_news_not);
        lawIcon.setImageResource(R.mipmap.ic_law_not);
        caseIcon.setImageResource(R.mipmap.ic_case_check);
        wikiIcon.setImageResource(R.mipmap.ic_wiki_not);
    }

    private void selectLawTab() {
        newsLabel.setTextColor(getResources().getColor(R.color.black));
        lawLabel.setTextColor(getResources().getColor(R.color.white));
        caseLabel.setTextColor(getResources().getColor(R.color.black));
        wikiLabel.setTextColor(getResources().getColor(R.color.black));
        newsTab.setBackgroundColor(getResources().getColor(R.color.white));
        lawTab.setBackgroundColor(getResources().getColor(R.color.message_focus_color));
        caseTab.setBackgroundColor(getResources().getColor(R.color.white));
        wikiTab.setBackgroundColor(getResources().getColor(R.color.white));
        newsBg.setVisibility(View.INVISIBLE);
        lawBg.setVisibility(View.VISIBLE);
        caseBg.setVisibility(View.INVISIBLE);
        wikiBg.setVisibility(View.INVISIBLE);
        newsIcon.setImageResource(R.mipmap.ic_news_not);
        lawIcon.setImageResource(R.mipmap.ic_law_check);
        caseIcon.setImageResource(R.mipmap.ic_case_not);
        wikiIcon.setImageResource(R.mipmap.ic_wiki_not);
    }

    private void selectNewsTab() {
        newsLabel.setTextColor(getResources().getColor(R.color.white));
        lawLabel.setTextColor(getResources().getColor(R.color.black));
        caseLabel.setTextColor(getResources().getColor(R.color.black));
        wikiLabel.setTextColor(getResources().getColor(R.color.black));
        newsTab.setBackgroundColor(getResources().getColor(R.color.message_focus_color));
        lawTab.setBackgroundColor(getResources().getColor(R.color.white));
        caseTab.setBackgroundColor(getResources().getColor(R.color.white));
        wikiTab.setBackgroundColor(getResources().getColor(R.color.white));
        newsBg.setVisibility(View.VISIBLE);
        lawBg.setVisibility(View.INVISIBLE);
        caseBg.setVisibility(View.INVISIBLE);
        wikiBg.setVisibility(View.INVISIBLE);
        newsIcon.setImageResource(R.mipmap.ic_news_check);
        lawIcon.setImageResource(R.mipmap.ic_law_not);
        caseIcon.setImageResource(R.mipmap.ic_case_not);
        wikiIcon.setImageResource(R.mipmap.ic_wiki_not);
    }

    private void selectWikiTab() {
        newsLabel.setTextColor(getResources().getColor(R.color.black));
        lawLabel.setTextColor(getResources().getColor(R.color.black));
        caseLabel.setTextColor(getResources().getColor(R.color.black));
        wikiLabel.setTextColor(getResources().getColor(R.color.white));
        newsTab.setBackgroundColor(getResources().getColor(R.color.white));
        caseTab.setBackgroundColor(getResources().getColor(R.color.white));
        lawTab.setBackgroundColor(getResources().getColor(R.color.white));
        wikiTab.setBackgroundColor(getResources().getColor(R.color.message_focus_color));
        newsBg.setVisibility(View.INVISIBLE);
        lawBg.setVisibility(View.INVISIBLE);
        caseBg.setVisibility(View.INVISIBLE);
        wikiBg.setVisibility(View.VISIBLE);
        newsIcon.setImageResource(R.mipmap.ic_news_not);
        lawIcon.setImageResource(R.mipmap.ic_law_not);
        caseIcon.setImageResource(R.mipmap.ic_case_not);
        wikiIcon.setImageResource(R.mipmap.ic_wiki_check);
    }

    /**
     * Reads the stored front theme and fills up to four header lines; with no theme or no theme
     * name, nothing changes.
     */
    private void updateThemeInfo() {
        TextView title1View = (TextView) rootView.findViewById(R.id.title1);
        TextView title2View = (TextView) rootView.findViewById(R.id.title2);
        TextView title4View = (TextView) rootView.findViewById(R.id.title4);
        TextView title5View = (TextView) rootView.findViewById(R.id.title5);
        FrontThemeMode.DataBean dataBean = PrefUtil2.getFrontTheme();
        if (dataBean != null && dataBean.getThemeName() != null) {
            String themeName = dataBean.getThemeName();
            if (themeName.contains("，")) {
                String[] strings = themeName.split("，");
                if (strings.length > 0) {
                    title1View.setText(strings[0]);
                    title1View.setVisibility(View.VISIBLE);
                } else {
                    title1View.setVisibility(View.GONE);
                }
                if (strings.length > 1) {
                    title2View.setText(strings[1]);
                    title2View.setVisibility(View.VISIBLE);
                }
            } else {
                title2View.setVisibility(View.GONE);
                title1View.setText(themeName);
            }


            // Organizer and sponsor lines get fixed prefixes and are hidden when the value is
            // empty or null.
            if (!TextUtils.isEmpty(dataBean.getOrganizer())) {
                title4View.setText("主办：" + dataBean.getOrganizer());
                title4View.setVisibility(View.VISIBLE);
            } else {
                title4View.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(dataBean.getSponsor())) {
                title5View.setText("协办：" + dataBean.getSponsor());
                title5View.setVisibility(View.VISIBLE);
            } else {
                title5View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every view, applies the guest and game visibility rules, sets up the list, the
     * paging listener and the click handlers, and fills the theme header. It expects rootView and
     * dbManager to be set.
     */
    protected void initViews() {
        View holdView = rootView.findViewById(R.id.view_hold);
        setStatusBarHeight(holdView);
        newsBg = (ImageView) rootView.findViewById(R.id.iv_bg_news);
        lawBg = (ImageView) rootView.findViewById(R.id.iv_bg_law);
        caseBg = (ImageView) rootView.findViewById(R.id.iv_bg_case);
        wikiBg = (ImageView) rootView.findViewById(R.id.iv_bg_wiki);
        gameBg = (ImageView)rootView.findViewById(R.id.iv_bg_game);
        newsIcon = (ImageView) rootView.findViewById(R.id.ic_news);
        lawIcon = (ImageView) rootView.findViewById(R.id.ic_law);
        caseIcon = (ImageView) rootView.findViewById(R.id.ic_case);
        wikiIcon = (ImageView) rootView.findViewById(R.id.ic_wiki);
        gameIcon = (ImageView) rootView.findViewById(R.id.ic_game);
        newsTab = (LinearLayout) rootView.findViewById(R.id.ll_news);
        lawTab = (LinearLayout) rootView.findViewById(R.id.ll_law);
        caseTab = (LinearLayout) rootView.findViewById(R.id.ll_case);
        wikiTab = (LinearLayout) rootView.findViewById(R.id.ll_wiki);
        gameTab = (RelativeLayout) rootView.findViewById(R.id.ll_game);
        // Uses the flag that loadGame saved on a previous run, so the game tab appears at once,
        // before the new game request answers.
        if(PrefUtil2.getBoolean("isShowGame")){
            gameTab.setVisibility(View.VISIBLE);
            gameBg.setVisibility(View.INVISIBLE);
        }else {
            gameTab.setVisibility(View.GONE);
            gameBg.setVisibility(View.GONE);
        }
        gameNameView = (TextView)rootView.findViewById(R.id.tv_name);
        newsLabel = (TextView) rootView.findViewById(R.id.tv_news);
        lawLabel = (TextView) rootView.findViewById(R.id.tv_law);
        caseLabel = (TextView) rootView.findViewById(R.id.tv_case);
        wikiLabel = (TextView) rootView.findViewById(R.id.tv_wiki);
        notifyDot = rootView.findViewById(R.id.curse_notify_red);
        promptText = (TextView) rootView.findViewById(R.id.prompt_textview);
        pointText = (TextView) rootView.findViewById(R.id.message_point_tv);
        emptyText = (TextView) rootView.findViewById(R.id.nodata_tv);
        messageList = (XRecyclerView) rootView.findViewById(R.id.message_recycleview);
        remindButton = (ImageView) rootView.findViewById(R.id.message_tixing_button);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.message_tixing_layout);
        noInternetText = (TextView)rootView.findViewById(R.id.message_nointernet_tv);
        refreshButton = (Button)rootView.findViewById(R.id.message_refresh_button);
        pointImage = (ImageView) rootView.findViewById(R.id.message_point_img);
        // Guests have no points display.
        if(AppState.guestMode){
            pointImage.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        }

        // Retries whichever list kind is selected, keeping the current pageIndex.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listType==1) {
                    loadLaws();
                }else {
                    loadNews();
                }
            }
        });

        // For signed-in users whose userBindingType is "0", the reminder shows when no dismissal
        // is stored or the last one is at least 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms (seven
        // days) old by server time. Any exception, including a missing userBindingType, leaves it
        // hidden.
        if (!AppState.guestMode) {
            try {
                BindingNotifyDBMode bindingNotifyDBMode = dbManager.selector(BindingNotifyDBMode.class).findFirst();
                if (AppState.params.get("userBindingType").equals("0")) {
                    if (bindingNotifyDBMode != null) {
                        long intervalTimeStamp = TimeUtils.getServerTimeMillis() - bindingNotifyDBMode.time;
                        if (intervalTimeStamp >= 7 * 24 * 60 * 60 * 1000) {
                            remindLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        remindLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }

            // Dismissing hides the reminder and stores the current server time in the single
            // binding record, creating it if absent, which restarts the seven-day wait.
            remindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindLayout.setVisibility(View.GONE);
                    try {
                        BindingNotifyDBMode bindingNotifyDBMode = dbManager.selector(BindingNotifyDBMode.class).findFirst();
                        if (bindingNotifyDBMode == null) {
                            bindingNotifyDBMode = new BindingNotifyDBMode();
                        }
                        bindingNotifyDBMode.time = TimeUtils.getServerTimeMillis();
                        dbManager.saveOrUpdate(bindingNotifyDBMode);
                    } catch (Exception e) {

                    }
                }
            });
        }

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.message_space);
        messageList.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(layoutManager);
        messageList.setLoadingMoreProgressStyle(-1);
        // Refresh returns to defaultPage and clears loadedCount before reloading. Load-more raises
        // pageIndex by one, so the next request asks for five more items; for example, news at
        // page 2 asks for 10, and after one load-more for 15.
        messageList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = defaultPage;
                loadedCount = 0;
                messageList.reset();
                if (listType == 1) {
                    loadLaws();
                } else {
                    loadNews();
                }
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                if (listType == 1) {
                    loadLaws();
                } else {
                    loadNews();
                }
            }
        });

        pointText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyPointActivity.class);
                startActivity(intent);
            }
        });
        // Points value from app state; onReady writes it again.
        pointText.setText(AppState.params.get("tpoint"));

        // Tapping the reminder bar opens account security without dismissing it; only the close
        // button records a dismissal.
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSecurityActivity.class);
                startActivity(intent);
            }
        });
        updateThemeInfo();
    }


    /**
     * Returns true when a MessageDBMode row has the given column equal to id; any database error
     * counts as unread.
     */
    private boolean hasMessageRecord(String key, int id) {
        try {
            MessageDBMode messageDBMode = dbManager.selector(MessageDBMode.class).where(key, "=", id).findFirst();
            if (messageDBMode != null) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    // 获取新闻列表

    private void loadNews() {
        // 获取新闻列表时，如果没有areaCode这个参数，直接返回
        if (AppState.params.get("areaCode") == null){
            return;
        }
        // Skipped when areaCode is absent. The query keeps all but the last four characters of
        // areaCode and appends "0000", so "12345678" becomes "12340000"; domainCode is appended as
        // stored.
        String path = "http://apps.portal.example/appbss/service/getappbasenewslist"
                + "?areaCode"
                + "=" + AppState.params.get("areaCode").substring(0, AppState.params.get("areaCode").length() - 4) + "0000"
                + "&pageSize" + "=" + pageIndex * 5
                + "&domainCode" + "=" + AppState.params.get("domainCode");
        CharsetStringRequeset stringRequest = new CharsetStringRequeset(0, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // messages is cleared only when a response arrives, so the old items stay visible
                // while the request runs.
                messages.clear();
                noInternetText.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                // Removes every backslash, then turns "{ into { and }" into }, so objects that
                // arrived as quoted strings parse as nested objects before the array is read.
                String result = s.replaceAll("\\\\", "");
                result = result.replaceAll("\"\\{", "{");
                result = result.replaceAll("\\}\"", "\\}");
                JsonParser parser = new JsonParser();
                // Each array element becomes a MessageListMode whose isRead comes from the
                // zixun_id column.
                JsonArray array = parser.parse(result).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    Gson mGson = new Gson();
                    MessageListMode messageListMode = mGson.fromJson(array.get(i), MessageListMode.class);
                    boolean isRead = hasMessageRecord("zixun_id", messageListMode.id);
                    messageListMode.isRead = isRead;
                    messages.add(messageListMode);
                }
                // what 0 creates the adapter on the first success; later responses reuse it with
                // what 1.
                if (adapter == null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }, volleyError -> showNetworkError());
        VolleyService.addToQueue(getActivity(), stringRequest);
    }

    /**
     * Refreshes the points text with the current tpoint value.
     */
    @Override
    public void onReady() {
        pointText.setText(AppState.params.get("tpoint"));
    }

    /**
     * 获取加载游戏
     */
    public void loadGame(final Context context) {

        // Request method 0 is Volley's GET, so the empty getParams map below adds no body.
        CharsetStringRequeset request = new CharsetStringRequeset(0, "http://apps.portal.example/appbss/service/appGameService!doGetGameList.do?applyCode=1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GameMode gameMode = new Gson().fromJson(response,GameMode.class);
                // Code 200 with at least one game shows the tab and saves isShowGame as true. Any
                // other code, an empty list or a request error hides the tab and saves false,
                // which initViews reads on the next creation.
                if(gameMode.getCode()==200){
                    gameTab.setVisibility(View.VISIBLE);
                    List<GameMode.DataBean> data =gameMode.getData();
                    if(data != null&&data.size()!=0){
                        PrefUtil2.putBoolean("isShowGame",true);
                        // Each entry overwrites the link, title, icon and name, so the last entry
                        // in the list is the one shown and opened.
                        for(GameMode.DataBean gameBean:data){
                            gameLink = gameBean.getLinkUrl();
                            gameTitle = gameBean.getGameName();
                            Glide.with(context).load(gameBean.getImgPath()).into(gameIcon);
                            gameNameView.setText(gameTitle);
                        }
                    }else {
                        PrefUtil2.putBoolean("isShowGame",false);
                        gameTab.setVisibility(View.GONE);
                    }
                }else {
                    PrefUtil2.putBoolean("isShowGame",false);
                    gameTab.setVisibility(View.GONE);
                }
            }
        }, volleyError -> {
            // Errors are reported through the application context rather than the fragment's
            // activity.
            PrefUtil2.putBoolean("isShowGame",false);
            NetworkErrorHandler.showErrorToast(MyApplication.getContext(),volleyError);
            gameTab.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        VolleyService.addToQueue(context, request);
    }

    /**
     * Set by loadGame and read by the game tab click; gameTitle starts empty so the guest dialog
     * text never contains "null".
     */
    private String gameLink;
    private String gameTitle = "";
    private RelativeLayout gameTab;

    // 请求法规列表

    private void loadLaws() {
        // Example: pageIndex 2 asks for 9 items and pageIndex 3 for 14; classify comes from the
        // selected tab.
        String path = "http://apps.portal.example/appbss/service/getappbaselawslist" + "?pageSize=" + (pageIndex * 5 - 1)
                + "&classify" + "=" + classifyId;
        CharsetStringRequeset request = new CharsetStringRequeset(0, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                noInternetText.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                messages.clear();
                // The body is read as CRLF-separated lines: the first two are skipped, and then
                // every other line from index 2 (2, 4, 6, …) holds one JSON item. Fewer than three
                // lines means an empty result, which is shown through the Handler.
                String[] lines = s.split("\r\n");
                if (lines.length < 3) {
                    handler.sendEmptyMessage(adapter == null ? 0 : 1);
                    return;
                }
                Gson mGson = new Gson();
                for (int i = 2; i < lines.length; i += 2) {
                    MessageListMode messageListMode = mGson.fromJson(lines[i], MessageListMode.class);
                    boolean isRead = hasMessageRecord("other_id", messageListMode.id);
                    messageListMode.isRead = isRead;
                    messages.add(messageListMode);
                }
                if (adapter == null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }, volleyError -> showNetworkError());
        VolleyService.addToQueue(getActivity(), request);
    }


    /**
     * 当网络出现错误时 显示提示信息和刷新按钮
     */
    private void showNetworkError() {
         // The no-internet text stays hidden while the binding reminder is showing; the refresh
         // button is always shown and the empty text hidden.
         if(remindLayout.getVisibility()!=View.VISIBLE) {
             noInternetText.setVisibility(View.VISIBLE);
         }
        refreshButton.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        // With an adapter, the cached items are put back and pushed through what 1, which hides
        // the refresh button and prompt again when the cache is non-empty. With no adapter yet,
        // messages stays empty and only the refresh button and prompt are shown.
        messages.clear();
        if (adapter != null) {
            messages.addAll(cachedMessages);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Adds a read record only when none exists for this key and id; "zixun_id" fills that column,
     * and any other key fills other_id. Errors are printed and ignored, so the item simply shows
     * as unread on the next load.
     */
    private void saveMessageRecord(String key, int id) {
        try {
            MessageDBMode messageDBMode = dbManager.selector(MessageDBMode.class).where(key, "=", id).findFirst();
            if (messageDBMode == null) {
                MessageDBMode messageDBMode1 = new MessageDBMode();
                if(key.equals("zixun_id")){
                    messageDBMode1.zixun_id = id;
                }else {
                    messageDBMode1.other_id = id;
                }
                dbManager.saveOrUpdate(messageDBMode1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
