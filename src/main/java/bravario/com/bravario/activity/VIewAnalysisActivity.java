/*
 * Shows a swipeable, read-only walkthrough of exercise questions and their analyses, one question
 * per ViewPager2 page. onCreate must run initViews, loadExerInfo and initTextSize in that order:
 * the pager has to exist before an adapter is attached, and the adapter is created in loadExerInfo
 * before initTextSize configures it. The CommitExamBean from the launching intent goes to both the
 * page adapter and the answer-card grid. The question list starts empty and is filled
 * asynchronously by a network call. The bottom navigation bar and the text size bar trade
 * visibility through the bottomHidden flag.
 */
package bravario.com.bravario.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mivetia.R;
import com.google.gson.Gson;

import bravario.com.bravario.common.MyApplication;
import app.util.PrefUtil2;
import bravario.com.bravario.view.widget.dragview.ScreenUtils;
import app.util.PrefUtil;
import bravario.com.bravario.view.widget.TextSizeBar2;
import bravario.com.bravario.wangkai.api.ApiClient;
import bravario.com.bravario.wangkai.bean.CommitExamBean;
import bravario.com.bravario.wangkai.bean.ExerInfoBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import shared.app.core.adapter.AnswerCardAdapter;
import shared.app.core.adapter.ExerAnalysisAdapter;
import app.state.AppState;
import lib.app.base.net.observer.BaseObserver;

import java.util.ArrayList;
import java.util.List;

public class VIewAnalysisActivity extends TitleBarActivity implements OnItemClickListener {
    private ExerAnalysisAdapter adapter;
    private ArrayList<ExerInfoBean> examInfos;
    private ViewPager2 viewPager;
    private LinearLayout bottomLayout;
    private ArrayList<View> cardViews;
    /**
     * Index of the page on screen. Only the page-change callback updates it, and previous/next
     * navigation checks its bounds against it.
     */
    private int currentPosition = 0;
    public boolean[] flags;
    private int questionIndex = 0;
    /**
     * True while the text size bar is shown in place of the bottom bar. The title bar's right
     * button flips it, and showBottomBar resets it to false.
     */
    private boolean bottomHidden = false;
    private AlertDialog alertDialog;
    public int answerIndex = -1;
    private TextSizeBar2 textSizeBar;

    /**
     * loadExerInfo overwrites this with the intent's "bean" extra, which is null if the launching
     * intent did not supply one.
     */
    private CommitExamBean commitBean = new CommitExamBean();

