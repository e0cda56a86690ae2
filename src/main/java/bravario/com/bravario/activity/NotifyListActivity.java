/*
 * Lists notices under two tabs, fetching a JSON array from one of two services chosen by the
 * checked radio button and binding it to a paged XRecyclerView. installApk picks the URL and a
 * message code (0 for the base tab, 100 for the other), and the response callback parses the items
 * and posts that code to the handler. The handler merges read flags stored in the local database
 * and sets up the adapter. pageCount is shared by the handler and the load-more listener and grows
 * in steps of 10 up to the item count; each reload resets it to 0 first. Tapping an item either
 * opens NotifyDetailActivity or marks the item read, depending on the tab.
 */
package bravario.com.bravario.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.mivetia.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.NotifyListAdapter;
import app.state.AppState;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.SystemNotifyListMode;
import bravario.com.bravario.mode.examNotifyListMode;
import bravario.com.bravario.view.SpaceItemDecoration;

import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NotifyListActivity extends TitleBarActivity {

	private XRecyclerView listView;
	private TextView emptyView;
	private RadioGroup tabGroup;
	private RequestQueue requestQueue ;
	NotifyListAdapter adapter;
	/**
	 * Replaced by a fresh list on each load, so the handler and listeners work on the latest
	 * response.
	 */
	ArrayList<examNotifyListMode> items;

	private String filter = "" ;
	
	DbManager db;
	private int pageCount=0;//当前已显示的条数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("我的消息");
		setReturnImage(R.drawable.ic_back);
		db = x.getDb(((MyApplication) getApplicationContext()).getDaoConfig());
		requestQueue = VolleyService.getRequestQueue(this);
		setContentLayout(R.layout.activity_notify_llist);
		initTitleBar();

	}
	@Override
	protected void onResume() {
		super.onResume();
		pageCount=0;
		showLoading();
		installApk();
	}
	private void initTitleBar() {
		listView = (XRecyclerView)findView(R.id.notify_list_listview);
		emptyView = (TextView)findViewById(R.id.nodata_tv);
		tabGroup = (RadioGroup)findViewById(R.id.searsh_radiogroup);
		 //设置RecyclerView 布局管理器为垂直排布
		 LinearLayoutManager manager = new LinearLayoutManager(this);
		  //设置布局管理器 
		 manager.setOrientation(LinearLayoutManager.VERTICAL);
		 listView.setLayoutManager(manager);
		 //设置RecyclerView divider
		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.list_divide_height);
         listView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
         listView.setLoadingMoreProgressStyle(-1);
         listView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				pageCount=0;
				listView.setLoadingMoreEnabled(true);
				installApk();
			}
			@Override
			public void onLoadMore() {
				// With 10 or fewer items the first page already shows them all, so there is
				// nothing more to reveal.
				if(items.size() <= 10){
					listView.loadMoreComplete();
					return;
				}
				pageCount = pageCount + 10;
				int totalCount = items.size();
				// When the step overshoots, only the last partial page is added. For example, with
				// 23 items the count goes from 20 to 30, which exceeds 23, so pageCount becomes 30
				// - 10 + 3 = 23; that equals the total, so load-more is switched off below.
				if (pageCount > totalCount) {
					pageCount = pageCount - 10 + totalCount % 10;
				}
				adapter.setDisplayCount(pageCount);
				adapter.notifyDataSetChanged();
				listView.loadMoreComplete();
				if (pageCount == totalCount) {
					listView.setLoadingMoreEnabled(false);
					listView.noMoreLoading(); // 显示没有更多数据了
				}
				
			}
		});
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 用tab切换数据
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	// Clearing the list state and the empty view before refetching stops the previous
            	// tab's end-of-list and no-data states from carrying over.
            	listView.reset();
            	listView.setLoadingMoreEnabled(true);
            	emptyView.setVisibility(View.GONE);
            	if (group.getCheckedRadioButtonId() == R.id.notify_base_radiobutton) {
            		pageCount=0;
            		installApk();
            		setRightText("");
            		setRightTextClickListener(null);
				} else{
					pageCount=0;
					installApk();
					// Only the second tab offers the mark-all-read action; the first tab clears
					// both the text and its listener.
					setRightText("全部已读");
					setRightTextClickListener(new MarkAllReadListener(NotifyListActivity.this));
            		
				}
            }
        });
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
            	try{
            		//当读取到系统通知列表时看看消息是否有没有阅读的
            		for(int i=0;i<items.size();i++){
            			// Each item needs one lookup by noticeId. Items without a local record
            			// keep the readflag that came in the server JSON.
            			examNotifyListMode existItem = db.selector(examNotifyListMode.class).where("noticeId", "=", items.get(i).noticeId).findFirst();
            			if(existItem!=null){
            				items.get(i).readflag = (existItem.readflag);
            			}
            		}
            	}catch (DbException e) {
                	Log.e("CurseFragment", e.getMessage());
        		}
            	// A new adapter is built on each message 0, so the display count has to be set on
            	// it again below.
            	adapter = new NotifyListAdapter(NotifyListActivity.this, items);
            	if(items.size()==0){
            		listView.setAdapter(adapter);
            		emptyView.setText("暂无公告");
            		emptyView.setVisibility(View.VISIBLE);
            	}else{
            		// This uses the same paging step as load-more, so the first page shows at most
            		// 10 items. For example, with 7 items, 10 exceeds 7, so pageCount = 10 - 10 +
            		// 7 = 7 and load-more is disabled. With exactly 10 items it stays at 10.
            		pageCount=pageCount + 10;
    				int totalCount = items.size();
    				if(totalCount==0){
    					pageCount = 0;
    				}else if (pageCount > totalCount) {
    					pageCount = pageCount - 10 + totalCount % 10;
    					listView.setLoadingMoreEnabled(false);
    				}
            		adapter.setDisplayCount(pageCount);
                    listView.setAdapter(adapter);
                    adapter.setItemClickListener((view, notify) -> {
                        TextView contentView = (TextView) view.findViewById(R.id.notify_list_content);
                        // Greys the tapped row's text at once, so the row looks read before the
                        // detail screen records it.
                        contentView.setTextColor(Color.parseColor("#666666"));
                        Intent intent = new Intent(NotifyListActivity.this, NotifyDetailActivity.class);
                        intent.putExtra("noticeId", notify.noticeId);
                        intent.putExtra("start_time", notify.startTime);
                        startActivity(intent);

                    });
            	}
            }else if (msg.what==1){
                showOtherError();
            }else if(msg.what==100){
            	// On this tab the empty text is shown without replacing the list, and the paging
            	// step still runs, leaving pageCount at 0.
            	if(items.size()==0){
	        		emptyView.setText("暂无消息");
	        		emptyView.setVisibility(View.VISIBLE);
	        	}
            	pageCount=pageCount + 10;
				int totalCount = items.size();
				if(totalCount==0){
					pageCount = 0;
				}else if (pageCount > totalCount) {
					pageCount = pageCount - 10 + totalCount % 10;
					listView.setLoadingMoreEnabled(false);
				}
        		// An existing adapter is reused, including one built for the other tab, and it
        		// receives the new items through setItems below.
        		if (adapter == null) {
        			adapter = new NotifyListAdapter(NotifyListActivity.this, items);
        			listView.setAdapter(adapter);
        		}
        		adapter.setDisplayCount(pageCount);

                try{
                    //当读取到系统通知列表时看看消息是否有没有阅读的
                    for(int i=0;i<items.size();i++){
                    	 examNotifyListMode notifyItem = items.get(i);
                    	//本地已有对应的系统消息时，保存为已读
                    	 SystemNotifyListMode systemItem = db.selector(SystemNotifyListMode.class).where("noticeId", "=", notifyItem.noticeId).findFirst();
                    	 // An item that also exists as a stored SystemNotifyListMode record is
                    	 // saved as read in the examNotifyListMode table.
                    	 if(systemItem!=null){
                    		 items.get(i).readflag = (notifyItem.readflag);
                    		 notifyItem.readflag = 1;
                    		 db.saveOrUpdate(notifyItem);
                    	 }
                    	 //同步本地保存的阅读状态
                    	 examNotifyListMode existItem = db.selector(examNotifyListMode.class).where("noticeId", "=", notifyItem.noticeId).findFirst();
                    	 // The stored flag is applied last, so it overrides both the server value
                    	 // and the step above.
                    	 if(existItem!=null){
             				items.get(i).readflag = (existItem.readflag);
             			}
                    }
                }catch (DbException e) {
                	Log.e("CurseFragment", e.getMessage());
        		}
                adapter.setItems(items, true);
                if (listView != null) {
    				listView.refreshComplete();
    			}
                // On this tab a tap does not open a detail screen; it saves the item as read and
                // redraws the list.
                adapter.setItemClickListener((v,notify)->{
                    try {
                        notify.readflag = 1;
                        db.saveOrUpdate(notify);
                        items.get(items.indexOf(notify)).readflag=1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                });
            }
        }
    };

	@Override
	protected void installApk() {
		items = new ArrayList<examNotifyListMode>();
        String domainCode=AppState.params.get("domainCode");
        // Without a domainCode no request is sent, so the loading view shown by onResume is not
        // removed.
        if(domainCode==null) return;

		String url ;
		// The message is created before the request so that the response callback posts the code
		// chosen by the tab at request time.
		final Message msg = new Message();
		if (tabGroup.getCheckedRadioButtonId() == R.id.notify_base_radiobutton) {
			url = "http://apps.portal.example/appbss/service/appNoticeService!getNoticelist.do?domainCode=" +domainCode ;
			msg.what=0;
		} else {
			url = "http://apps.portal.example/appbss/service/appInfoMationService!getInformation.do?domainCode=" +domainCode ;
			msg.what=100;
		}
		requestQueue.add(new CharsetStringRequeset(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				removeLoadingView();
				// The whole response must be a JSON array, and Gson maps each element to
				// examNotifyListMode by field name.
				JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
				Gson gson = new Gson();
				items = new ArrayList<>();
				for (int i = 0; i < jsonArray.size(); i++) {

					examNotifyListMode item= gson.fromJson(jsonArray.get(i), examNotifyListMode.class);

					items.add(item);
				}

				handler.sendMessage(msg);
				 if (listView != null) {
		    			listView.refreshComplete();
		    	}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the loading view is removed and message 1 makes the handler show the
				// error view.
				removeLoadingView();
				handler.sendEmptyMessage(1);
			}
		}));
	}

}
