/*
 * Shows one notice in detail. The notice id and start time arrive as intent extras, installApk
 * fetches the notice as plain text, and the handler turns its lines into a title, an HTML body and
 * an image gallery. The response is kept in contentLines between the network callback and the
 * handler, so the handler only does its work after a response has been split. Once the notice is
 * shown, a local record marking it as read is created if none exists, so the list screen can show
 * it as read.
 */
package bravario.com.bravario.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivetia.R;

import app.adapter.ImageGalleryAdapter;
import app.util.NetworkErrorHandler;
import app.util.TimeUtils;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VolleyService;

import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.examNotifyListMode;
import bravario.com.bravario.view.MyListView;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NotifyDetailActivity extends TitleBarActivity {
	private RequestQueue requestQueue;
	private TextView titleView;
	private TextView contentView;
    private TextView timeView;
    /**
     * Defaults to 0 when the extra is missing. It is used both in the request URL and as the key
     * of the local read record.
     */
    private int noticeId;
    private String[] contentLines;
    private MyListView picListView;
    private String  startTime;
    
    DbManager db;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = x.getDb(((MyApplication) getApplicationContext()).getDaoConfig());
		Intent intent = getIntent();
		noticeId = intent.getIntExtra("noticeId",0);
        startTime = intent.getStringExtra("start_time");
		// The loading view stays until handler message 0 replaces the content layout, or message 1
		// shows the error view.
		showContentLoading();
		installApk(); 
	}
    
    private void initTitleBar() {
        titleView = (TextView)findView(R.id.message_detail_title);
		contentView = (TextView)findView(R.id.message_detail_content);
		timeView = (TextView) findView(R.id.message_detail_time);
		picListView = (MyListView) findView(R.id.detail_pic_listview);
		
	}
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 0 means the request succeeded. The detail layout is only set here, so the
            // views are looked up and the relative-day label is filled after the response arrives.
            if (msg.what == 0) {
                setContentLayout(R.layout.activity_notify_detail);
                initTitleBar();
                timeView.setText(TimeUtils.getRelativeDayLabel(startTime));
            }else if (msg.what==1){
                showOtherError();
                return;
            }
            // Each field is a marker line whose value sits two lines below it; for example, the
            // lines "x", "noticeTitle", "-", "Hello" give the title "Hello". Scanning starts at
            // index 1, so a marker on the first line is not read.
            for(int i=1;i<contentLines.length;i++){
            	if(contentLines[i].trim().equals("noticeTitle")){
            		titleView.setText(contentLines[i+2]);
            	}else if(contentLines[i].trim().equals("noticeContent")){
            		String contentString = contentLines[i+2];
            		// The body continues past its first value line until a line that starts with
            		// "$". Each extra line is joined with a newline, and the whole text is then
            		// rendered as HTML.
            		for(int j=i+3;j<contentLines.length;j++){
            			if(contentLines[j].indexOf("$")==0){
            				break;
            			}else{
            				contentString += "\n"+contentLines[j];
            			}
            		}
            		contentView.setText(Html.fromHtml(contentString));
            	}else if(contentLines[i].trim().equals("resourceUrl")){
            		String resourceUrls = contentLines[i+2].trim();
                    // The gallery is shown only for a non-empty URL string, and the adapter
                    // receives the whole trimmed string.
                    if(!TextUtils.isEmpty(resourceUrls)){
                    	picListView.setVisibility(View.VISIBLE);
                    	picListView.setAdapter(new ImageGalleryAdapter(NotifyDetailActivity.this, resourceUrls));
                    }
            	}
            }
            //本地没有此消息的记录时，保存为已读
            try{
	            examNotifyListMode notifyItem = db.selector(examNotifyListMode.class).where("noticeId", "=", noticeId).findFirst();
	            // An existing record is left untouched, so a readflag already stored is never
	            // overwritten here.
	            if(notifyItem==null){
	            	notifyItem = new examNotifyListMode();
	            	notifyItem.noticeId = noticeId;
	            	notifyItem.readflag = 1;
	            	db.saveOrUpdate(notifyItem);
	            }
            }catch (DbException e) {
            	Log.e("CurseFragment", e.getMessage());
    		}
            
            setTitle("通知详情");
    		setReturnImage(R.drawable.ic_back);
        }
    };

	@Override
	protected void installApk() {
		requestQueue = VolleyService.getRequestQueue(this);
		// This is a plain GET with the id in the query, and the reply is line-oriented text rather
		// than JSON.
		String url =  "http://mobile.portal.example/useris/service/getnoticedetail?noticeId="+noticeId;
		requestQueue.add(new CharsetStringRequeset(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				contentLines = response.split("\n");
				// The listener only stores the lines; all view work is posted to the handler.
				handler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					NetworkErrorHandler.showErrorToast(MyApplication.getContext(), error);
					handler.sendEmptyMessage(1);
				}
			}
		));
		
	}
  
}