    private void initViews() {
        viewPager = findView(R.id.view_pager2);
        bottomLayout = findView(R.id.bottom_layout);
        textSizeBar = (TextSizeBar2) findViewById(R.id.textsize_bar);
        // Any page change, whether from a swipe or a programmatic jump, records the new index and
        // restores the bottom bar if the text size bar had replaced it.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                showBottomBar();
            }
        });
    }

    private void initTextSize() {
        // The stored text size is kept per user by putting the user id in front of the key. With
        // no saved value it falls back to 16.
        int textSize = PrefUtil.getInt(this, MyApplication.getInstance().userid + "SettingPopup_TextSize", 16);
        adapter.setTextSize(textSize);
        adapter.notifyDataSetChanged();
        textSizeBar.setAdapterList(adapter);
    }

    private void showAnswerCard() {
        alertDialog = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        alertDialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.show();
        // The layout is set after show(), once the dialog has installed its own content. The grid
        // lookup below depends on this layout being in place.
        alertDialog.setContentView(R.layout.activity_answercard2);
        alertDialog.setCanceledOnTouchOutside(true);
        Window window = alertDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Bottom sheet covering 70% of the screen height
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Display d = getWindowManager().getDefaultDisplay();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The truncation here means a 2000 px tall display gives a 1400 px sheet.
        wlp.height = ((int) (d.getHeight() * 0.7));
        // With BOTTOM gravity this y offset is measured up from the bottom edge, so the sheet is
        // lifted by the status bar height.
        wlp.y = ScreenUtils.getStatusBarHeight(this);
        window.setAttributes(wlp);


        GridView cardView = alertDialog.findViewById(R.id.answercard_gridview);

        // This is a separate local adapter that shadows the page adapter field. It is built from
        // the same commitBean that the pages use.
        AnswerCardAdapter adapter = new AnswerCardAdapter(this, commitBean);

        cardView.setAdapter(adapter);
    }

    private void loadExerInfo() {
        commitBean = (CommitExamBean) getIntent().getSerializableExtra("bean");
        examInfos = new ArrayList<>();
        // examInfos is handed to the adapter while it is still empty. Pages only appear after the
        // network callback fills this list and notifies the adapter.
        adapter = new ExerAnalysisAdapter(R.layout.adapter_view_parsing, examInfos, commitBean);
        adapter.setOnItemClickListener(this);
        viewPager.setAdapter(adapter);


        String url =
                "http://mobile.examportal.example/ess/service/getexerinfo?questionId=" + AppState.keyword + "&userAccount=" + MyApplication.getInstance().userid + "&ssid=" + PrefUtil2.getString("sid");
        String tag = "\uD83C\uDF08" + url;
        // The request runs on the IO scheduler and delivers on the main thread, so onSuccess can
        // touch the list and the adapter directly.
        ApiClient.getApi().getExerInfo(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<String>>() {
            @Override
            public void onSuccess(@NonNull List<String> strings) {
                for (String s : strings) {
                    // Every backslash is removed before parsing, so each element is read as
                    // escaped JSON text. One bean is created per string, in response order.
                    ExerInfoBean infoBean = new Gson().fromJson(s.replace("\\", ""), ExerInfoBean.class);
                    examInfos.add(infoBean);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Jumps to the page without animation. The page-change callback then updates currentPosition.
     */
    public void goToPage(int index) {
        viewPager.setCurrentItem(index, false);
    }

    /**
     * alertDialog is only assigned in showAnswerCard, so calling this before the card has been
     * shown throws a NullPointerException.
     */
    public void dismissAnswerCard() {
        alertDialog.dismiss();
    }

    /**
     * Does nothing unless the text size bar is currently showing, so repeated page changes leave
     * the layout alone.
     */
    public void showBottomBar() {
        if (bottomHidden) {
            bottomLayout.setVisibility(View.VISIBLE);
            textSizeBar.setVisibility(View.GONE);
            bottomHidden = false;
        }
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.ll_last) {
            // A tap on previous is ignored on the first page.
            if (currentPosition <= 0) {
                return;
            }
            viewPager.setCurrentItem(currentPosition - 1);
        } else if (id == R.id.ll_end) {
            // With 5 questions the last index is 4, so a tap on next at 4 is ignored. With an
            // empty list, size minus one is -1, so every tap on next is ignored.
            if (currentPosition >= examInfos.size() - 1) {
                return;
            }
            viewPager.setCurrentItem(currentPosition + 1);
        } else if (id == R.id.ll_card) {
            questionIndex = currentPosition;
            // The current page index is published through the static AppState.selectedIndex before
            // the card is built.
            AppState.selectedIndex = questionIndex;
            showAnswerCard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_view_analysis);
        setTitle("查看解析");
        setLeftIcon(R.drawable.ic_back);
        setRightIcon(R.drawable.change_text_size);
        initViews();
        loadExerInfo();
        initTextSize();

        // Toggles between the bottom bar and the text size bar. Each branch shows one and hides
        // the other, and showBottomBar does the same.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bottomHidden) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    textSizeBar.setVisibility(View.GONE);
                    bottomHidden = false;
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    textSizeBar.setVisibility(View.VISIBLE);
                    bottomHidden = true;
                }


            }
        });
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Tapping any item on a page brings back the bottom bar if it was hidden.
        showBottomBar();
    }
}
