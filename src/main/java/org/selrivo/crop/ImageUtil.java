/*
 * Copies every byte from one stream to another in 8 KB chunks until read returns -1; the caller
 * keeps ownership of both streams.
 */
package org.selrivo.crop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件的流工具。
 */
public class ImageUtil {

	/**
	 * 把输入流全部复制到输出流；两个流都由调用者关闭。
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}
