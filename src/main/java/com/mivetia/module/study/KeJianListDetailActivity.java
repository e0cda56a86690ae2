/*
 * Shows one courseware item whose id comes from the launching intent. initData fetches it, parses
 * the second line of the response as JSON into a KeJianDetailMode and posts message -1 to handler,
 * whose branches build a text-and-image, image-gallery or video layout by courseWareType 1, 2 or
 * 3. The same handler is given to KeJianListActivity in onCreate; non-negative messages are second
 * counts shown in mTimeTv, and -100 seeks the video. onResume and onPause report 1 and 0 through
 * setAdd, and later resumes reload the video, seeking to the position stored by setReturn. The
 * exit button, the title-bar left button and the back key each confirm with a dialog and call
 * addPoint.
 */
package com.mivetia.module.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.mivetia.R;
import com.mivetia.common.BaseActivity;
import com.mivetia.listener.TitleBarListener;
import com.mivetia.mode.KeJianDetailMode;
import com.mivetia.module.user.PadShouyeActivity;
import com.mivetia.overall.AppStore;
import com.mivetia.tools.CharsetStringRequeset;
import com.mivetia.tools.HttpTools;
import com.mivetia.tools.MyApplication;
import com.mivetia.tools.VolleyErrorUtils;
import com.mivetia.view.MyScrollView;
import com.mivetia.view.MyVideoView;
import com.mivetia.view.TitleBarUI;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;

import java.util.HashMap;
import java.util.Map;

/*
 * 课件详情
 */
public class KeJianListDetailActivity extends BaseActivity {
	private MyScrollView mFrameLayout;
	private TitleBarUI mTitleBar;
	private LinearLayout mExitLayout;
	private TextView mTimeTv;
	
	private DisplayImageOptions options;
	
	/**
	 * Set in onCreate and read through getInstance; it holds the most recently created activity
	 * and is null before any has been created.
	 */
	private static KeJianListDetailActivity instance=null;
		
	private String[] imageurls;
	/**
	 * Shared by the previous and next listeners in setTuPian; it wraps around at both ends, so it
	 * stays within 0..imageAll-1.
	 */
	private int imageNum=0;//当前图片下标
	private int imageAll;//图片个数
	
	private MyVideoView videoView;//视频播放器
	private boolean fullscreen=false;//是否全屏 
	
	public static KeJianListDetailActivity getInstance(){
		return instance;
	}
	
	private int ReturnCode=0;//从全屏返回的时候的标记
	private boolean isShiPin=false;
	private volatile boolean mDestroyed = false;
	private boolean isFirstTouch=true;//是否第一次按视频
	
	private long seekIndex=0;
	/**
	 * Stores the playback position for the -100 seek and arms isReturn, which the next non-first
	 * onResume consumes and clears.
	 */
	public void setReturn(long index,boolean isFirst){
		seekIndex=index;
		isReturn=isFirst;
	}
	
