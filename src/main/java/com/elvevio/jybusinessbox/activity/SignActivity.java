/*
 * Shows the user's sign schedule from the server and records a sign in or sign out with the
 * device's location. initData loads the list on a worker thread, and handler binds it to the list
 * view, giving the adapter signHandler so a tapped item can report back. signHandler stores the
 * sign type and timeId in fields and starts the location client. The location callback passes
 * those fields to sign, which asks the server whether the action is late or early and then either
 * has the user confirm through resultHandler or calls doSign directly. A successful sign stops
 * location updates and reloads the list, which also closes the progress dialog.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.AppResult;
import com.elvevio.jybusinessbox.model.SignItem;
import com.elvevio.jybusinessbox.model.SignItemAdapter;
import com.elvevio.jybusinessbox.model.SignResult;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignActivity extends Activity {

	public static final String		TAG				= SignActivity
															.class
															.getSimpleName();

	private JYBoxApplication		jyBoxApplication;
	private LocationClient			locationClient;

	private BDLocationListener		bdLocationListener;

	/**
	 * Replaced wholesale by initData's worker thread on a successful load; handler reads it only
	 * after that thread's message arrives, so the new adapter wraps the fresh list.
	 */
	private List<SignItem>			signItemList	= new ArrayList<SignItem>();

	/**
	 * Header text from the last successful preSign load, set on the worker thread and shown by
	 * handler case 1.
	 */
	private String	timeLabel	= "";
	private ProgressDialog	progressDialog	= null;
	/**
	 * Message codes for resultHandler: a completed sign, a failed one carrying the error text in
	 * obj, and a late or early sign waiting for confirmation with its arguments in the data
	 * Bundle.
	 */
	private static final int	RESULT_SUCCESS	= 1;
	private static final int	RESULT_FAIL	= 2;
	private static final int	RESULT_IS_SIGN	= 3;

	/**
	 * Set by signHandler before the location client starts and read later by the location
	 * callback, so they carry the tapped item's action (1 is sign in, anything else is sign out)
	 * across the asynchronous fix.
	 */
	private int				signType		= 1;
	private long			timeId			= 0;
	/**
	 * Runs on the main thread and receives every outcome of sign and doSign, which post here from
	 * worker threads.
	 */
	final Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RESULT_SUCCESS:
					// Stops periodic location updates so no further fix triggers another sign;
					// initData then refreshes the list and closes the progress dialog when the
					// load finishes.
					locationClient.stop();
					initData();
					break;
				case RESULT_FAIL:
					closeProgressDialog();
					String errorMsg = (String) msg.obj;
					Toast netErrortoast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
					netErrortoast.setGravity(Gravity.CENTER, 0, 0);
					netErrortoast.show();
					break;
				case RESULT_IS_SIGN:
					Bundle data = msg.getData();
					final int type = data.getInt("type");
					final String address = data.getString("address");
					final long timeId = data.getLong("timeId");
					final double x = data.getDouble("x");
					final double y = data.getDouble("y");
					AlertDialog.Builder builder = new AlertDialog.Builder(SignActivity.this);
					// Type 1 is a late sign in; any other type is an early sign out.
					String message = type == 1 ? "您已迟到,确定要签到吗？" : "您已早退,确定要签退吗?";
					builder.setMessage(message);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// doSign makes a blocking HTTP call, so it runs off the main thread;
							// its result comes back through this same handler.
							new Thread(new Runnable() {
								public void run() {
									doSign(type, address, timeId, x, y);
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancelling also closes the progress dialog that has been open since
							// the item was tapped.
							closeProgressDialog();
						}
					});
					builder.create().show();
					break;
			}
		}
	};
	/**
	 * Builds the dialog once and reuses it, so repeated show and close calls share one instance.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Receives taps from SignItemAdapter: what 1 carries the item in the bundle under signItem and
	 * the action in arg1.
	 */
	final Handler signHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle data = msg.getData();
				SignItem signItem = (SignItem) data.getSerializable("signItem");
				if (msg.arg1 == 1) { // 签到
					signType = 1;
					timeId = signItem.getTimeId();

					showProgressDialog();// 显示
					// Starting location leads to onReceiveLocation, which performs the sign; the
					// progress dialog stays open until a result message closes it.
					getLocation();
				} else { // 签退
					signType = 2;
					timeId = signItem.getTimeId();

					showProgressDialog();// 显示
					getLocation();
				}
			}
		}
	};
	/**
	 * Receives the result of initData: 1 binds the loaded list and label, 2 reports a network
	 * failure, and 3 shows the server's error text from obj.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					TextView textView = (TextView) SignActivity.this.findViewById(R.id.sign_timelable);
					textView.setText(timeLabel);
					// A new adapter is built on each load so that it wraps the list object
					// initData just assigned.
					SignItemAdapter signItemAdapter = new SignItemAdapter(SignActivity.this, R.layout.sign_item, signItemList, signHandler);

					ListView listView = (ListView) SignActivity.this.findViewById(R.id.sign_list);
					listView.setAdapter(signItemAdapter);
					closeProgressDialog();
					break;
				case 2: //网络异常
					closeProgressDialog();
					Toast netErrortoast = Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG);
					netErrortoast.setGravity(Gravity.CENTER, 0, 0);
					netErrortoast.show();
					break;
				case 3: //服务器逻辑异常
					closeProgressDialog();
					String errorMsg = (String) msg.obj;
					Toast toast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
			}
			super.handleMessage(msg);
		}
	};
	public Vibrator	mVibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jyBoxApplication = (JYBoxApplication) getApplication();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);

		// Stays visible until initData's first result reaches handler.
		showProgressDialog();// 显示

		/** 获取震动服务 */
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Service.VIBRATOR_SERVICE);

		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());

		bdLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Once a fix arrives, the client is stopped so the one-second scan delivers no
				// more fixes for this sign; longitude and latitude are passed in as x and y.
				if (null != location) {
					double latitude = location.getLatitude() ;
					double longitude = location.getLongitude() ;

					String address = location.getAddrStr() ;
					sign(signType, address, timeId, longitude, latitude);
					Log.i(TAG,"address:"+address+" latitude:"+latitude+ " longitude:"+longitude+"---");
					if (locationClient.isStarted()) {
						locationClient.stop();
					}
				}else{
					// With no location the sign is still sent, with an empty address and zero
					// coordinates.
					sign(signType, "", timeId, 0.0, 0.0);
				}
			}
		};
		locationClient.registerLocationListener(bdLocationListener);

		String serviceAddress = jyBoxApplication.getServiceAddress();
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		// Redirect URL to the web sign history, carrying the account, the mobile number and the
		// URL-encoded password; the button below appends the target page.
		final String url = "http://" + serviceAddress + "/mobile/appRedirect.htm?account="
			+ userInfo.getAccount() + "&mobile=" + userInfo.getMobile() + "&password=" + Uri.encode(userInfo.getPassword());

		ImageButton backBtn = (ImageButton) findViewById(R.id.sign_backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SignActivity.this.finish();
			}
		});

		TextView workSignInfoListBtn = (TextView) findViewById(R.id.work_signInfoList_btn);
		workSignInfoListBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignActivity.this, WebViewActivity.class);
				intent.putExtra("url", url + "&url=work_signInfoList.htm");
				startActivity(intent);
			}
		});

		// Fetches the schedule on a worker thread; handler fills the list when it returns.
		initData();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * Each call reapplies the options and starts the client, asking for high-accuracy bd09ll
	 * coordinates every 1000 ms with an address, because the callback sends getAddrStr to the
	 * server.
	 */
	public void getLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 设置坐标类型
		int span = 1000;//此处写死1秒
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(true); //定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置描述
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation
		locationClient.setLocOption(option);
		locationClient.start();
	}

	/**
	 * 签到动作
	 * @param address
	 * @param x
	 * @param y
	 */
	private void sign(final int type, final String address, final long timeId, final double x, final double y) {
		// The late or early check is a blocking HTTP call, so the whole decision runs on a worker
		// thread. Example: for type 1, isLate returning true posts RESULT_IS_SIGN for a
		// confirmation dialog, while false signs at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(type==1){
					//判断是否迟到(后台提示)
					if(isLate(timeId)){
						Message message = resultHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("type", type);
						data.putString("address", address);
						data.putLong("timeId", timeId);
						data.putDouble("x", x);
						data.putDouble("y", y);
						message.what=RESULT_IS_SIGN;
						message.setData(data);
						message.sendToTarget();
					}else{
						//正常
						doSign(type, address, timeId, x, y);
					}
				}else{
					if(isEarly(timeId)){
						Message message = resultHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("type", type);
						data.putString("address", address);
						data.putLong("timeId", timeId);
						data.putDouble("x", x);
						data.putDouble("y", y);
						message.what=RESULT_IS_SIGN;
						message.setData(data);
						message.sendToTarget();
					}else{
						doSign(type, address, timeId, x, y);
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the sign request and posts RESULT_SUCCESS when the reply's status is "1". Any other
	 * status posts RESULT_FAIL with the reply's msg, and any exception, including a parse failure,
	 * posts RESULT_FAIL with a fixed network-error text. Must be called off the main thread.
	 */
	public void doSign(final int type, final String address, final long timeId, final double x, final double y) {
		try {
			UserInfo userInfo = jyBoxApplication.getUserInfo();
			String serviceAddress = jyBoxApplication.getServiceAddress();
			// x is sent as longitude and y as latitude, matching how the location callback calls
			// sign; the address is URL-encoded.
			String url = "http://" + serviceAddress + "/app/sign/sign.htm?personId="+ userInfo.getPersonId() + "&address=" + Uri.encode(address)
					+ "&latitude=" + y + "&longitude=" + x + "&sign_type=" + type + "&remark=jjdfdfd&timeId=" + timeId;
			String result = HttpClientUtil.sendRequest(url);
			Map<String, Object> resultMap = HttpClientUtil.toMap(result);
			String status = (String) resultMap.get("status");
			Message msg = resultHandler.obtainMessage();
			if("1".equals(status)) {
				msg.what=RESULT_SUCCESS;
			}else{
				String error = (String) resultMap.get("msg");
				msg.what=RESULT_FAIL;
				msg.obj=error;
			}
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			resultHandler.obtainMessage(RESULT_FAIL, "网络异常").sendToTarget();
		}
	}

	/**
	 * Asks the server whether signing out for timeId now counts as early. A failed request or a
	 * missing isEarly key leaves null or false, and Boolean.TRUE.equals turns that into false, so
	 * the sign goes ahead without confirmation.
	 */
	public boolean isEarly(long timeId) {
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String url = "http://" + serviceAddress + "/app/sign/isEarly.htm?personId=" + userInfo.getPersonId() + "&timeId=" + timeId;
		Boolean isEarly = false;
		try {
			String result = HttpClientUtil.sendRequest(url);
			isEarly = ((Boolean) HttpClientUtil.toMap(result).get("isEarly"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isEarly);
	}

	/**
	 * Works like isEarly but for signing in: returns true only when the reply's isLate value is
	 * Boolean true.
	 */
	public boolean isLate(long timeId) {
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		String url = "http://" + serviceAddress + "/app/sign/isLate.htm?personId=" + userInfo.getPersonId() + "&timeId=" + timeId;
		Boolean isLate = false;
		try {
			String result = HttpClientUtil.sendRequest(url);
			isLate = ((Boolean) HttpClientUtil.toMap(result).get("isLate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.TRUE.equals(isLate);
	}

	/**
	 * Loads the schedule on a worker thread and reports to handler. A null result or any exception
	 * gives 2; status "1" stores timeLabel and signItemList and then gives 1; any other status
	 * gives 3 with the server message.
	 */
	private void initData() {
		UserInfo userInfo = jyBoxApplication.getUserInfo();
		String serviceAddress = jyBoxApplication.getServiceAddress();
		final String url = "http://" + serviceAddress + "/app/sign/preSign.htm?personId=" + userInfo.getPersonId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage() ;
				try {
					AppResult appResult = HttpClientUtil.getResult(url);
					if(appResult==null){
						msg.what=2;
					}else{
						String status = appResult.getStatus();
						if("1".equals(status)) {
							msg.what=1;
							SignResult signResult = appResult.getData();
							// Both fields are written before sendToTarget, so handler reads the
							// new values when it handles message 1.
							timeLabel = signResult.getTimeLabel() ;
							signItemList = signResult.getSignInfoList() ;
						}else{
							String error = appResult.getMsg();
							msg.what=3;
							msg.obj=error;
						}
					}
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=2;
					msg.sendToTarget();
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sign, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出时销毁定位
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(bdLocationListener);
			locationClient.stop();
		}
	}

}
