/*
 * Small bitmap helpers that decode bytes into a bitmap, rotate a bitmap into a new one, encode a
 * bitmap as JPEG, and write bytes to a file through FileUtils.writeFile.
 */
package com.evlanix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtil {

	public static Bitmap getBitmapFromBytes(byte[] data) {
		// Decodes the whole array; BitmapFactory returns null when it cannot read the bytes as an
		// image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * A new bitmap turned clockwise by degrees; the source is left as it is.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90-degree turn of a 640x480 bitmap gives 480x640; the filter flag smooths angles that
		// are not multiples of 90.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] getBytesFromBitmapJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the lowest-loss JPEG setting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static boolean saveBitmap(byte[] data, String dir, String fileName) {
		return FileUtils.writeFile(dir + File.separator + fileName, new ByteArrayInputStream(data));
	}
}
