/*
 * Shows the signed-in user's notes as a paged list with pull-to-refresh, fetched one page at a
 * time from a remote service and parsed with Gson. initViews sets up the list and its
 * refresh/load-more listener, then requests page 1. onRefresh resets the page counter to 1 and
 * onLoadMore increments it, and each then calls loadNotes. The list and empty-text views live in
 * static fields so the static showEmptyState can reach them. onDestroyView clears those fields,
 * and both the response handler and showEmptyState return early once they are null.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.NoteAdapter2;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.VolleyService;

import bravario.com.bravario.fragment.BaseContentFragment;
import bravario.com.bravario.mode.BaseMode;
import bravario.com.bravario.mode.NoteList;

import java.util.List;

public class MyNoteFragment extends BaseContentFragment{
    private static XRecyclerView recyclerView;
    private static TextView emptyView;
    private NoteAdapter2 adapter;

    /**
     * Page of the latest request: starts at 1, grows with each load more, and goes back to 1 on
     * refresh.
     */
    private int page = 1;

    private void loadNotes(int page) {
        VolleyService.prepareQueue(getActivity());
        // The query carries the current user's domain code and rank id, so AppState.currentUser
        // must already be set when this runs.
        final String url = "http://apps.service.example/appbss/service/appNoteService!getUserNotes.do?userAccount=" + AppState.getUserAccount() + "&page=" + page + "&domainCode=" + AppState.currentUser.data.domainCode + "&rankId=" + AppState.currentUser.data.rankId;
        Log.e("111", "getNotes: " + url);

        VolleyService.addToQueue(getActivity(), new StringRequest(url, response -> {
            // Drops responses that arrive after the view was destroyed and the static views were
            // cleared.
            if (recyclerView == null) {
                return;
            }
            Log.e("111", "onResponse: " + response);
            Gson gson = new Gson();
            // The same body is parsed twice: once as BaseMode for the total count and once as
            // NoteList for the items.
            BaseMode baseMode = gson.fromJson(response, BaseMode.class);
            int total = Integer.valueOf(baseMode.getTotal());
            List notes = gson.fromJson(response, NoteList.class).getData();
            Log.e("111", "onResponse: " + total);
            Log.e("111", "onResponse: " + notes.toString());
            // Only an empty first page swaps the list for the empty text. A later page with total
            // 0 still goes through the branch below.
            if (page == 1 && total == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.loadMoreComplete();
                // A total below 15 is treated as the last page and turns load more off. For
                // example, total 9 on page 1 sets those notes and stops paging. In both branches
                // page 1 replaces the adapter's notes and later pages append to them.
                if (total < 15) {
                    recyclerView.setLoadingMoreEnabled(false);
                    recyclerView.noMoreLoading();
                    if (page == 1) {
                        adapter.setNotes(notes);
                    } else {
                        adapter.addNotes(notes);
                    }
                } else {
                    if (page == 1) {
                        adapter.setNotes(notes);
                    } else {
                        adapter.addNotes(notes);
                    }
                }
            }
        }, error -> NetworkErrorHandler.showErrorToast(MyNoteFragment.this.getActivity(), error)));
    }

    private void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.recycler_note);
        emptyView=(TextView) findView(R.id.my_note_empty);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLoadingMoreProgressStyle(-1);

        adapter=new NoteAdapter2(null,getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh turns load more back on, since an earlier short page may have switched
                // it off.
                page=1;
                recyclerView.setLoadingMoreEnabled(true);
                loadNotes(page);
                recyclerView.reset();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadNotes(page);
            }
        });

        loadNotes(page);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_my_note);//加载布局
        getTitleBar().setRightText("我的笔记");

        initViews();
        return rootView;

    }

    @Override
    public void onDestroyView() {
        // Clearing the static references keeps late responses and showEmptyState from touching
        // views that no longer exist.
        recyclerView = null;
        emptyView = null;
        super.onDestroyView();
    }

    /**
     * Callable without an instance; it does nothing when no view is alive.
     */
    public static void showEmptyState() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

}
