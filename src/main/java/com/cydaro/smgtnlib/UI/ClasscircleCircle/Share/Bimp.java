/*
 * Static lists that both screens read and write. PublishedActivity appends to drr and builds
 * thumbnails up to max. The grid reads bmp, and the uploads walk drr.
 */
package com.cydaro.smgtnlib.UI.ClasscircleCircle.Share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a new topic, shared between the class circle and the publish screen.
 * drr holds the picked file paths, bmp their thumbnails in the same order; max counts the paths
 * already turned into thumbnails. The class circle resets all of it before opening the publish
 * screen.
 */
public class Bimp {
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * Decodes the file at a power-of-two scale so that neither side is above 256 pixels.
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// A 1000x600 picture gives scale 4: 1000/2 = 500 is still above 256, while 1000/4 = 250
		// and 600/4 = 150 both fit. A file that cannot be read leaves scale at 1.
		while ((options.outWidth / scale > 256) || (options.outHeight / scale > 256)) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