	private KeJianDetailMode mode;
	private boolean isReturn=false;//是否从全屏的activity跳转来
	/**
	 * Lets onResume skip the video reload on the resume that directly follows onCreate, before any
	 * content exists.
	 */
	private boolean isFirstEnter=true;//是否是第一次进
	/**
	 * Message codes: what >= 0 is an elapsed-seconds tick, -100 is a seek request, and any other
	 * negative (initData sends -1) builds the content, which needs mode to be non-null.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what>-1){
				 String time;
				 // Example: 3725 gives 3725/3600 = 1 hour, 3725%3600 = 125, 125/60 = 2 minutes and
				 // 3725%60 = 5 seconds, shown as 1小时2分5秒.
				 if(msg.what>=3600){
					time=msg.what/3600+"小时"+msg.what%3600/60+"分"+msg.what%60+"秒";
				 }else if(msg.what>=60){

					// Example: 125 gives 2分5秒; values under 60 fall through to seconds only.
					time=msg.what/60+"分"+msg.what%60+"秒";
				 }else{
					time=msg.what+"秒";
				 }
				 mTimeTv.setText(time);
			}else if(msg.what==-100){
				// Posted by the polling thread started in onResume once playback has begun, so
				// seekTo runs on the main thread.
				videoView.seekTo(seekIndex);
			} else if(mode.courseWareType==1){
				setTuWen();//如果是图文添加图文
			} else if(mode.courseWareType==2){
				setTuPian();//如果是图片添加图片
			}else if(mode.courseWareType==3){
				isShiPin=true;
				setShiPin();//如果是视频添加视频
			}
		};
	};
	
	//图片的设置
	private void setTuPian(){
		imageurls=null;
		Fresco.initialize(this);
		//父容器的清理
		mFrameLayout.removeAllViews();
		View view=LayoutInflater.from(this).inflate(R.layout.view_tupian, null);
		//内容的设置
		if(mode.courseWareTemplate==1){//如果是模板1
			TextView tvContent=(TextView) view.findViewById(R.id.tupian_content1);
			tvContent.setText(Html.fromHtml(mode.couresWareDiscription));//设置内容
			tvContent.setVisibility(View.VISIBLE);
		}else{
			TextView tvContent=(TextView) view.findViewById(R.id.tupian_content2);
			tvContent.setText(Html.fromHtml(mode.couresWareDiscription));//设置内容
			tvContent.setVisibility(View.VISIBLE);
		}
		//标题的设置
		TextView tvTitle=(TextView) view.findViewById(R.id.tupian_title);
		tvTitle.setText(mode.courseWareName);//设置标题
		
		ImageView mXiaYiGe=(ImageView) view.findViewById(R.id.tupian_xiayige);//下一张按钮
		ImageView mShangYiGe=(ImageView) view.findViewById(R.id.tupian_shangyige);//上一张按钮
		final ImageView imageView=(ImageView) view.findViewById(R.id.tupian_image);//imageView
		final TextView tvImageNum=(TextView) view.findViewById(R.id.tupian_num);//文字标识
		TextView tvImageAll=(TextView) view.findViewById(R.id.tupian_zongshu);//文字标识
		//设置图片
		if(!mode.resourceUrl.trim().equals("")){
			// Comma-separated list: "a,b,c" gives imageAll 3, and the counter starts as "1" and
			// "/3".
			imageurls= mode.resourceUrl.split(",");//图片关联
			imageAll=imageurls.length;//全部的图片个数
			// With a single image the navigation buttons and counter are hidden, so the listeners
			// below can't be reached.
			if(imageAll==1){//只有一张图片隐藏按钮
				mXiaYiGe.setVisibility(View.GONE);
				mShangYiGe.setVisibility(View.GONE);
				tvImageNum.setVisibility(View.GONE);
				tvImageAll.setVisibility(View.GONE);
			}
			// Shows imageurls[imageNum], which is the first image when imageNum is 0.
			Glide.with(KeJianListDetailActivity.this)  
			.load(imageurls[imageNum]) 
			.into(imageView); 
		}else{//如果没有图片隐藏图片
			imageView.setVisibility(View.GONE);
			mXiaYiGe.setVisibility(View.GONE);
			mShangYiGe.setVisibility(View.GONE);
			tvImageNum.setVisibility(View.GONE);
			tvImageAll.setVisibility(View.GONE);
		}
		mShangYiGe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back from the first image wraps to the last: with 3 images, index 0
				// becomes 2 and the counter shows "3".
				if(imageNum!=0){//如果不是第一个
					imageNum--;
					tvImageNum.setText((imageNum+1)+"");
					Glide.with(KeJianListDetailActivity.this)  
					.load(imageurls[imageNum]) 
					.into(imageView); 
				}else{
					imageNum=imageAll-1;
					tvImageNum.setText((imageNum+1)+"");
					Glide.with(KeJianListDetailActivity.this)  
					.load(imageurls[imageNum]) 
					.into(imageView); 
				}
			}
		});
		mXiaYiGe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going forward from the last image wraps to the first: with 3 images, index 2
				// becomes 0 and the counter shows "1".
				if(imageNum!=imageAll-1){//如果不是最后一个
					imageNum++;
					tvImageNum.setText((imageNum+1)+"");
					Glide.with(KeJianListDetailActivity.this)  
					.load(imageurls[imageNum]) 
					.into(imageView); // 设置图片
				}else{
					imageNum=0;
					tvImageNum.setText((imageNum+1)+"");
					Glide.with(KeJianListDetailActivity.this)  
					.load(imageurls[imageNum]) 
					.into(imageView); // 设置图片
				}
			}
		});
		tvImageNum.setText((imageNum+1)+"");
		tvImageAll.setText("/"+imageAll);
		//添加view
		mFrameLayout.addView(view,-1,-2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kejiandetail);
		Vitamio.isInitialized(this);
		instance = this;
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build() ;
		initView();
		//设置监听
		KeJianListActivity.getInstance().setHandler(handler);
		initData();
	}

	private void initView(){
		mFrameLayout=(MyScrollView) findViewById(R.id.kejiandetail_frameLayout);//父容器
		mTitleBar=(TitleBarUI) findViewById(R.id.kejiandetail_titleBar);//标题
		mTimeTv=(TextView) findViewById(R.id.kejiandetail_shijian_tv);//时间
		mExitLayout=(LinearLayout) findViewById(R.id.kejiandetail_exit_layout);//退出容器
		mTitleBar.setLeftImageResources(R.drawable.left);//设置左图
		//退出按钮的设置
		mExitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(KeJianListDetailActivity.this);
				builder.setMessage("确定退出课程吗？");
				builder.setTitle("提示");
				// This path starts PadShouyeActivity before reporting points and, unlike the
				// title-bar and back-key paths, doesn't call finish on this activity.
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent i = new Intent(KeJianListDetailActivity.this,PadShouyeActivity.class);
						startActivity(i);
						addPoint();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.create().show();
			}
		});
		//设置中间的文字
		mTitleBar.setZhongjianText("课件详情");
		//设置监听
		mTitleBar.setListener(new TitleBarListener() {
			
			@Override
			public void zuobian() {
				AlertDialog.Builder builder=new AlertDialog.Builder(KeJianListDetailActivity.this);
				builder.setMessage("确定退出课程吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						addPoint();
						KeJianListDetailActivity.this.finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.create().show();
			}
			
			@Override
			public void zhongjian() {
			}
			
			@Override
			public void youbian() {
			}
		});
	}

	private void initData() {
		showDialog("数据加载中");
		// The courseware id is read from the "id" intent extra and appended to the query string.
		String url = "http://mobile.study.example/sss/service/getcoursecontent?coursewareId="+
				getIntent().getStringExtra("id");
		HttpTools.requestByGet(this, new CharsetStringRequeset(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("CYX", response);
						// The body must have at least two lines with the JSON on the second;
						// otherwise mode stays null, nothing is rendered and only the loading
						// dialog is closed.
						if(response.split("\n").length>1){//数据是否获取到了
							String modelString = response.split("\n")[1];//是返回的数据
							Gson mGson = new Gson();
							mode = mGson.fromJson(modelString, KeJianDetailMode.class);
							// -1 takes the handler's content branch, which then chooses by
							// courseWareType.
							handler.sendEmptyMessage(-1);
						}
						dismissDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyErrorUtils.showToast(MyApplication.getContext(), error);
						dismissDialog();
					}
				}));
	}
	
	//图文那么设置       
	 private void setTuWen(){
	    	// Template 1 fills content1 and template 2 fills content2 of the same layout; for any
	    	// other template value the container is left unchanged.
	    	if(mode.courseWareTemplate==1){//如果是模板1
	    		//父容器的清理
	    		mFrameLayout.removeAllViews();
	    		View view=LayoutInflater.from(this).inflate(R.layout.view_tuwen1, null);
	    		//文字内容替换
	    		TextView tvContent=(TextView) view.findViewById(R.id.tuwen1_content1);
	    		tvContent.setVisibility(View.VISIBLE);
	    		tvContent.setText(Html.fromHtml(mode.couresWareDiscription));
	    		//文字标题
	    		TextView tvTitle=(TextView) view.findViewById(R.id.tuwen1_title);
	    		tvTitle.setText(mode.courseWareName);
	    		//显示的图片
	    		ImageView imageView=(ImageView) view.findViewById(R.id.tuwen1_image);
	    		// A blank resourceUrl hides the image view, leaving only the title and the
	    		// description.
	    		if(!mode.resourceUrl.trim().equals("")){
	    			new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	    			Glide.with(KeJianListDetailActivity.this)  
					.load(mode.resourceUrl) 
					.into(imageView); // 设置图片
	    		}else{
	    			imageView.setVisibility(View.GONE);
	    		}
	    		//add
	    		mFrameLayout.addView(view, -1, -2);
	    	}else if(mode.courseWareTemplate==2){
	    		//父容器的清理
	    		mFrameLayout.removeAllViews();
	    		View view=LayoutInflater.from(this).inflate(R.layout.view_tuwen1, null);
	    		TextView tvContent=(TextView) view.findViewById(R.id.tuwen1_content2);
	    		tvContent.setVisibility(View.VISIBLE);
	    		//文字内容替换
	    		tvContent.setText(Html.fromHtml(mode.couresWareDiscription));
	    		//文字标题
	    		TextView tvTitle=(TextView) view.findViewById(R.id.tuwen1_title);
	    		tvTitle.setText(mode.courseWareName);
	    		//显示的图片
	    		ImageView imageView=(ImageView) view.findViewById(R.id.tuwen1_image);
	    		if(!mode.resourceUrl.trim().equals("")){
	    			Glide.with(KeJianListDetailActivity.this)  
					.load(mode.resourceUrl) 
					.into(imageView); // 设置图片
	    		}else{
	    			imageView.setVisibility(View.GONE);
	    		}
	    		//add
	    		mFrameLayout.addView(view, -1, -2);
	    	}
	    }
	    private void setShiPin() {
	    	//父容器的清理
    		mFrameLayout.removeAllViews();
    		View view=LayoutInflater.from(this).inflate(R.layout.view_shipin, null);
    		//文字内容替换
    		if(mode.courseWareTemplate==1){
    			TextView tvContent=(TextView) view.findViewById(R.id.shipin_content1);
    			tvContent.setText(Html.fromHtml(mode.couresWareDiscription));
    			tvContent.setVisibility(View.VISIBLE);
    			TextView tvZhanwei=(TextView) view.findViewById(R.id.shipin_content2);
    			tvZhanwei.setVisibility(View.VISIBLE);
    			tvZhanwei.setText("    \n     \n     ");//占位用的
    		}else{
    			TextView tvContent=(TextView) view.findViewById(R.id.shipin_content2);
    			tvContent.setText(Html.fromHtml(mode.couresWareDiscription));
    			tvContent.setVisibility(View.VISIBLE);
    		}
    		
    		//文字标题，并让标题获取焦点
    		TextView tvTitle=(TextView) view.findViewById(R.id.shipin_title);
    		tvTitle.setText(mode.courseWareName);
    		tvTitle.setFocusable(true);
    		tvTitle.setFocusableInTouchMode(true);
    		tvTitle.requestFocus();
    		
    		
    		//控件
    		videoView=(MyVideoView) view.findViewById(R.id.shipin_video);//videoDiv
    		final FrameLayout jinDuTiao=(FrameLayout) view.findViewById(R.id.shipin_jindutiao);//进度条
    		final ImageView boFangView=(ImageView) view.findViewById(R.id.shipin_bofang);//图片
    		final RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.videoLayout);//div
    	
    		
    		//设置视频
    		if(!mode.resourceUrl.trim().equals("")){//视频地址要先判断
    			final MediaController mController=new MediaController(this,true,jinDuTiao);//新建个进度条
    			mController.setAnchorView(findViewById(R.id.videoLayout));
    			//第一次还原进度条
    			mController.setVisibility(View.GONE);
    			//bofan按钮的设置
    			boFangView.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					boFangView.setVisibility(View.GONE);
    					Uri uri = Uri.parse(mode.resourceUrl);
    					videoView.setMediaController(mController);
    					videoView.setVideoLayout(2, 0);
    					videoView.setVideoURI(uri);
    				}
    			});
    			
    			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mController.show();
					}
				});
    			
    			//设置点击full屏
    			videoView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN
								&&mController.isShowing()){
							//跳转
							Intent i=new Intent(KeJianListDetailActivity.this,QuanPingBoFangActivity.class);
							i.putExtra("url",mode.resourceUrl);
							i.putExtra("Time",videoView.getCurrentPosition());
							startActivity(i);
							videoView.stopPlayback();
						}
						return false;
					}
				});
    			// Scrolls the container to (10, 10) in the video branch.
    			mFrameLayout.scrollTo(10, 10);
    		}
    		//add
    		mFrameLayout.addView(view, -1, -2);
	    }
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed (returns true) and replaced by the exit dialog; all other
			// keys get the default handling.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				AlertDialog.Builder builder=new AlertDialog.Builder(KeJianListDetailActivity.this);
				builder.setMessage("确定退出课程吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						addPoint();
						KeJianListDetailActivity.this.finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.create().show();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

	    @Override
	    protected void onResume()
	    {
	    	super.onResume();
	    	// Reports 1 on resume and 0 in onPause, so the list screen can tell whether this
	    	// screen is in the foreground.
	    	KeJianListActivity.getInstance().setAdd(1);
	    	// The first resume after onCreate only clears the flag; the content is still loading
	    	// at that point.
	    	if(isFirstEnter){
	    		isFirstEnter=false;
	    	}else{
	    		   // Later resumes in video mode set the URI again, because the fullscreen touch
	    		   // handler stopped local playback.
	    		   if(isShiPin){
		    			if (!Vitamio.isInitialized(this))
		    			{
		    				Vitamio.isInitialized(this);
		    			}
		    			Uri uri = Uri.parse(mode.resourceUrl);
		    			videoView.setVideoURI(uri);
		    		}
		    		//主要的回调
		    		if(isReturn){
		    			isReturn=false;
		    			//等视频开始播放后再跳转到之前的位置
		    			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Polls every 100 ms until playback starts or the activity is
								// destroyed, then posts -100 so the seek happens once the player
								// is running.
								new Thread(){
				    				public void run() {
				    					try{
				    						while(!videoView.isPlaying() && !mDestroyed){
				    							sleep(100);
				    						}
				    						if(!mDestroyed){
				    							handler.sendEmptyMessage(-100);
				    						}
				    					}catch(InterruptedException e){
				    						e.printStackTrace();
				    					}
				    				};
				    			}.start();
							}
						});
		    		}
	    	}
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
			// mDestroyed is volatile so the polling thread sees it; clearing the handler's queue
			// stops any pending tick or seek from reaching destroyed views.
			mDestroyed = true;
			handler.removeCallbacksAndMessages(null);
			// videoView is only set in setShiPin, so it is stopped only in video mode.
			if(isShiPin){
				videoView.stopPlayback();
			}
	    }
	    
	    @Override
	    protected void onPause()
	    {
	    	super.onPause();
	    	KeJianListActivity.getInstance().setAdd(0);
	    }
	    
	    //模块积分
		private void addPoint()
		{

			// stime is KeJianListActivity's Time divided by 60 with integer division: 125 becomes
			// 2. The response is only logged and errors are ignored.
			HttpTools.requestByGet(this, new CharsetStringRequeset(Request.Method.GET,
					"http://mobile.study.example/pss/service/postPoint?operateType=spoint&userAccount="
							+MyApplication.getUserInfo().userid+"&domainCode="
							+AppStore.user.data.domainCode+"&stime="+KeJianListActivity.getInstance().Time/60,
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String resultBean)
						{
							Log.i("CYX积分", resultBean);
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
						}
					})
			{
				 
		    	@Override
		    	protected Map<String, String> getParams() throws AuthFailureError
		    	{
		    		// Returns an empty map, so no extra parameters are added; all the values
		    		// travel in the query string.
		    		Map<String,String> map = new HashMap<String,String>();
		    		Log.i("CYX", "走了");
		    		return map;
		    	}
			});
		}
}
