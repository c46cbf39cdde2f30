/*
 * Supplies the display settings handed to the image loader, one getter per kind of image. Each
 * getter builds its options object on the first call, stores it in a static field and returns that
 * same instance afterwards, so all callers share one configuration per kind. The kinds differ in
 * placeholder drawables, rounded corners, memory caching and decoding to RGB_565, which uses half
 * the bytes per pixel of ARGB_8888.
 */
package org.selrivo.imageview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.star.livecloud.R;

public class ImageLoaderUtil {
	static DisplayImageOptions optPortrait = null;
	static DisplayImageOptions optIcon = null;

	static DisplayImageOptions optMemberIcon = null;
	static DisplayImageOptions optRoundPortrait = null;
	
	static DisplayImageOptions optScreenLock = null;
	

	/**
	 * 锁屏
	 */
	public static DisplayImageOptions getDspOptionScreenLock() {		
		// Memory and disk caching are on and EXIF orientation is applied, but there are no
		// placeholders, so the view keeps what it showed until the bitmap arrives.
		if (optScreenLock == null) {
			optScreenLock = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return optScreenLock;

	}
	
	
	
	
	/**
	 * 成员圆角图标
	 */
	public static DisplayImageOptions getDspOptionMember() {
		if (optMemberIcon == null) {
			// The rounded displayer clips corners with a 3 pixel radius; an empty URI and a failed
			// load both fall back to the member drawable.
			optMemberIcon = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.white)
					.showImageForEmptyUri(R.drawable.default_member)
					.showImageOnFail(R.drawable.default_member)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(3)).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return optMemberIcon;

	}
	
	/**
	 * 描述：圆角图标
	 */
	public static DisplayImageOptions getDspOptionRoundPortrait() {
		if (optRoundPortrait == null) {
			// Memory caching is off, so each display decodes from the disk cache again.
			optRoundPortrait = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.white)
					.showImageForEmptyUri(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(5)).build();
		}
		return optRoundPortrait;
	}

	public static DisplayImageOptions getDspOptionIcon() {
		if (optIcon == null) {
			optIcon = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon)
					.cacheInMemory(false).cacheOnDisc(true)
					.considerExifParams(true).build();
		}
		return optIcon;
	}
	
	public static DisplayImageOptions getDspOptionIconNoLoading() {
		if (optPortrait == null) {
			// This is stored in optPortrait. It differs from getDspOptionIcon only by the white
			// placeholder shown while loading.
			optPortrait = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.white)
					.showImageForEmptyUri(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon).cacheInMemory(false)
					.cacheOnDisc(true).considerExifParams(true).build();
		}
		return optPortrait;
	}
}
