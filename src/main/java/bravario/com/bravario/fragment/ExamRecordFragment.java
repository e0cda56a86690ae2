/*
 * Shows the signed-in user's exam records in a vertical list, fetched once when the view is
 * created. onCreateView inflates the layout and sets the title. initRecordList then binds the list
 * and the empty view and creates the adapter before loadExamRecords sends the request, because the
 * Volley callbacks write to those fields. A good reply is mapped to ExamRecordMode objects and
 * handed to the adapter. A marker reply, a parse failure or a network error hides the list and
 * shows the empty text instead.
 */
package bravario.com.bravario.fragment;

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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.android.volley.toolbox.StringRequest;
import com.mivetia.R;

import app.adapter.ExamRecordAdapter;
import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.NetworkUtils;
import app.util.VolleyService;
import bravario.com.bravario.common.MyApplication;

import bravario.com.bravario.mode.ExamRecordMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的考试档案
 */

public class ExamRecordFragment extends BaseContentFragment{
    private RecyclerView recordList;
    private TextView emptyView;
    private ExamRecordAdapter adapter;

    private void loadExamRecords(){
        // With no network, nothing is queued and the views keep their initial state after the
        // toast.
        if(NetworkUtils.isNetworkAvailable(getBaseActivity())){//有网络
            String url ="http://apps.app-service.example/appbss/service/appUserExamService!getUserExamList.do?userAccount="+ AppState.getUserAccount();
            Log.e("111", "getExamRecord: "+url );
            StringRequest request=new StringRequest(url, response -> {
                try {
                    Log.e("111", "onResponse: "+response );
                    // A reply that contains "$-1" is treated as having no records.
                    if(!response.contains("$-1")){
                        JsonArray responseArray;
                        // The JSON array is taken from the first "[{" onward, so any text before
                        // it is dropped. A body with no "[{" makes substring(-1) throw, and the
                        // catch below turns that into the empty view.
                        String responseValue = response.substring(response.indexOf("[{"));
                        responseArray = new JsonParser().parse(responseValue).getAsJsonArray();
                        Gson gson=new Gson();
                        List<ExamRecordMode> examList =new ArrayList<>();
                        // Gson maps each element separately, so one malformed entry throws and
                        // discards the whole list.
                        for(int i=0;i<responseArray.size();i++){
                            ExamRecordMode record=gson.fromJson(responseArray.get(i), ExamRecordMode.class);
                            examList.add(record);
                        }
                        adapter.updateRecords(examList);
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emptyView.setVisibility(View.VISIBLE);
                    recordList.setVisibility(View.GONE);
                }
            }, error -> {
                Log.e("111", "onErrorResponse: "+error );
                NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
                emptyView.setVisibility(View.VISIBLE);
                recordList.setVisibility(View.GONE);

            });
            VolleyService.addToQueue(getBaseActivity(), request);
        }else{
            Toast.makeText(getBaseActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }
    private void initRecordList(){
        emptyView=(TextView)findView(R.id.my_exam_empty);
        recordList = (RecyclerView)findView(R.id.recycler_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(layoutManager);
        // The adapter is created with null records and attached before the request, so the
        // response handler can call updateRecords on it.
        adapter = new ExamRecordAdapter(getBaseActivity(), null);
        recordList.setAdapter(adapter);
        loadExamRecords();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentLayout(R.layout.activity_my_record);
        getTitleBar().setTitle("考试档案");
        initRecordList();
        return rootView;
    }
}
