/*
 * Shows a message hub that opens server pages in WebViewActivity, with a rotating banner of
 * winning-bid notices and badge counts for pending items. onCreate builds one redirect URL
 * carrying the user's account, mobile and encoded password, and each button appends its own target
 * page as a second url parameter. Two worker threads fetch the bid list and the counts over HTTP
 * and report back through goodNewsHandler with message codes 1 to 4, so every view change happens
 * on the UI thread. Once the list arrives, initGoodNewsView fills a ViewPager whose adapter
 * spreads a short TextView list over a very large page range, and startPoll advances it every two
 * seconds until onDestroy sets isStop. While the activity lives, messageHandler is registered in
 * AppContext.handlerMap so other code can update the approval badge.
 */
package com.elvevio.jybusinessbox.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.context.AppContext;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	public final static String TAG = MessageActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		// Registered under a fixed key; onDestroy removes the same key, so only the latest
		// instance is reachable there.
		AppContext.handlerMap.put("messageActivity", messageHandler);
		View goodNewsBar = findViewById(R.id.good_news_bar);
		// The banner stays hidden until goodNewsHandler receives a non-empty list.
		goodNewsBar.setVisibility(View.GONE);
		jyBoxApplication = (JYBoxApplication) getApplication();
		final String serviceAddress = jyBoxApplication.getServiceAddress();
		final UserInfo userInfo = jyBoxApplication.getUserInfo();
		// Shared base for every button below; each listener appends "&url=<page>" so the server
		// redirects to that page after signing in with these parameters.
		final String url="http://"+serviceAddress+"/mobile/appRedirect.htm?account="+userInfo.getAccount()
				+"&mobile="+userInfo.getMobile()+"&password="+Uri.encode(userInfo.getPassword());
		//参与人员审核
		View auditPersonBtn = findViewById(R.id.auditPerson_btn);
		auditPersonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/auditPersonList.htm");
				startActivity(intent);
			}
		});
		// The audit entry is only offered to admin users.
		if(!userInfo.isAdmin()){
			auditPersonBtn.setVisibility(View.GONE);
		}
		//系统信息
		View sysmessageBtn = findViewById(R.id.sysmessage_btn);
		sysmessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/listMessage.htm");
				startActivity(intent);
			}
		});
		//未审核消息
		View approvalmsgBtn = findViewById(R.id.approval_msg_btn);
		approvalmsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=approval/listMobileNoApproval.htm");
				startActivity(intent);
			}
		});
		//个人中心
		ImageButton personCenterBtn = (ImageButton) findViewById(R.id.person_center_btn);
		personCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/center.htm");
				startActivity(intent);
			}
		});
		//工作圈
		ImageButton listWorkMateBtn = (ImageButton) findViewById(R.id.msg_listWorkMate_btn);
		listWorkMateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/listWorkMate.htm");
				startActivity(intent);
			}
		});
		// Both calls return at once; their results come back later as messages to goodNewsHandler.
		loadGoodNews();
		queryMsgCount();
		ActivityManager.getInstance().addActivity(this);
	}
	//线程去切换page
	private void startPoll(){
		// Each call starts a new thread; it is only started from goodNewsHandler case 1, once per
		// non-empty result.
		Thread myThread=new Thread(new Runnable() {
			@Override
			public void run() {
				while(!isStop){
					// Sleeps off the UI thread, then posts the page change because ViewPager may
					// only be touched on the UI thread.
					SystemClock.sleep(2000);
					// 更新UI
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Moving one page forward never runs out in practice because the
							// adapter reports Integer.MAX_VALUE pages when there are at least two
							// notices.
							int newindex = viewPager.getCurrentItem()+1;
							Log.e(TAG,"aaaa"+newindex);
							viewPager.setCurrentItem(newindex);
						}
					});
				}
			}});
		myThread.start();
	}
	// 定义当前分页
	private int preEnablePosition = 0;
	/**
	 * Checked by the poll thread before each two-second sleep, so the thread ends at most one
	 * cycle after onDestroy sets it.
	 */
	private boolean isStop = false;
	private ViewPager viewPager;
	private List<TextView> textList;
	private JYBoxApplication jyBoxApplication;
	/**
	 * Written by the loadGoodNews worker before it sends its message and read on the UI thread
	 * when that message is handled; stays null when the server answers status 0.
	 */
	private List<String> goodNewsList = null;
	/**
	 * Created as a field during activity construction, so it is bound to the UI thread's looper
	 * and runs every case below there.
	 */
	Handler goodNewsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 covers both a filled list and status 0; an empty or null list keeps the
			// banner hidden and starts no poll thread.
			case 1:
				View goodNewsBar = findViewById(R.id.good_news_bar);
				if(goodNewsList==null||goodNewsList.size()==0){
					goodNewsBar.setVisibility(View.GONE);
				}else{
					goodNewsBar.setVisibility(View.VISIBLE);
					initGoodNewsView();
					//使市场捷报循环轮播
					startPoll();
				}
				break;
			// Codes 2 and 4 both carry a ready-made error string in msg.obj: the server's msg
			// field or a generic text when an exception occurred.
			case 4:
			case 2:
				String error = (String) msg.obj;
				Toast netErrortoast = Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG) ;
				netErrortoast.setGravity(Gravity.CENTER, 0,0);
				netErrortoast.show(); 
				break;
			// Counts arrive in the message Bundle; a badge is only made visible when its count is
			// above zero, so a zero leaves any earlier badge unchanged.
			case 3:
				Bundle bundle = msg.getData();
				int noApprovalCount = bundle.getInt("noApprovalCount");
				int noDealJoinApplyCount = bundle.getInt("noDealJoinApplyCount");
				//参与邀请
				if(noDealJoinApplyCount>0){
					TextView messageApplyText = (TextView)MessageActivity.this.findViewById(R.id.message_apply);
					messageApplyText.setText(Integer.toString(noDealJoinApplyCount));
					messageApplyText.setVisibility(View.VISIBLE);
				}
				//审批中
				if(noApprovalCount>0){
					TextView approvalmessageCountText = (TextView)MessageActivity.this.findViewById(R.id.approvalmessage_count);
					approvalmessageCountText.setText(Integer.toString(noApprovalCount));
					approvalmessageCountText.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles code 1 from other code that finds this handler through AppContext.handlerMap;
	 * msg.obj must be an Integer or the cast throws.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				TextView textView = (TextView) MessageActivity.this.findViewById(R.id.approvalmessage_count);
				// Only the text changes, so the badge appears only if case 3 of goodNewsHandler
				// has already made it visible.
				int count = (Integer) msg.obj;
				textView.setText(Integer.toString(count));
			}
		}
	};
	/**
	 * Fetches the pending-approval and pending-join counts on a worker thread and reports them as
	 * code 3, or as code 4 with an error text.
	 */
	private void queryMsgCount(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = jyBoxApplication.getUserInfo();
				String serviceAddress = jyBoxApplication.getServiceAddress();
				String keyCode = jyBoxApplication.getKeyCode();
				String requestUrl = "http://"+serviceAddress+"/app/getIndexCount.htm?person_id="+userInfo.getPersonId()+"&keyCode="+keyCode;
				// Obtained before the request so both the success path and the catch block send
				// the same message.
				Message msg = goodNewsHandler.obtainMessage();
				try {
					String result = HttpClientUtil.sendRequest(requestUrl);
					Map<String, Object> resultMap = HttpClientUtil.toMap(result);
					// The casts require the parsed map to hold numbers as Double; a missing status
					// or a different type throws and lands in the catch as the generic error.
					double status = (Double) resultMap.get("status");
					String error = (String) resultMap.get("msg");
					if (status == 1) {
						msg.what = 3;
						Map<String,Object> dataMap = (Map<String, Object>) resultMap.get("data");
						Double noApprovalCount = (Double)dataMap.get("noApprovalCount");
						Double noDealJoinApplyCount = (Double)dataMap.get("noDealJoinApplyCount");
						Bundle bundle = new Bundle();
						// Counts are truncated to int, so 3.0 becomes 3.
						bundle.putInt("noApprovalCount", noApprovalCount.intValue());
						bundle.putInt("noDealJoinApplyCount", noDealJoinApplyCount.intValue());
						msg.setData(bundle);
					}else{
						msg.what = 4;
						msg.obj = error;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					msg.what = 4;
					msg.obj = "系统异常";
					msg.sendToTarget();
					Log.e(TAG, "系统异常", e);
				}
			}
		}).start();
	}
	/**
	 * Loads winning-bid notices on a worker thread; status 1 builds goodNewsList, status 0 reports
	 * code 1 without a list, any other status reports code 2.
	 */
	private void loadGoodNews(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = jyBoxApplication.getUserInfo();
				String serviceAddress = jyBoxApplication.getServiceAddress();
				String requestUrl = "http://"+serviceAddress+"/app/getBidProjects.htm?personId="+userInfo.getPersonId()+"&keyCode=YOUR_KEY_CODE";
				Message msg = goodNewsHandler.obtainMessage();
				try {
					String result = HttpClientUtil.sendRequest(requestUrl);
					Map<String, Object> resultMap = HttpClientUtil.toMap(result);
					double status = (Double) resultMap.get("status");
					String error = (String) resultMap.get("msg");
					if(status==1){
						msg.what = 1;
						// A fresh list is assigned for each successful load; an empty data array
						// still yields code 1 with an empty list, which hides the banner.
						goodNewsList = new ArrayList<String>();
						List<Map<String, Object>> list = (List<Map<String, Object>>) resultMap.get("data");
						if(list!=null&&list.size()>0){
							for (Iterator iterator = list.iterator(); iterator.hasNext();){
								Map<String, Object> map = (Map<String, Object>) iterator.next();
								String name = (String) (map.get("name")==null?"":map.get("name"));
								// Long names are cut to ten characters, so a 14-character name
								// becomes its first 10 characters followed by "...".
								if(name.length()>10){
									name = name.substring(0,10)+"...";
								}
								// A missing bidCost is shown as 0.0; the price is appended as a
								// double, so 120 becomes "120.0".
								Double bidcost = map.get("bidCost")==null?0.0:(Double)map.get("bidCost");
								String goodNews = name + "中标价格：" + bidcost;
								goodNewsList.add(goodNews);
							}
						}
					}else if(status==0){
						// Sends code 1 with goodNewsList left as it was, so on first load the
						// banner stays hidden.
						msg.what = 1;
					}else{
						msg.what = 2;
						msg.obj = error;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					Log.e(TAG,"an error occured when collect crash info", e);
					msg.what = 2;
					msg.obj = "系统异常";
					msg.sendToTarget();
				}

			}
		}).start();
	}
	/**
	 * Needs a non-empty goodNewsList; the modulo below divides by the list size, so an empty list
	 * would throw.
	 */
	private void initGoodNewsView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		textList = new ArrayList<TextView>();
		Resources resources = getResources();
		for (String s : goodNewsList) {
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(resources.getColor(R.color.white));
			text.setTextSize(12);
			text.setText(s);
			textList.add(text);
		}
		viewPager.setAdapter(new GoodNewsAdapter());
		viewPager.setOnPageChangeListener(this);
		// Chooses a starting page that maps back into the list; with 3 notices, 2147483647 % 3 =
		// 1, so the pager starts on page 1 showing the second notice.
		int index = (Integer.MAX_VALUE) % textList.size();
		// 设置viewPager的初始界面
		viewPager.setCurrentItem(index);
	}

	/**
	 * Maps each pager page to a TextView by taking the page number modulo the list size, so the
	 * same few views are reused across many pages.
	 */
	class GoodNewsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A single notice gets exactly one page, so the banner does not scroll for it.
			return textList.size() > 1 ? Integer.MAX_VALUE : 1;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Pages that share a view clash: with 2 notices, pages 1 and 3 both use view 1, so the
		 * view is only removed if its tag still names this page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 只有两三条捷报时，同一个View可能已被新的一页重新使用，此时不移除
			if (Integer.valueOf(position).equals(((View) object).getTag())) {
				container.removeView(textList.get(position % textList.size()));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The unreduced page number is kept as the tag that destroyItem compares against.
			Integer page = Integer.valueOf(position);
			// 对ViewPager页号求模取出View列表中要显示的项
			position %= textList.size();
			// Guards a negative remainder, which Java's % gives for negative operands, by wrapping
			// it back into range.
			if (position < 0) {
				position = textList.size() + position;
			}
			View view = textList.get(position);
			view.setTag(page);
			// 如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
			ViewParent vp = view.getParent();
			if (vp != null) {
				// The parent is taken to be the pager, since these views are only ever added by
				// this adapter.
				ViewPager parent = (ViewPager) vp;
				parent.removeView(view);
			}
			// 添加到容器中
			container.addView(view);
			return view;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	protected void onDestroy() {
		// Unregistered first so other code cannot post to this handler once the activity is torn
		// down.
		AppContext.handlerMap.remove("messageActivity");
		// 停止轮播线程
		isStop = true;
		super.onDestroy();
	}
	@Override
	public void onPageSelected(int position) {
			// 对ViewPager页号求模
			position %= textList.size();
			// The poll thread reads the pager directly, so this recorded index is not used to
			// drive the rotation.
			preEnablePosition = position;
	}
}
