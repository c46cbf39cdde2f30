/*
 * Loads the image at the "image-path" extra, decoding it at a power-of-two scale until its longer
 * side is at most MAX_SIDE. It cuts the largest centred region of the requested aspect ratio and
 * shows it. onCreate does all of the loading and cropping up front and keeps the result in
 * mCropped. The save button then writes that bitmap as JPEG at quality 90 to mDestPath and returns
 * the path. Any failure to load or to save ends the screen with RESULT_CANCELED.
 */
package org.selrivo.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.star.livecloud.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：取 "image-path" 图片中央、宽高比为 aspectX:aspectY 的最大区域（比例未给时取整张），
 * 显示出来；点保存后以 JPEG 写到 "dest-path"（未给时覆盖原图），返回 RESULT_OK，
 * "image-path" 为输出文件路径。点取消或返回键得到 RESULT_CANCELED。
 */
public class CropImage extends Activity implements View.OnClickListener {

	private static final String IMAGE_PATH = "image-path";
	private static final String DEST_PATH = "dest-path";
	private static final String ASPECT_X = "aspectX";
	private static final String ASPECT_Y = "aspectY";

	/** 解码时长边不超过此值（相机原图很大） */
	private static final int MAX_SIDE = 2048;

	private String mDestPath;
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		Intent intent = getIntent();
		String srcPath = intent.getStringExtra(IMAGE_PATH);
		mDestPath = intent.getStringExtra(DEST_PATH);
		// Without a "dest-path" extra, the crop overwrites the source file.
		if (mDestPath == null) mDestPath = srcPath;
		// 0 is the default when no ratio is given; cropCenter then returns the whole decoded
		// image.
		int aspectX = intent.getIntExtra(ASPECT_X, 0);
		int aspectY = intent.getIntExtra(ASPECT_Y, 0);

		// A missing path and an unreadable or non-image file both arrive here as null.
		Bitmap source = srcPath == null ? null : decode(srcPath);
		if (source == null) {
			Toast.makeText(this, getString(R.string.widgets_crop_load_failed), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropped = cropCenter(source, aspectX, aspectY);

		((ImageView) findViewById(R.id.ivCropImage)).setImageBitmap(mCropped);
		findViewById(R.id.btnCropSave).setOnClickListener(this);
		findViewById(R.id.btnCropCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCropSave:
			// The result Intent carries the path only when compress reported success; on failure
			// the caller gets no data Intent.
			if (save()) {
				Intent it = new Intent();
				it.putExtra(IMAGE_PATH, mDestPath);
				setResult(RESULT_OK, it);
			} else {
				Toast.makeText(this, getString(R.string.widgets_crop_save_failed), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.btnCropCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated for a large
		// photo.
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		// Non-positive bounds mean the stream could not be read or is not a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;
		int sample = 1;
		// Doubles the sample size until the longer side fits. For 4000x3000, 4000/1 > 2048 gives
		// sample 2, and 4000/2 = 2000 stops the loop. The division is integer, so a 4097-wide
		// image also stops at 2 (4097/2 = 2048).
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds from the first pass does not carry over.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decodeStream(path, options);
	}

	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every path; a close error is ignored because the result is
			// already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 中央的、宽高比为 aspectX:aspectY 的最大区域。
	 */
	private static Bitmap cropCenter(Bitmap source, int aspectX, int aspectY) {
		int w = source.getWidth(), h = source.getHeight();
		// If either component is non-positive, cropping is disabled and the same bitmap is
		// returned.
		if (aspectX <= 0 || aspectY <= 0) return source;
		// Tries full width first; the long product keeps large width*aspect values from
		// overflowing int. For 1000x800 at 1:1 this gives cropH 1000.
		int cropW = w, cropH = (int) ((long) w * aspectY / aspectX);
		// The crop is too tall, so height is fitted instead. For 1000x800 at 1:1, cropH becomes
		// 800 and cropW 800, giving offsets (1000-800)/2 = 100 and 0.
		if (cropH > h) {
			cropH = h;
			cropW = (int) ((long) h * aspectX / aspectY);
		}
		// Stops extreme ratios from rounding a side down to 0, which createBitmap would reject.
		if (cropW <= 0) cropW = 1;
		if (cropH <= 0) cropH = 1;
		return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
	}

	private boolean save() {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mDestPath);
			return mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
