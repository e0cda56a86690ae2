/*
 * Drives a ViewPager of exam question pages from caller-built views, filling each page from the
 * shared AppState lists: question text, options through an OptionAdapter, number out of the total
 * and type label. Pager position p shows question currentIndex + p. Callers move through the exam
 * by changing currentIndex, then call notifyPageChanged to refill the pages already created. With
 * showAnswers set, pages also show the chosen and correct answers, a status, an optional source
 * and a button that loads the analysis from a web service. The AppState lists need entries for
 * every index shown.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivetia.R;

import app.state.AppState;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;
import bravario.com.bravario.activity.TitleBarActivity;
import bravario.com.bravario.mode.ExamQuestionMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamPagerAdapter extends PagerAdapter {


    /**
     * One caller-built view per pager position. instantiateItem and destroyItem add and remove
     * these same views instead of inflating new ones.
     */
    private ArrayList<View> pageViews;
    private Context context;
    /**
     * Has three slots, so instantiateItem accepts positions 0 to 2 only.
     */
    private OptionAdapter[] pageAdapters = new OptionAdapter[3];
    /**
     * Kept in pager-position order: entry i is the page showing question currentIndex + i.
     */
    private List<PageHolder> pageHolders = new ArrayList<>();
    /**
     * Offset into AppState.questionList of the question shown at pager position 0.
     */
    private int currentIndex = 0;
    private boolean showAnswers;
    /**
     * getCount returns this as-is, so it must not exceed the size of pageViews.
     */
    private int pageCount;


    public ExamPagerAdapter(Context context, ArrayList<View> pageViews, boolean showAnswers, int pageCount) {
        this.pageViews = pageViews;
        this.context = context;
        this.showAnswers = showAnswers;
        this.pageCount = pageCount;
    }

    /**
     * Reads each adapter back from its page's list view, so the result follows the order of
     * pageHolders.
     */
    public List<OptionAdapter> getPageAdapters() {
        List<OptionAdapter> result = new ArrayList<>();
        for (PageHolder holder : pageHolders) {
            result.add((OptionAdapter) holder.listView.getAdapter());
        }
        return result;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    /**
     * Refills every created page for the current offset. With currentIndex 4 and two holders, the
     * pages get list indexes 4 and 5, numbered (5/N) and (6/N), where N is the list size. It also
     * hides any open analysis and resets the button icon, since loaded text would belong to the
     * previous question.
     */
    public void notifyPageChanged() {
        Log.i("DEV", "notifyPageChanged" + pageHolders.size());
        for (int i = 0; i < pageHolders.size(); i++) {
            ExamQuestionMode question = AppState.questionList.get(currentIndex + i);
            pageHolders.get(i).contentView.setText(question.content);
            ((OptionAdapter) pageHolders.get(i).listView.getAdapter()).setQuestion(question, currentIndex + i);
            pageHolders.get(i).numberView.setText("(" + (currentIndex + i + 1) + "/"
                    + AppState.questionList.size() + ")");

            if (showAnswers) {

                pageHolders.get(i).yourAnswerView.setVisibility(View.VISIBLE);
                pageHolders.get(i).trueAnswerView.setVisibility(View.VISIBLE);
                pageHolders.get(i).stateLayout.setVisibility(View.VISIBLE);
                pageHolders.get(i).yourAnswerView.setText("您所选的答案为:" + AppState.practiceAnswerList.get(currentIndex + i).yourAnswer);
                pageHolders.get(i).trueAnswerView.setText("正确答案为:" + AppState.practiceAnswerList.get(currentIndex + i).realAnswer);
                pageHolders.get(i).analysisButton.setVisibility(View.VISIBLE);
                pageHolders.get(i).analysisView.setVisibility(View.GONE);
                pageHolders.get(i).analysisButton.setImageResource(R.mipmap.jixishow);
                // Status 1 and status 2 each pick their own text; any other value shows the third
                // text.
                if (AppState.idList.get(currentIndex + i) == 1) {
                    pageHolders.get(i).stateView.setText("回答正确");
                } else if (AppState.idList.get(currentIndex + i) == 2) {
                    pageHolders.get(i).stateView.setText("回答错误");
                } else {
                    pageHolders.get(i).stateView.setText("未回答");
                }

                // The source row is only made visible here, never hidden, so once shown it stays
                // shown.
                if (AppState.tagList != null) {

                    pageHolders.get(i).sourceLayout.setVisibility(View.VISIBLE);
                    pageHolders.get(i).sourceView.setText("来源：《" + AppState.tagList.get(currentIndex + i) + "》");
                }
            } else {
                pageHolders.get(i).yourAnswerView.setVisibility(View.GONE);
                pageHolders.get(i).trueAnswerView.setVisibility(View.GONE);
                pageHolders.get(i).stateLayout.setVisibility(View.GONE);
            }
            // Only type codes 1, 2 and 3 set a label, compared after trimming. Any other code
            // leaves the label from the question shown before.
            if (question.type.trim().equals("1")) {
                pageHolders.get(i).typeView.setText("单选题");
            }
            if (question.type.trim().equals("2")) {
                pageHolders.get(i).typeView.setText("多选题");
            }
            if (question.type.trim().equals("3")) {
                pageHolders.get(i).typeView.setText("判断题");
            }

        }


    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison
        // matches a view to its key.
        return view == object;
    }

    /**
     * Adds the page view to the pager, caches its child views in a new holder, and fills it from
     * question currentIndex + position.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        Log.i("DEV", "初始化页卡" + position);
        ((ViewPager) container).addView(pageViews.get(position));
        PageHolder pageHolder = new PageHolder();
        pageHolder.contentView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_question_content_tv);
        pageHolder.typeView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_question_type_tv);
        pageHolder.numberView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_questionnum_tv);
        pageHolder.listView = (ListView) pageViews.get(position).findViewById(R.id.exam_main_question_listview);
        pageHolder.yourAnswerView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_question_you_tv);
        pageHolder.trueAnswerView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_question_true_tv);
        pageHolder.stateLayout = (LinearLayout) pageViews.get(position).findViewById(R.id.exam_main_question_state_layout);
        pageHolder.stateView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_question_state_tv);
        pageHolder.analysisButton = (ImageView) pageViews.get(position).findViewById(R.id.exam_main_jiexi_layout);
        pageHolder.analysisView = (TextView) pageViews.get(position).findViewById(R.id.exam_main_jiexi_tv);
        pageHolder.sourceLayout=(LinearLayout) pageViews.get(position).findViewById(R.id.laiyuan_layout);
        pageHolder.sourceView=(TextView) pageViews.get(position).findViewById(R.id.laiyuan_tv);
        pageHolder.analysisLayout=(LinearLayout) pageViews.get(position).findViewById(R.id.jiexi_text);
        // Inserting at this index needs every lower position to exist already, or List.add throws
        // IndexOutOfBoundsException.
        pageHolders.add(position,pageHolder);
        ExamQuestionMode question = AppState.questionList.get(currentIndex + position);

        pageHolder.contentView.setText(question.content);
        // The last argument is the inverse of showAnswers, so the option list receives false
        // whenever answers are shown.
        pageAdapters[position] = new OptionAdapter(context, question, currentIndex + position, !showAnswers);
        pageHolder.listView.setAdapter(pageAdapters[position]);
        pageHolder.numberView.setText("(" + (currentIndex + position + 1) + "/" + AppState.questionList.size() + ")");
        // The analysis text starts hidden on each new page and becomes visible only after a load
        // succeeds.
        pageHolder.analysisView.setVisibility(View.GONE);
        if (showAnswers) {
            pageHolder.yourAnswerView.setVisibility(View.VISIBLE);
            pageHolder.trueAnswerView.setVisibility(View.VISIBLE);
            pageHolder.stateLayout.setVisibility(View.VISIBLE);
            pageHolder.yourAnswerView.setText("您所选的答案为:" + AppState.practiceAnswerList.get(currentIndex + position).yourAnswer);
            pageHolder.trueAnswerView.setText("正确答案为:" + AppState.practiceAnswerList.get(currentIndex + position).realAnswer);
            pageHolder.analysisButton.setVisibility(View.VISIBLE);
            pageHolder.analysisLayout.setVisibility(View.VISIBLE);
            // Toggles the analysis. Hiding visible text sends no request, while showing hidden
            // text sends a fresh request each time. The context must be a TitleBarActivity,
            // because it is cast for the loading overlay here and in both callbacks.
            pageHolder.analysisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (pageHolder.analysisView.getVisibility() == View.VISIBLE) {
                        pageHolder.analysisView.setVisibility(View.GONE);
                        pageHolder.analysisButton.setImageResource(R.mipmap.jixishow);
                    } else {

                        ((TitleBarActivity) context).showLoading();
                        Log.i("DEV", "http://mobile.exam-service.example/ess/service/getanalysis?questionId=" + AppState.questionList.get(currentIndex + position).questionId);
                        // The question id is read at click time from the current currentIndex plus
                        // this page's position. After the offset changes, the button therefore
                        // loads the question the page now shows.
                        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET,
                                "http://mobile.exam-service.example/ess/service/getanalysis?questionId=" + AppState.questionList.get(currentIndex + position).questionId,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String updateString) {
                                        Log.i("DEV", updateString);
                                        ((TitleBarActivity) context).removeLoadingView();
                                        // The trimmed body is split on CRLF and only the second
                                        // segment is shown. For "a\r\nb\r\nc" the text is "b"; a
                                        // body with no CRLF shows the placeholder text.
                                        String updateMode = updateString.trim();
                                        pageHolder.analysisView.setVisibility(View.VISIBLE);
                                        pageHolder.analysisButton.setImageResource(R.mipmap.jiexidismiss);
                                        String[] mode = updateMode.split("\r\n");
                                        if (mode.length == 1) {
                                            pageHolder.analysisView.setText("无");
                                        } else {
                                            pageHolder.analysisView.setText(mode[1]);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // On failure only the loading overlay is removed. The analysis
                                    // stays hidden with its icon unchanged, so another tap sends a
                                    // new request.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        ((TitleBarActivity) context).removeLoadingView();
                                    }
                                }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                return params;
                            }
                        };
                        // The request runs asynchronously on the shared Volley queue, and its
                        // callbacks update this page's holder when it completes.
                        VolleyService.addToQueue(context, request);
                    }
                }
            });
            if (AppState.idList.get(currentIndex + position) == 1) {
                pageHolder.stateView.setText("回答正确");
            } else if (AppState.idList.get(currentIndex + position) == 2) {
                pageHolder.stateView.setText("回答错误");
            } else {
                pageHolder.stateView.setText("未回答");
            }
            if (AppState.tagList != null) {
                pageHolder.sourceLayout.setVisibility(View.VISIBLE);
                pageHolder.sourceView.setText("来源：《" + AppState.tagList.get(currentIndex + position) + "》");
            }
        } else {
            // Without answers, the answer and status rows are hidden. The analysis button and
            // source row keep whatever state the layout gives them.
            pageHolder.yourAnswerView.setVisibility(View.GONE);
            pageHolder.trueAnswerView.setVisibility(View.GONE);
            pageHolder.stateLayout.setVisibility(View.GONE);
        }
        if (question.type.trim().equals("1")) {
            pageHolder.typeView.setText("单选题");
        }
        if (question.type.trim().equals("2")) {
            pageHolder.typeView.setText("多选题");
        }
        if (question.type.trim().equals("3")) {
            pageHolder.typeView.setText("判断题");
        }


        return pageViews.get(position);
    }

    /**
     * Callers must keep currentIndex plus the highest created position inside questionList before
     * calling notifyPageChanged.
     */
    public void moveNext() {
        currentIndex++;
        Log.i("DEV", "add" + currentIndex);
    }

    public void movePrevious() {
        currentIndex--;
        Log.i("DEV", "delete" + currentIndex);
    }

    /**
     * Stores the index minus one. setCurrentIndex(5) sets the offset to 4, so pager position 0
     * shows list index 4, numbered (5/N).
     */
    public void setCurrentIndex(int index) {
        currentIndex = index - 1;
        Log.i("DEV", "nowIndex" + currentIndex);
    }

    /**
     * Caches the child views of one page so that refills skip findViewById. The analysis click
     * listener captures its holder to update the page later.
     */
    private class PageHolder {
        public TextView contentView;
        public ListView listView;
        public TextView typeView;
        public TextView yourAnswerView;
        public TextView trueAnswerView;
        public TextView numberView;
        public TextView stateView;
        public LinearLayout stateLayout;
        public ImageView analysisButton;
        public TextView analysisView;
        public TextView sourceView;
        public LinearLayout sourceLayout;
        public LinearLayout analysisLayout;
    }


}
