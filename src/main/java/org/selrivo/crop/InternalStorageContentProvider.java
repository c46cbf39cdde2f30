/*
 * Exposes one file, sz_temp.jpg in the app's private files directory, through a content URI so
 * another app can open it for reading or writing. openFile ignores the URI path and creates the
 * file empty if it is absent. Every other operation does nothing and returns null or 0, and every
 * URI reports type image/jpeg.
 */
package org.selrivo.crop;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 没有外部存储时，相机把照片写到这里：CONTENT_URI 对应应用私有目录里的临时照片 sz_temp.jpg
 * （与各页面 createNewSrcFile 在 getFilesDir() 下使用的文件相同）。
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.star.livecloud.crop.provider";
	/**
	 * openFile serves the same file whatever path follows this base URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

	private static final String TEMP_PHOTO_FILE_NAME = "sz_temp.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// Creating the file first lets an open in any mode succeed on first use. A creation
		// failure is rethrown as FileNotFoundException, the only checked exception openFile may
		// throw.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new FileNotFoundException(e.getMessage());
			}
		}
		// parseMode turns a mode string such as "r" or "rw" into the open flags.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
