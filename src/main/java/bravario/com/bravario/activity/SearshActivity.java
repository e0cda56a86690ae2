/*
 * Searches the course catalogue for the user's domain, working only on the local list. onCreate
 * starts loadCourseList, which fills allCourses once, and it loads the stored search history as
 * tags. As the user types, courses whose names contain the text go into matchedCourses and appear
 * as suggestions. The Enter key, a suggestion tap or a history tag calls search(), which fills
 * searchResults, shows them with a count and records the keyword. Tapping a result opens
 * CurseListActivity for that course. Until the list request returns, allCourses is empty, so
 * suggestions and searches find nothing.
 */
package bravario.com.bravario.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import com.mivetia.R;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.adapter.SearchResultAdapter;
import app.adapter.SuggestionAdapter;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.SearchHistory;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.CurseListMode;
import bravario.com.bravario.mode.StudyMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearshActivity extends CommonActivity {

    private View titleBarNotifyView;
    private View cancelView;
    private EditText searchEditText;
    private ListView suggestionListView;
    private View clearHistoryView;
    private TextView finishText;
    private LinearLayout searchResultLayout;
    private ListView resultListView;
    /**
     * Replaced in onCreate by the stored keywords; the tag adapter is built over that list.
     */
    private List<String> historyKeywords = new ArrayList<>();
    private TagFlowLayout historyFlowLayout;
    private RelativeLayout historyLayout;
    private TextView resultCountText;
    private SearchHistory historyStore;
    /**
     * Replaced as a whole by the rows of the list response. Both matching loops read from it.
     */
    private List<StudyMode> allCourses = new ArrayList<>();
    /**
     * Row positions in the suggestion list match indexes here, which the suggestion click handler
     * relies on.
     */
    private List<StudyMode> matchedCourses = new ArrayList<>();
    /**
     * Backs the result list; the result click handler reads it by row position.
     */
    private List<StudyMode> searchResults = new ArrayList<>();


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that is empty or only whitespace hides the clear button and the suggestions.
            if (searchEditText.getText().toString().trim().equals("")) {
                cancelView.setVisibility(View.INVISIBLE);
                suggestionListView.setVisibility(View.GONE);
            } else {
                cancelView.setVisibility(View.VISIBLE);
                String keyword = searchEditText.getText().toString().trim();
                matchedCourses.clear();
                for (StudyMode cm : allCourses) {
                    // The match is a case-sensitive substring test: "law" matches "Labor law
                    // basics" but not "Law".
                    if (cm.courseName.indexOf(keyword) != -1) {
                        matchedCourses.add(cm);
                    }
                }
                if (matchedCourses.size() == 0) {
                    suggestionListView.setVisibility(View.GONE);
                } else {
                    suggestionListView.setVisibility(View.VISIBLE);
                    // A fresh adapter is set on each keystroke because matchedCourses is rebuilt
                    // each time.
                    suggestionListView.setAdapter(new SuggestionAdapter(SearshActivity.this, matchedCourses));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searsh);
        titleBarNotifyView = findViewById(R.id.titlebar_notify_view);
        // The notify view is hidden on API levels below 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            titleBarNotifyView.setVisibility(View.GONE);
        }
        initViews();
        loadCourseList();
        // The store must exist before any search() call, because search() writes every keyword to
        // it.
        historyStore = new SearchHistory(this);
        historyKeywords = historyStore.getRecentKeywords();
        if (historyKeywords.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        }
        // Each keyword becomes a TextView tag. A tap sets the text, and the watcher then shows
        // suggestions; search() runs afterwards and hides them again.
        historyFlowLayout.setAdapter(new TagAdapter<String>(historyKeywords) {
            @Override
            public View getView(FlowLayout parent, int position, final String keyword) {
                TextView tv = (TextView) LayoutInflater.from(SearshActivity.this).inflate(R.layout.item_tv, historyFlowLayout, false);
                tv.setText(keyword);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEditText.setText(keyword);
                        search();
                    }
                });
                return tv;
            }

        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so a single Enter press does not run the search twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (searchEditText.getText().toString().trim().equals("")) {
                        Toast.makeText(SearshActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        search();
                    }
                }
                // Returning false leaves the key event for the EditText to handle as usual.
                return false;
            }
        });


    }

    private void initViews() {
        cancelView = findViewById(R.id.cancle_view);
        finishText = (TextView) findViewById(R.id.finish_tv);
        searchEditText = (EditText) findViewById(R.id.searsh_edittext);
        suggestionListView = (ListView) findViewById(R.id.tixing_listview);
        resultListView = (ListView) findViewById(R.id.show_listview);
        searchResultLayout = (LinearLayout) findViewById(R.id.searsh_show_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
        resultCountText = (TextView) findViewById(R.id.show_tv);
        searchEditText.addTextChangedListener(searchWatcher);
        clearHistoryView = findViewById(R.id.history_cancle_view);
        historyFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and the
                // suggestions.
                searchEditText.setText("");
            }
        });

        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes matchedCourses, the same list the current suggestion
                // adapter was built from.
                searchEditText.setText(matchedCourses.get(position).courseName);
                search();

            }
        });
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The chosen course's name and id are also stored in shared AppState fields,
                // besides the intent extras.
                AppState.currentUrl = searchResults.get(position).courseName;
                AppState.pageIndex = searchResults.get(position).courseId;
                StudyMode sm = searchResults.get(position);
                Intent intent = new Intent();
                intent.setClass(SearshActivity.this, CurseListActivity.class);
                intent.putExtra("courseId", sm.courseId);
                intent.putExtra("courseWareCount", sm.getCourseWareCount());
                intent.putExtra("courseName", sm.getCourseName());
                intent.putExtra("courseDiscription", sm.courseDiscription);
                intent.putExtra("industryName", sm.getIndustryName());
                startActivityForResult(intent, 1);
            }
        });
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored keywords and hides the history section; the tags already shown
                // are not rebuilt.
                historyStore.clearKeywords();
                historyLayout.setVisibility(View.GONE);
            }
        });

    }


    private void loadCourseList() {
        // Every exit path removes the loading view: an empty domainCode, a response and an error.
        showLoading();
        String domainCode = AppState.params.get("domainCode");
        // Without a domainCode the request is skipped, and allCourses stays empty.
        if (TextUtils.isEmpty(domainCode)) {
            Toast.makeText(this, "domainCode为空", Toast.LENGTH_SHORT).show();
            removeLoadingView();
            return;
        }
        // Query values come from AppState.params and the logged-in user's id; courseClassify is
        // sent empty.
        String url = "http://courses.learning.example/appbss/service/appCourseService!getappbasecourselist.do?domainCode="
                + domainCode
                + "&rankId="
                + AppState.params.get("rankId")
                + "&politicsCode="
                + AppState.params.get("politicsCode")
                + "&userAccount="
                + MyApplication.getUserInfo().userid
                + "&courseClassify=";

        Log.i("DEBUG", url);
        CharsetStringRequeset request = new CharsetStringRequeset(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                removeLoadingView();
                Log.i("DEBUG", response);
                Gson g = new Gson();
                // The JSON reply is parsed into CurseListMode, and its rows become the searchable
                // catalogue.
                CurseListMode cl = g.fromJson(response, CurseListMode.class);
                allCourses = cl.getRows();
                Log.i("DEBUG", allCourses.size() + "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                removeLoadingView();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // An empty map; every value this request needs is in the query string of the GET
                // URL.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };


        VolleyService.addToQueue(this, request);
    }

    /**
     * Uses the same substring rule as the suggestions, but reads the trimmed text at the moment of
     * the call.
     */
    private void search() {
        String keyword = searchEditText.getText().toString().trim();
        searchResults.clear();
        for (StudyMode cm : allCourses) {
            if (cm.courseName.indexOf(keyword) != -1) {
                searchResults.add(cm);
            }
        }
        // With no match a toast is shown, yet the result panel still opens with a count of 0.
        if (searchResults.size() == 0) {
            Toast.makeText(SearshActivity.this, "很抱歉，没有找到相关课程", Toast.LENGTH_SHORT).show();
        }
        searchResultLayout.setVisibility(View.VISIBLE);
        suggestionListView.setVisibility(View.GONE);
        resultCountText.setText("共搜索到" + searchResults.size() + "个结果");
        resultListView.setAdapter(new SearchResultAdapter(SearshActivity.this, searchResults));
        // The keyword is saved even when nothing matched.
        historyStore.addKeyword(searchEditText.getText().toString().trim());
    }

}
