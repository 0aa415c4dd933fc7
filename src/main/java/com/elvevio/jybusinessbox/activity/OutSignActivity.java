/*
 * Lets a field worker record an out-of-office visit. It gets one device location, shows it on a
 * map with a marker and an address label, and collects a customer name, a visit summary and up to
 * nine camera photos, then posts everything to the server. The location listener fills the shared
 * outSignInfo and hands the raw location to refreshMapHandler, which draws the map. Photos live in
 * the static Bimp.tempSelectBitmap list, which the grid adapter, the camera result and the upload
 * all read. The sign button validates input, shows the progress dialog and calls sign, whose
 * worker thread reports back through signResultHandler.
 */
package com.elvevio.jybusinessbox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.AppAttachMent;
import com.elvevio.jybusinessbox.model.OutSignInfo;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.Bimp;
import com.elvevio.jybusinessbox.util.HttpClientUtil;
import com.elvevio.jybusinessbox.util.ImageItem;
import com.elvevio.jybusinessbox.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutSignActivity extends Activity {
	public static final String TAG = SignActivity.class.getSimpleName();
	
	public Vibrator  mVibrator;
	
	private MapView mMapView;
	
	private BDLocationListener   bdLocationListener;
	private LocationClient locationClient;
	private BaiduMap mBaiduMap;
	
	/**
	 * Filled in two stages: coordinates and address come from the location listener, and customer
	 * name and visit summary are set when the sign button is pressed. sign reads both.
	 */
	private OutSignInfo outSignInfo;
	
	/*---------------------对话框---------------------*/
	private ProgressDialog progressDialog= null;
	
	private EditText customerNameText;
	private EditText visitExplainText;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int PHOTO_RESULT = 3;
	private static final int DEL_PICTURE = 2;
	
	private JYBoxApplication jyBoxApplication;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the location client starts, so the listener always has an object to write
        // into.
        outSignInfo = new OutSignInfo();
        jyBoxApplication = (JYBoxApplication) getApplication();
        
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
      //初始化地图
        SDKInitializer.initialize(getApplicationContext());
        // requestWindowFeature above must run before this call, because Android rejects window
        // features once content has been set.
        setContentView(R.layout.activity_out_sign);
        
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_out_sign, null);
        
        //获取光标并让EditText失去焦点
        layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				layout.requestFocus();
				return true;
			}
		});
        
        //震动
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        locationClient = new LocationClient(getApplicationContext());
        
        // 定位SDK
        bdLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored entirely, so the map and the progress dialog keep
				// waiting for the next callback.
				if(location != null){
					double latitude  = location.getLatitude();
					double longitude = location.getLongitude();

					int locType = location.getLocType();
					
					String address = location.getAddrStr();
					// 定位失败时的坐标无效,不记入签到信息
					if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
						outSignInfo.setAddress(address);
						outSignInfo.setLatitude(latitude);
						outSignInfo.setLongitude(longitude);
					}
					
					//刷新地图
					Message msg = refreshMapHandler.obtainMessage();
					msg.what = 1;
					msg.obj = location;
					msg.sendToTarget();
					
					Log.i(TAG,"address:"+address+" latitude:"+latitude+" longitude:"+longitude+"---");
					// Only the first non-null result is used. Stopping here overrides the
					// one-second scan span from getLocation, and this class starts the client only
					// from onCreate, so a failed result also ends locating for this screen.
					if (locationClient.isStarted()) {
						locationClient.stop();
                    }
				}
				
			}

		};
		// Registered before getLocation starts the client, so the first result is not missed.
		locationClient.registerLocationListener(bdLocationListener);
        
        //地图信息提示对话框
        showProgressDialog("正在定位...");
        
        // Starts locating; refreshMapHandler dismisses the "正在定位" dialog once a result arrives.
        getLocation();
        
        GridView noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter reads the static Bimp list, so photos still held from an earlier visit to
        // this screen reappear until a successful sign clears them.
        adapter = new PhotoGridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        Log.e(TAG,"图片数量："+Bimp.tempSelectBitmap.size());
        
        /*---------------------返回上一界面---------------------*/
        ImageButton backBtn = (ImageButton) findViewById(R.id.out_sign_backBtn);
        backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        /*---------------------进入外勤签到列表---------------------*/
        String serviceAddress = jyBoxApplication.getServiceAddress();
        UserInfo userInfo = jyBoxApplication.getUserInfo();
        // The list page is opened through the server's redirect endpoint with account, mobile and
        // the URI-encoded password as query parameters. The target page goes in a trailing url
        // parameter.
        final String url  = "http://" + serviceAddress +"/mobile/appRedirect.htm?account="+userInfo.getAccount()+"&mobile="+userInfo.getMobile()+"&password="+Uri.encode(userInfo.getPassword());
        Button outSignlistBtn = (Button) findViewById(R.id.out_signlist_btn);
        outSignlistBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutSignActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=outsign/toList.htm");
                startActivity(intent);
			}
		});
        
        /*---------------------中间分隔线---------------------*/
        TextView textview = (TextView)findViewById(R.id.text_line);
        // Giving focus to the divider at startup keeps both EditTexts unfocused, so the map starts
        // out visible; the focus listeners below hide it while a field is focused.
        textview.setFocusable(true);
        textview.setFocusableInTouchMode(true);
        textview.requestFocus();
        textview.requestFocusFromTouch();
        
        /*---------------------签到填写的信息---------------------*/
        customerNameText = (EditText) findViewById(R.id.outsign_text_customerName);
        // Hides the map container while the customer field has focus and shows it again when focus
        // leaves. dispatchTouchEvent clears that focus on a tap elsewhere.
        customerNameText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					findViewById(R.id.out_sign_mapview).setVisibility(View.GONE);
				}else {
					findViewById(R.id.out_sign_mapview).setVisibility(View.VISIBLE);
				}
			}
		});
        visitExplainText = (EditText) findViewById(R.id.outsign_text_visitExplain);
        visitExplainText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					findViewById(R.id.out_sign_mapview).setVisibility(View.GONE);
				}else {
					findViewById(R.id.out_sign_mapview).setVisibility(View.VISIBLE);
				}
			}
		});
        
      //签到按钮
        TextView outSignBtn  = (TextView) findViewById(R.id.out_sign_btn);
        // Checks run in a fixed order: customer name, then visit summary, then at least one photo.
        // Only the first failing check shows a toast, and nothing is sent.
        outSignBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String customerName = customerNameText.getText().toString();
				if(customerName == null || "".equals(customerName)){
					Toast toast = Toast.makeText(getApplicationContext(), "客户名称不能为空", Toast.LENGTH_SHORT);
		            toast.show();
				}else{
					String visitExplain = visitExplainText.getText().toString();
					if(visitExplain == null || "".equals(visitExplain)){
						Toast toast = Toast.makeText(getApplicationContext(), "拜访摘要不能为空", Toast.LENGTH_SHORT);
			            toast.show();
					}else{
						List<ImageItem> imageItemList = Bimp.tempSelectBitmap;
						if(imageItemList == null || imageItemList.size() == 0){
							Toast toast = Toast.makeText(getApplicationContext(), "请至少上传一张图片", Toast.LENGTH_SHORT);
					        toast.show();
						}else{
							// The same dialog used for locating is reused with a new message;
							// signResultHandler closes it.
							showProgressDialog("正在提交数据...");
							outSignInfo.setCustomerName(customerName);
							outSignInfo.setVisitExplain(visitExplain);
							sign(outSignInfo);
						}
					}
				}
			}
		});
        
        ActivityManager.getInstance().addActivity(this);
        
    }
	
	/**
	 * 点击编辑框外的区域时清除编辑框的焦点
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The global visible rect and the raw coordinates are both in
        // screen space, so a tap at (10, 10) while a field spans (0, 200) to (720, 300) clears
        // that field's focus and brings the map back.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                int rawX = (int) ev.getRawX();
                int rawY = (int) ev.getRawY();
                if (!r.contains(rawX, rawY)) {
                    v.clearFocus();
                }
            }
        }
        // The event is still passed on, so the tapped view receives it as usual.
        return super.dispatchTouchEvent(ev);
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Runs only for touches that no child view consumed, and hides the soft keyboard for
    	// either field.
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(customerNameText.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(visitExplainText.getWindowToken(), 0);
    	
        return super.onTouchEvent(event);
    }
	
	@Override
	protected void onDestroy() {
		// 退出时销毁地图,停止定位
		super.onDestroy();
		// mMapView stays null until refreshMapHandler has handled a location, so this check covers
		// leaving the screen before any result arrived.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		locationClient.unRegisterLocationListener(bdLocationListener);
		locationClient.stop();
	}
	
	/**
     * 显示进度对话框
     */
    private void showProgressDialog() {

    	if(progressDialog == null){
    		progressDialog = new ProgressDialog(this);
        	progressDialog.setCanceledOnTouchOutside(false);
    	}
    	
        progressDialog.show();
    }
    
    /**
     * 显示带提示信息的进度对话框
     */
    private void showProgressDialog(String msg) {

    	// Lazily creates the one dialog the activity shares; every call replaces its message.
    	if(progressDialog == null){
    		progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(msg);
        	progressDialog.setCanceledOnTouchOutside(false);
    	}
    	
    	progressDialog.setMessage(msg);
        progressDialog.show();
    }
    
    /**
     * 关闭进度对话框
     */
    private void closeProgressDialog() {
    	// Does nothing if no dialog has been created yet.
    	if(progressDialog != null)
    		progressDialog.dismiss();
    }
    
    /**
     * Created on the main thread, so its results run there. what 1 means success; any other value
     * carries error text in obj.
     */
    Handler signResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			
			if(msg.what == 1){
				customerNameText.setText("");
		    	visitExplainText.setText("");
		    	if(Bimp.tempSelectBitmap != null)// 签到成功后清空图片
					Bimp.tempSelectBitmap.clear();
		    	// With the list now empty, getCount returns 0 + 1, and the grid shows only the
		    	// add-photo cell.
		    	adapter.notifyDataSetChanged();
		    	
		    	Toast toast = Toast.makeText(getApplicationContext(), "签到成功", Toast.LENGTH_SHORT);
	            toast.show();
	            
	            String serviceAddress = jyBoxApplication.getServiceAddress();
                UserInfo userInfo = jyBoxApplication.getUserInfo();
                // The same redirect URL used by the list button; after a successful sign, the list
                // page opens automatically.
                final String url = "http://" + serviceAddress +"/mobile/appRedirect.htm?account="+userInfo.getAccount()+"&mobile="+userInfo.getMobile()+"&password="+Uri.encode(userInfo.getPassword());
                Intent intent = new Intent(OutSignActivity.this, WebViewActivity.class);
            	intent.putExtra("url", url+"&url=outsign/toList.htm");
    	        startActivity(intent);
			}else{
				// Holds one of the texts set by sign: "参数缺失", the server's msg, or "系统异常".
				String error = (String)msg.obj;
				
				Toast toast = Toast.makeText(getApplicationContext(), "签到失败,"+error, Toast.LENGTH_SHORT);
	            toast.show();
			}
		}
    	
    };
	
	
	/**
	 * 获取地理位置
	 */
	public void getLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates are passed unchanged into the map's LatLng in refreshMapHandler.
        option.setCoorType("bd09ll");
        int span=1000;
        // A 1000 ms span asks for repeated locations, but the listener stops the client after the
        // first non-null one.
        option.setScanSpan(span);
        // Needed for getAddrStr to return an address, which is stored and shown in the map label.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        //仿真设置关闭
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }
	
	/**
	 * 点击拍照按钮
	 */
	public void photo(){
		/**
    	 * 调用系统摄像头  
    	 */
    	try {
			// The camera writes its full-size image to a fixed temp.jpg in the external storage
			// root, overwriting it each time. onActivityResult reads and renames that file.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
	}
	
	/**
	 * Assigned in onCreate and refreshed by both handlers and onActivityResult after the photo
	 * list changes.
	 */
	public PhotoGridAdapter adapter;
	
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public int getCount() {
			// One extra cell holds the add button until nine photos exist. For example, 3 photos
			// gives 4 cells, and 9 photos gives exactly 9 cells with no add button.
			return (Bimp.tempSelectBitmap.size() == 9) ? 9 : (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse their ViewHolder, so the image and click listener are reset on
			// every bind.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ImageView imageView = holder.image;
			
			// The cell just past the last photo is the add button, for example position 3 when 3
			// photos exist. Tapping it opens the camera.
			if (position ==Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				imageView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						photo();
					}
				});

				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				final ImageItem item=Bimp.tempSelectBitmap.get(position);
			    imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(OutSignActivity.this,ShowImageActivity.class);
						Bundle mBundle = new Bundle();
						// The index and relative path go to ShowImageActivity, whose result comes
						// back under DEL_PICTURE.
						mBundle.putInt("imageId",position);
						mBundle.putString("imagePath",item.getImagePath());
						intent.putExtras(mBundle);
						startActivityForResult(intent, DEL_PICTURE);
					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}
	
	 /**
	  * Draws the map for the location posted by the listener and always closes the progress
	  * dialog, whether it shows a marker, a failure toast or both.
	  */
	 private Handler refreshMapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				
				// Fallback centre and label used when the location type is neither GPS nor
				// network, so the map still opens.
				double latitude = 29.806651;
				double longitude = 121.606983;
				
				String address = "未知地址";
				BDLocation location = (BDLocation) msg.obj;
				int errCode = location.getLocType();
				if(errCode == BDLocation.TypeGpsLocation || errCode == BDLocation.TypeNetWorkLocation){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					address = location.getAddrStr();
				}else if(location.getLocType() == 62){
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), "定位失败,可能手机正处于飞行模式，可以尝试重启手机", Toast.LENGTH_LONG).show();
				}else{
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), "定位失败，请检查网络是否通畅或GPS是否打开", Toast.LENGTH_LONG).show();
				}
				
				Log.e(TAG,"坐标"+latitude+"  "+longitude);
				//载入地图
				mMapView = (MapView) findViewById(R.id.out_sign_map);
				mMapView.showZoomControls(false);
				mMapView.removeViewAt(1);
				
				//定义地图状态
				LatLng point = new LatLng(latitude,longitude);
				// Centres the map on the point at zoom level 15.
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
						new MapStatus.Builder().target(point).zoom(15.0f).build());
				
		      //获取地图控制器
				mBaiduMap = mMapView.getMap();
				if (mBaiduMap != null) {
					//开启定位图层
					mBaiduMap.setMyLocationEnabled(true);
					//定义地图状态
					mBaiduMap.setMapStatus(mMapStatusUpdate);
					
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker);
			      //构建Marker图标  
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);  
					//在地图上添加Marker，并显示  
					mBaiduMap.addOverlay(option);
					
					TextView textView = new TextView(getApplicationContext());
					
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The label's height and width come from Utils.getDPI applied to 20 and 250
					// with the current display metrics.
					int height = Utils.getDPI(20, dm);
					int width  = Utils.getDPI(250, dm);
					textView.setHeight(height);
					textView.setWidth(width);
					textView.setText(address);
					textView.setBackgroundColor(Color.WHITE);
					
					// The address label is anchored at the marker's point with a y offset of -47.
					InfoWindow mInfoWindow = new InfoWindow(textView,point , -47);
					mBaiduMap.showInfoWindow(mInfoWindow);
					
					mMapView.refreshDrawableState();
					
					closeProgressDialog();
				}else{
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), "获取地图失败,请检查网络是否畅通", Toast.LENGTH_LONG).show();
				}
			}
		}
	    	
	    };
	
	/**
	 * 外勤签到(处理照片信息,后台上传图片时位图先转为字符串)
	 * @param outSignInfo
	 */
	private void sign(final OutSignInfo outSignInfo) {
		 // Runs on a worker thread because Android does not allow network calls on the main
		 // thread; the result returns through signResultHandler.
		 new Thread(new Runnable() {
				@Override
				public void run() {
					// Obtained before the try, so exactly one message is sent on both the success
					// path and the exception path.
					Message msg = signResultHandler.obtainMessage();
					try {

						// 获取图片
						List<ImageItem> imageItemList = Bimp.tempSelectBitmap;
						// Re-reads and encodes every photo from its file, which is slow work that
						// stays off the UI thread here.
						String attachMentStr = OutSignActivity.this.toJson(imageItemList);

						UserInfo userInfo = jyBoxApplication.getUserInfo();

						String serviceAddress = jyBoxApplication.getServiceAddress();
						
						String url = "http://" + serviceAddress + "/app/outsign/sign.htm";
						
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("attachMentstr",attachMentStr);
						paramMap.put("personId", userInfo.getPersonId().toString());
						paramMap.put("customerName", outSignInfo.getCustomerName());
						paramMap.put("visitExplain", outSignInfo.getVisitExplain());
						paramMap.put("latitude", String.valueOf(outSignInfo.getLatitude()));
						paramMap.put("longitude", String.valueOf(outSignInfo.getLongitude()));
						paramMap.put("address", outSignInfo.getAddress());
						
						// The response text is converted to a map, and its status and msg entries
						// decide the outcome.
						String result = HttpClientUtil.sendPostRequest(url, paramMap);

						Map<String, Object> resultMap = HttpClientUtil.toMap(result);

						String status = (String) resultMap.get("status");
						String error = (String) resultMap.get("msg");

						// For example, status "1" gives what 1, status "-2" gives "参数缺失", and any
						// other status passes the server's msg through as the error.
						if ("1".equals(status)) {// 签到成功
							msg.what = 1;
						} else if ("-2".equals(status)) {// 参数缺失
							msg.what = 2;
							msg.obj = "参数缺失";
						} else {
							msg.what = 2;
							msg.obj = error;
						}
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();

						msg.what = 2;
						msg.obj = "系统异常";
						msg.sendToTarget();

						Log.e(TAG, "系统异常", e);
					}
				}
			}).start();
		
	}
	
	/**
	 * 处理照片信息,后台上传图片时位图先转为字符串
	 * @param imageItemList
	 * @return
	 */
	private String toJson(List<ImageItem> imageItemList) {
		List<AppAttachMent> list = new  ArrayList<AppAttachMent>();
		for (ImageItem imageItem : imageItemList) {
			String imagePath = imageItem.getImagePath();
			
			// The full photo is decoded again from the storage root plus the relative name saved
			// in onActivityResult, not from the stored thumbnail.
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+imagePath);
			//压缩图片
			int scale = Bimp.reckonThumbnail(bitmap.getWidth(), bitmap.getHeight(),250, 300);
			// Both sides are integer-divided by the same scale from Bimp.reckonThumbnail with
			// bounds 250 and 300. For example, scale 4 turns 2000x1600 into 500x400.
			Bitmap zoomedBitmap = Bimp.PicZoom(bitmap, bitmap.getWidth()/scale, bitmap.getHeight()/scale);
			
			// Base64.DEFAULT inserts line breaks into the output, and the string goes into the
			// JSON as is.
			String base64Str = Base64.encodeToString(bitmap2Bytes(zoomedBitmap), Base64.DEFAULT);
			//释放资源
			bitmap.recycle();
			zoomedBitmap.recycle();
			
			AppAttachMent appAttachMent = new AppAttachMent();
			appAttachMent.setData(base64Str);
			// Every attachment gets the fixed name "test.jpg" and size 10.0, whatever the photo.
			appAttachMent.setFileName("test" + ".jpg");
			appAttachMent.setFileSize(10.0);
			list.add(appAttachMent);
		}
		
		// Serialised as a JSON array of AppAttachMent objects and sent as the attachMentstr
		// parameter.
		Gson gson = new GsonBuilder().create();
		return gson.toJson(list);
	}
	
	/**
	 * 压缩转换(压缩由bitmap转为字节数组)
	 * @param bm
	 * @return
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 //NOTE 压缩
		 bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		 return baos.toByteArray();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// Cancelled captures, and captures once nine photos exist, are dropped without reading
			// temp.jpg.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				
				String tempPath = Environment.getExternalStorageDirectory() + "/temp.jpg";
				Log.e(TAG,"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA:"+tempPath);
				
				Bitmap cameraBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temp.jpg");
				if (cameraBitmap != null) {
					// The thumbnail kept for the grid uses larger bounds (500, 600) than the
					// upload copy built in toJson (250, 300).
					int scale = Bimp.reckonThumbnail(cameraBitmap.getWidth(), cameraBitmap.getHeight(),500, 600);
					Bitmap zoomedBitmap = Bimp.PicZoom(cameraBitmap, cameraBitmap.getWidth()/scale, cameraBitmap.getHeight()/scale);
					cameraBitmap.recycle();
					
					// 图片的存储位置：Environment.getExternalStorageDirectory()
					// 图片的命名方式，时间戳加上.jpg后缀
					String timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
					File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
					File saveFile = new File(Environment.getExternalStorageDirectory(), timestamp + ".jpg");
					// Renaming frees temp.jpg for the next capture. The bare file name stored
					// below is what toJson later prefixes with the storage root.
					tempFile.renameTo(saveFile);
					
					String filePath = timestamp + ".jpg";
					ImageItem takePhoto =  new ImageItem();
					takePhoto.setImagePath(filePath);
					takePhoto.setBitmap(zoomedBitmap);
					Bimp.tempSelectBitmap.add(takePhoto);
					adapter.notifyDataSetChanged();
				}
				
			}
			break;
		case DEL_PICTURE:
			break;
		default:
			// Other request codes return here, skipping the resultCode check below.
			return;
		}
		// A result code of 1 from either request refreshes the grid, so it reflects any change to
		// the shared photo list.
		if(resultCode == 1){
			adapter.notifyDataSetChanged();
		}
	}

	
}
