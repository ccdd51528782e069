/*
 * Scans a QR code from a camera picture. onCreate starts the camera app for a result, and
 * onActivityResult decodes the returned bitmap with the ZXing QR reader. It then either broadcasts
 * the text on the "mobicustomUIAction" action or shows a not-found toast, and every
 * REQUEST_CAPTURE result ends by finishing the screen.
 */
package com.fentalix.muscle.view.running;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.muscle.R;
import com.fentalix.muscle.log.MyLog;
import com.fentalix.muscle.receiver.UIActionReceiver;
import com.fentalix.muscle.utils.BitmapUtil;
import com.fentalix.muscle.view.AbstractView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * @category 扫描二维码
 * Asks the camera app for a picture, reads a QR code from it and hands the text to the service
 * as UI action 13 ("scan_over_link"), then closes.
 */
public class CaptureActivity extends AbstractView implements View.OnClickListener {
	private static final String TAG = "CaptureActivity";
	/**
	 * Request code that onActivityResult checks; results with any other code are ignored and leave
	 * the screen open.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private CaptureActivity mContext = null;
	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.capture);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.qr_scan);
		// Without EXTRA_OUTPUT the camera app returns a small bitmap in the extra "data".
		if (savedInstanceState == null) {
			// Only on a fresh start, so a recreated activity waits for the pending result instead
			// of opening the camera a second time.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// A cancelled capture skips decoding and the toast, but still reaches finish() below.
		if (resultCode == RESULT_OK) {
			// A null intent or a missing "data" bitmap reaches decode as null and ends in the
			// not-found toast.
			String text = decode(data == null ? null : (Bitmap) data.getParcelableExtra("data"));
			if (text != null) {
				Intent bdIntent = new Intent("mobicustomUIAction");
				bdIntent.putExtra("ActionType", UIActionReceiver.TYPE_GET_USER_RUNLOGIN);
				bdIntent.putExtra("scan_over_link", text);
				sendBroadcast(bdIntent);
			} else {
				BitmapUtil.showToast(mContext, R.string.qr_not_found);
			}
		}
		finish();
	}

	/**
	 * The QR code's text, or null when the picture holds none.
	 */
	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with stride width: a 160×120 picture fills 19,200
		// entries.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// RGBLuminanceSource turns the pixels into grey levels and HybridBinarizer turns those
		// into black and white, which is the input QRCodeReader reads.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		// The camera's picture is small: look harder.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// ReaderException covers ZXing's not-found, checksum and format failures, so each of
			// them ends as null and the toast.
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			MyLog.e(TAG, "no QR code: " + e);
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
