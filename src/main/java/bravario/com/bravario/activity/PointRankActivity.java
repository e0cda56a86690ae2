/*
 * Shows the user's points ranking within their unit. installApk requests the top pageSize entries
 * from the ranking service, and the handler builds the layout once, then binds the list along with
 * the user's own score and rank. Load-more does not fetch a further page; it raises pageSize by 10
 * and refetches from page 1, while refresh resets pageSize to 20. rankData holds the last parsed
 * response and is read by both bindData and the handler.
 */
package bravario.com.bravario.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.mivetia.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import app.adapter.RankAdapter;
import com.mivetia.tools.CharsetStringRequeset;
import app.util.VersionUtil;
import app.util.VolleyService;
import app.state.AppState;

import bravario.com.bravario.mode.PointRankMode;
import bravario.com.bravario.mode.RankUserMode;
import bravario.com.bravario.view.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointRankActivity extends TitleBarActivity{
	private TextView pointView;
	private TextView rankView;
	private TextView updateTimeView;
	private ImageView myRankImage;//我的排名图标
	private ImageView myAvatar;//我的头像
	private XRecyclerView rankList;
	private RankAdapter rankAdapter;
	private TextView emptyView;
	private PointRankMode rankData;
	/**
	 * The number of entries requested. It grows 20, 30, 40, 50 with each load-more, and the
	 * handler stops offering more at 50.
	 */
	private int pageSize = 20;
	/**
	 * Ensures that the layout is set and the list listeners are attached only on the first
	 * successful response.
	 */
	private boolean firstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("本单位积分排名");
		setReturnImage(R.mipmap.left);
		showContentLoading();
		installApk();
	}

	@Override
	protected void installApk() {
		Log.i("PointRank", "http://mobile.portal.example/pss/service/pointService!getPointRanking.do?pageNo=1&pages="+ pageSize + "&userAccount=" + AppState.currentUser.data.userAccount + "&domainCode=" + AppState.currentUser.data.domainCode+"&version="+ VersionUtil.getVersion(this));
		// Method 0 is Volley's GET, so every parameter travels in the query string, and the empty
		// map from getParams adds nothing.
		VolleyService.addToQueue(this,new CharsetStringRequeset(0,"http://mobile.portal.example/pss/service/pointService!getPointRanking.do?"
				+"pageNo=1&pages="+pageSize+"&userAccount="+AppState.currentUser.data.userAccount+"&domainCode="+AppState.currentUser.data.domainCode+"&version="+ VersionUtil.getVersion(this), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				rankData = gson.fromJson(response,PointRankMode.class);
				// Any code other than "200" shows the error view, and the handler is not reached.
				if(rankData.code.equals("200")) {
					Log.i("PointRank","user      "+rankData.user);
					// The user and userAccounts fields arrive as JSON text inside the response and
					// are parsed in a second pass. The account array is wrapped as {"list": ...}
					// so that it fits RankUserMode.
					rankData.userMode = gson.fromJson(rankData.user, PointRankMode.User.class);
					Log.i("PointRank","userAccounts            list:"+rankData.userAccounts);
					rankData.userAccountMode = gson.fromJson("{\"list\":"+rankData.userAccounts+"}",RankUserMode.class);
					handler.sendEmptyMessage(0);
				}else
					showOtherError();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<>();
				Log.i("PointRank","走了");
				return map;
			}
		});
	}
	
	private void  initTitleBar(){
		if(firstLoad) {
			firstLoad = false;
			setContentLayout(R.layout.activity_pointrank);
			emptyView = (TextView) findViewById(R.id.nodata_tv);
			pointView = (TextView) findViewById(R.id.rank_user_point);
			rankView = (TextView) findViewById(R.id.rank_user_rank);
			updateTimeView = (TextView) findViewById(R.id.rank_updatetime);
			myAvatar = (ImageView) findViewById(R.id.rank_my_image);
			myRankImage = (ImageView) findViewById(R.id.rank_my_rankimage);
			rankList = (XRecyclerView) findViewById(R.id.rank_recyclerview);
			LinearLayoutManager manager = new LinearLayoutManager(this);
			  //设置布局管理器 
			 manager.setOrientation(LinearLayoutManager.VERTICAL);
			rankList.addItemDecoration(new SpaceItemDecoration(1));
			rankList.setLayoutManager(manager);
			rankList.setLoadingMoreProgressStyle(-1);
			rankList.setLoadingListener(new XRecyclerView.LoadingListener() {
				@Override
				public void onRefresh() {
					// Refresh goes back to the first 20 entries and clears the list's no-more
					// state before refetching.
					pageSize = 20;
					rankList.reset();
					installApk();
				}

				@Override
				public void onLoadMore() {
					// Each load-more asks for 10 more rows from page 1, so the whole list is
					// fetched again and replaced.
					pageSize += 10;
					installApk();
				}
			});
		}
	}

	private void bindData(){
		// The label reads "as of" followed by the endTime from the response.
		updateTimeView.setText("截止到"+rankData.endTime);
		List<RankUserMode.userAcount> list = rankData.userAccountMode.list;
		if(list==null){
			emptyView.setVisibility(View.VISIBLE);
		}else {
			// The adapter is created once, and later responses replace its contents, so refreshes
			// and longer lists reuse it.
			if (rankAdapter == null) {
				rankAdapter = new RankAdapter(this, list);
				rankList.setAdapter(rankAdapter);
			} else rankAdapter.replaceAll(list);
		}
		// Without user data the list is still shown, but the score, rank and avatar are left as
		// they are.
		if(rankData.userMode == null) return;
		pointView.setText(rankData.userMode.pointScore+"");
		int ranking = rankData.userMode.ranking;
		// Ranks 1 to 3 also get a medal image; every rank gets the text 第N名, which means "rank N".
		if(ranking == 1){
			rankView.setText("第"+rankData.userMode.ranking+"名");
			myRankImage.setImageResource(R.mipmap.rank1);
			myRankImage.setVisibility(View.VISIBLE);
		}else if(ranking==2){
			rankView.setText("第"+rankData.userMode.ranking+"名");
			myRankImage.setImageResource(R.mipmap.rank2);
			myRankImage.setVisibility(View.VISIBLE);
		}else if(ranking==3){
			rankView.setText("第"+rankData.userMode.ranking+"名");
			myRankImage.setImageResource(R.mipmap.rank3);
			myRankImage.setVisibility(View.VISIBLE);
		}else{
			rankView.setText("第"+rankData.userMode.ranking+"名");
		}
		Glide.with(this).load(rankData.userMode.imageUrl).into(myAvatar);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				initTitleBar();
				bindData();
				// Both indicators are ended because the same handler serves the initial load,
				// refresh and load-more.
				rankList.loadMoreComplete();
				rankList.refreshComplete();
				if(rankData.userAccountMode.list==null) return;
				// Load-more stops at the 50-entry cap, or when fewer rows came back than were
				// requested. For example, a pageSize of 30 with 25 rows returned means the end of
				// the ranking was reached.
				if(pageSize == 50 || pageSize > rankData.userAccountMode.list.size())
					rankList.noMoreLoading();
			}
		}
	};
}
