/*
 * Lets the user take a photo or pick one from the album through the system's apps, then returns
 * the image as a Bitmap. A camera result supplies its thumbnail directly. An album result supplies
 * a content Uri, which is decoded and shrunk by decode. If nothing usable comes back, the activity
 * finishes without setting a result.
 */
package com.jaldano.aubade.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.jaldano.melrenjl.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像: the phone's camera or album; returns RESULT_OK with the Bitmap in extra "data".
 */
public class DialogTakePhoto extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult does not check these codes; it tells camera and album results apart by what
	 * the returned intent holds.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/** Longest side of an album picture, so it fits in an intent and a database row. */
	private static final int MAX_SIZE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_take_photo);
		findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		findViewById(R.id.btnPickPhoto).setOnClickListener(this);
		findViewById(R.id.btnCancelPhoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTakePhoto:
			// With no output Uri, the camera app returns only a small thumbnail in the "data"
			// extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btnPickPhoto:
			startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_ALBUM);
			break;
		case R.id.btnCancelPhoto:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel, or when no intent comes back, finish runs without setResult, so the caller
		// gets RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			// The camera hands back a thumbnail in "data"; the album a content Uri.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null && data.getData() != null) {
				bitmap = decode(data);
			}
			// When neither source produced a bitmap, no result is set and the caller sees
			// RESULT_CANCELED.
			if (bitmap != null) {
				setResult(RESULT_OK, new Intent().putExtra("data", bitmap));
			}
		}
		finish();
	}

	/**
	 * Decodes the full picture from the Uri, then scales it so its longest side is MAX_SIZE. An
	 * IOException is printed and leaves the bitmap null, which makes onActivityResult set no
	 * result.
	 */
	private Bitmap decode(Intent data) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			// For example, a 1600x1200 picture gives scale 200/1600 = 0.125 and becomes 200x150. A
			// 150x100 picture gives a scale above 1 and is kept as it is. The camera thumbnail
			// never passes through here.
			float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
			}
		}
		return bitmap;
	}
}
