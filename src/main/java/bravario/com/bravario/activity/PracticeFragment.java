/*
 * Lists the practice records stored in the local xUtils database in a RecyclerView, in the reverse
 * of the order findAll returns them. onCreateView opens the database from the application's DAO
 * config, then calls loadPractices before initViews. That order matters because initViews hands
 * practiceList to the adapter and reads its size. When there are no records, the title bar shows
 * an empty-state text.
 */
package bravario.com.bravario.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivetia.R;

import app.adapter.PracticeAdapter;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.dbmode.PracticeDBMode;
import bravario.com.bravario.fragment.BaseContentFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class PracticeFragment extends BaseContentFragment{
    private List<PracticeDBMode> practiceList;
    private PracticeAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    DbManager dbManager;

    private void loadPractices() {
        try {
            // On a read failure only a toast is shown. The field keeps its previous value, which
            // is null on first load.
            practiceList = this.dbManager.findAll(PracticeDBMode.class);
            Log.i("CYX", "mList" + (this.practiceList==null?"aaaa":practiceList.size()));
        } catch (Exception e) {
            Log.e("CYX", "loadPractices failed", e);
            Toast.makeText(getActivity(), "读取练习记录失败", Toast.LENGTH_SHORT).show();
        }

        // A null result becomes an empty list, so the adapter and the size check in initViews
        // never get null. Otherwise the list is reversed in place.
        if (practiceList == null) {
            practiceList = new ArrayList<>();
        } else {
            Collections.reverse(practiceList);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.take_exam_listview);
        emptyView=(TextView) findView(R.id.take_exam_no_tv);

        Log.i("CYX", "11111111mList" + (this.practiceList==null?"aaaa":practiceList.size()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter=new PracticeAdapter(getActivity(),practiceList);
        recyclerView.setAdapter(adapter);

        // The empty state goes through the title bar, not through the emptyView field.
        if(practiceList.size()==0) {
            getTitleBar().showEmptyText("暂无内容");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_take_exam);//加载布局
        dbManager= x.getDb(((MyApplication)getActivity().getApplicationContext()).getDaoConfig());
        getTitleBar().setRightText("做过的练习");

        loadPractices();
        initViews();
        return rootView;

    }
}
