/*
 * Shows one photo from external storage, found through the "imagePath" extra. On delete it removes
 * entry "imageId" from the shared Bimp list, returns result code 1 and closes, so the caller can
 * redraw its grid.
 */
package com.elvevio.jybusinessbox.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elvevio.jybusinessbox.R;
import com.elvevio.jybusinessbox.context.ActivityManager;
import com.elvevio.jybusinessbox.util.Bimp;

/** 查看拍下的图片,可删除 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		// Used as a list index; a missing extra gives 0, the first photo.
		final int imageId = getIntent().getIntExtra("imageId", 0);
		String imagePath = getIntent().getStringExtra("imagePath");
		ImageView imageView = (ImageView) findViewById(R.id.show_image);
		// decodeFile returns null when the file is missing, which leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + imagePath));
		findViewById(R.id.show_image_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imageId is an int, so this is List.remove(int), which drops by position, not by
				// value.
				Bimp.tempSelectBitmap.remove(imageId);
				setResult(1);
				finish();
			}
		});
		ActivityManager.getInstance().addActivity(this);
	}
}
