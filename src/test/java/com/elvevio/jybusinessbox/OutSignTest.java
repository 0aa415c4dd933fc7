/*
 * Tests OutSignActivity with the Geocoder shadow from AppTestBase, so any position resolves to
 * ADDRESS. The tests cover the map label after a GPS position arrives, the toast when none
 * arrives, taking a photo with the camera and deleting it through ShowImageActivity, and the
 * checks on incomplete input. They also cover the visit the server records on success, a refused
 * sign-in, and the list and back buttons. Photos are real JPEG files under external storage, and
 * the selection lives in the static Bimp list.
 */
package com.elvevio.jybusinessbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.elvevio.jybusinessbox.activity.OutSignActivity;
import com.elvevio.jybusinessbox.activity.ShowImageActivity;
import com.elvevio.jybusinessbox.activity.WebViewActivity;
import com.elvevio.jybusinessbox.util.Bimp;
import com.elvevio.jybusinessbox.util.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@Config(shadows = AppTestBase.ShadowAddressGeocoder.class)
public class OutSignTest extends AppTestBase {

	/** Saves a photo of w x h under the external storage and returns its name */
	private static String savePhoto(String name, int w, int h) throws Exception {
		// The directory may not exist yet in the test environment, and FileOutputStream does not
		// create it.
		Environment.getExternalStorageDirectory().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The bare name is what the app joins to the storage directory, as ShowImageActivity does.
		return name;
	}

	private static GridView grid(Activity outSign) {
		return (GridView) outSign.findViewById(R.id.noScrollgridview);
	}

	private static void tapCell(Activity outSign, int position) {
		// Builds the cell fresh and clicks it, so the click has to be handled by the cell view
		// itself.
		grid(outSign).getAdapter().getView(position, null, grid(outSign)).performClick();
	}

	private static void fill(Activity outSign, String customerName, String visitExplain) {
		((EditText) outSign.findViewById(R.id.outsign_text_customerName)).setText(customerName);
		((EditText) outSign.findViewById(R.id.outsign_text_visitExplain)).setText(visitExplain);
		outSign.findViewById(R.id.out_sign_btn).performClick();
	}

	/** Opens the screen, holds a 600 x 800 photo and taps 签到 with complete input */
	private OutSignActivity submitWithPhoto() throws Exception {
		OutSignActivity outSign = Robolectric.setupActivity(OutSignActivity.class);
		ImageItem photo = new ImageItem();
		photo.setImagePath(savePhoto("visit.jpg", 600, 800));
		// Put straight into the shared list, skipping the camera; the item has a path but no
		// thumbnail.
		Bimp.tempSelectBitmap.add(photo);
		fill(outSign, "示例客户", "洽谈合同");
		return outSign;
	}

	@Test
	public void fixCentresTheMapWithTheAddress() throws Exception {
		loginAdmin();
		placeDevice();
		OutSignActivity outSign = Robolectric.setupActivity(OutSignActivity.class);
		MapView map = (MapView) outSign.findViewById(R.id.out_sign_map);
		// Once the position has been handled, the map gets a second child: a TextView holding the
		// geocoded address.
		waitFor(() -> map.getChildCount() == 2 && map.getChildAt(1) instanceof TextView);
		assertEquals(ADDRESS, ((TextView) map.getChildAt(1)).getText().toString());
	}

	@Test
	public void noFixToasts() throws Exception {
		loginAdmin();
		Robolectric.setupActivity(OutSignActivity.class);
		// Without placeDevice no position ever arrives, so the screen reports failure.
		waitFor(() -> "定位失败,可能手机正处于飞行模式，可以尝试重启手机".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cameraAddsAPhotoThatCanBeDeleted() throws Exception {
		loginAdmin();
		OutSignActivity outSign = Robolectric.setupActivity(OutSignActivity.class);
		// With no photos, cell 0 is the add cell, and it opens the camera with temp.jpg as the
		// output file.
		tapCell(outSign, 0);
		Intent camera = shadowOf(outSign).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals("temp.jpg", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		// Written where the camera would have saved it, before the result is delivered.
		savePhoto("temp.jpg", 1000, 1200);
		shadowOf(outSign).receiveResult(camera, Activity.RESULT_OK, null);
		// One photo cell plus the add cell.
		assertEquals(2, grid(outSign).getAdapter().getCount());
		// The stored thumbnail is 500 wide, half of the 1000-pixel photo.
		assertEquals(500, Bimp.tempSelectBitmap.get(0).getBitmap().getWidth());

		// Cell 0 is now the photo, and tapping it opens ShowImageActivity.
		tapCell(outSign, 0);
		Intent show = shadowOf(outSign).getNextStartedActivity();
		ShowImageActivity showImage = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		showImage.findViewById(R.id.show_image_delete).performClick();
		assertTrue(showImage.isFinishing());
		// The delete's result code is handed back, and the grid drops to the add cell alone.
		shadowOf(outSign).receiveResult(show, shadowOf(showImage).getResultCode(), null);
		assertEquals(1, grid(outSign).getAdapter().getCount());
	}

	@Test
	public void incompleteInputSendsNothing() throws Exception {
		loginAdmin();
		OutSignActivity outSign = Robolectric.setupActivity(OutSignActivity.class);
		fill(outSign, "", "洽谈");
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		fill(outSign, "示例客户", "");
		assertEquals("拜访摘要不能为空", ShadowToast.getTextOfLatestToast());
		fill(outSign, "示例客户", "洽谈");
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());
		// None of the three attempts reached the server.
		assertTrue(server.visits.isEmpty());
	}

	@Test
	public void signSendsTheVisitAndOpensTheList() throws Exception {
		loginAdmin();
		placeDevice();
		OutSignActivity outSign = submitWithPhoto();
		// The upload runs in the background, so the test waits for the toast.
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent list = shadowOf(outSign).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), startedClass(list));
		assertTrue(list.getStringExtra("url").endsWith("&url=outsign/toList.htm"));
		// Success empties both the photo selection and the form.
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
		assertEquals("", ((EditText) outSign.findViewById(R.id.outsign_text_customerName)).getText().toString());

		Map<String, Object> visit = server.visits.get(server.visits.size() - 1);
		// Coordinates reach the server as text, with the values placeDevice set.
		assertEquals("29.87", visit.get("latitude"));
		assertEquals("121.55", visit.get("longitude"));
		assertEquals(ADDRESS, visit.get("address"));
		byte[] picture = ((List<byte[]>) visit.get("pictures")).get(0);
		// The 600 x 800 photo arrives 200 wide, so it was shrunk before upload.
		assertEquals(200, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
	}

	@Test
	public void refusalShowsItsMessage() throws Exception {
		actAsUnknownUser();
		placeDevice();
		submitWithPhoto();
		// The unknown user makes the server refuse, and its refusal message is shown.
		waitFor(() -> "签到失败,用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listButtonAndBack() throws Exception {
		loginAdmin();
		OutSignActivity outSign = Robolectric.setupActivity(OutSignActivity.class);
		Intent list = tap(outSign, R.id.out_signlist_btn);
		assertTrue(list.getStringExtra("url").endsWith("&url=outsign/toList.htm"));
		outSign.findViewById(R.id.out_sign_backBtn).performClick();
		assertTrue(outSign.isFinishing());
	}
}
