/*
 * Shows the signed-in user's name, company and avatar, plus shortcuts that open server pages or
 * settings. The avatar path from UserInfo is made absolute against the service address and handed
 * to ImageLoader with a bundled placeholder. The page buttons share one redirect URL built from
 * the user's credentials and add their own target as a url parameter, as MessageActivity does. For
 * non-admin users the audit entry and its divider are hidden and the centre block is given a
 * smaller fixed height. getHttpBitmap is a separate static helper that downloads and decodes an
 * image synchronously.
 */
package com.elvevio.jybusinessbox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.context.JYBoxApplication;
import com.elvevio.jybusinessbox.model.UserInfo;
import com.elvevio.jybusinessbox.util.ImageLoader;
import com.elvevio.jybusinessbox.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PersonalActivity extends FragmentActivity {
	private JYBoxApplication jyBoxApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal);
		jyBoxApplication = (JYBoxApplication)getApplication();
		final UserInfo userInfo = jyBoxApplication.getUserInfo();
		String personName = userInfo.getPersonName();
		String memberName = userInfo.getCompany();
		TextView personNameText = (TextView) findViewById(R.id.personal_username);
		personNameText.setText(personName);
		TextView memberNameText = (TextView) findViewById(R.id.personal_membername);
		memberNameText.setText(memberName);
		//获取头像显示出来
		String serviceAddress = jyBoxApplication.getServiceAddress();
		// The button listeners capture this URL and each append "&url=<page>" so the server
		// redirects after signing in with these parameters.
		final String url="http://"+serviceAddress+"/mobile/appRedirect.htm?account="+userInfo.getAccount()
				+"&mobile="+userInfo.getMobile()+"&password="+Uri.encode(userInfo.getPassword());
		String photo_path = userInfo.getPhoto_path();
		// Only a non-empty path is prefixed with the host; null or "" is passed on unchanged,
		// leaving ImageLoader to show the placeholder.
		if(photo_path!=null&&!"".equals(photo_path)){
			photo_path = "http://"+serviceAddress+photo_path;
		}
		// Placeholder drawable shown by ImageLoader while loading or when no image is available.
		int loader = R.drawable.head3x;
        ImageView image = (ImageView)findViewById(R.id.personal_photo);
        ImageLoader imgLoader = new ImageLoader(getApplicationContext());
        imgLoader.DisplayImage(photo_path, loader, image);
		//工作圈
		View listWorkMateBtn = findViewById(R.id.listWorkMate_btn);
		listWorkMateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/listWorkMate.htm");
				startActivity(intent);
			}
		});
		//邀约管理
		View inviteListBtn = findViewById(R.id.inviteList_btn);
		inviteListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/inviteList.htm");
				startActivity(intent);
			}
		});
		//参与人员审核
		View auditPersonListBtn = findViewById(R.id.auditPersonList_btn);
		auditPersonListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,WebViewActivity.class);
				intent.putExtra("url", url+"&url=member/auditPersonList.htm");
				startActivity(intent);
			}
		});
		TextView line = (TextView) findViewById(R.id.auditPersonList_btn_line);
		// Hiding the button also hides its divider, and the centre area is shrunk so no blank gap
		// is left where the row was.
		if(!userInfo.isAdmin()){
			auditPersonListBtn.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			View center = findViewById(R.id.main_center);
			ViewGroup.LayoutParams params = center.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The height is whatever Utils.getDPI returns for 120 with this display's metrics, in
			// place of the layout's own height.
			params.height = Utils.getDPI(120,dm);
			center.setLayoutParams(params);
		}
		//设置
		View settingBtn = findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});
		ActivityManager.getInstance().addActivity(this);	
	}
	/**
	 * Blocks the calling thread for the whole download, so it must run off the UI thread; any
	 * IOException is printed and null is returned.
	 */
	public static Bitmap getHttpBitmap(String url) {
	   URL myFileUrl = null;
	   Bitmap bitmap = null;
	   try {
	    myFileUrl = new URL(url);
	   } catch (MalformedURLException e) {
	    e.printStackTrace();
	   }
	   try {
	    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
	    // A timeout of zero means the connect attempt waits with no time limit.
	    conn.setConnectTimeout(0);
	    conn.setDoInput(true);
	    conn.connect();
	    InputStream is = conn.getInputStream();
	    // decodeStream returns null when the bytes are not a decodable image, so callers must
	    // handle a null result even when the request succeeds.
	    bitmap = BitmapFactory.decodeStream(is);
	    is.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }

	   return bitmap;
	}
}
