/*
 * Decodes image files at reduced resolution and reshapes bitmaps in memory. Decoding reads the
 * image bounds first, can reject oversized images, then picks an inSampleSize and decodes for
 * real. decodeFileRotated then applies the EXIF orientation through rotateBitmap. The rotate,
 * scale and crop helpers recycle the bitmap passed in whenever they make a new one, so callers
 * must use only the returned bitmap. saveBitmap writes a bitmap out, picking the encoder from the
 * path's extension.
 */
package com.netease.mobimail.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: sampled decoding, rotation, scaling and cropping.
 */
public final class BitmapUtils {
	
	public static Bitmap decodeFile(String filePath, int maxDimension) {
		// Passing -1 as the pixel limit turns off the rejection step, so this call only
		// downsamples.
		return decodeFileWithinPixelLimit(filePath, -1, maxDimension);
	}

	public static Bitmap decodeFileWithinPixelLimit(String filePath, int maxPixel, int maxDimension) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. A positive
		// maxPixel rejects any image whose area exceeds it and returns null.
		if (maxPixel > 0
				&& options.outWidth * options.outHeight > maxPixel) {
			return null;
		}
		// maxDimension goes in as the pixel budget for the sample size. A 4000x3000 image with
		// 1000000 gives ceil(sqrt(12)) = 4, so it decodes at 1000x750. A value of -1 gives size 1,
		// which is a full decode.
		options.inSampleSize = powerOfTwoSampleSize(options, -1,
				maxDimension);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize;
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest divisor that brings the area under the budget. upperBound is
		// the largest divisor that keeps both sides at least minSideLength, or 128 when that is
		// unset. The only caller passes -1 for minSideLength, so upperBound is 128 and the result
		// is lowerBound, or 1 when there is no budget.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		return initialSize;
	}

	private static int powerOfTwoSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int k = 1;
		int cursor = computeSampleSize(options, minSideLength, maxNumOfPixels);
		// Small sizes round up to a power of two, so 3 becomes 4. Larger ones round up to a
		// multiple of 8, so 10 becomes 16 and 17 becomes 24.
		if (cursor <= 8) {
			// smallest power of two not below the computed size
			while (k < cursor) {
				k <<= 1;
			}
			return k;
		} else {
			return (cursor + 7) / 8 * 8;
		}
	}
	
	public static Bitmap decodeFileRotated(String filePath, int size) {
		// A failed decode gives null, which rotateBitmap passes straight through.
		return rotateBitmap(decodeFile(filePath, size), readExifRotation(filePath));
	}

	public static int readExifRotation(String filePath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientationInDegree = 0;
		// EXIF orientation values 6, 3 and 8 are the standard rotate-90, rotate-180 and rotate-270
		// cases. The default 1, the mirrored values and a read failure all give 0.
		if (orientation == 6) {
			orientationInDegree = 90;
		} else if (orientation == 3) {
			orientationInDegree = 180;
		} else if (orientation == 8) {
			orientationInDegree = 270;
		}
		return orientationInDegree;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		// The rotation is about the centre with filtering on. createBitmap sizes the result to the
		// rotated bounds, so 90 or 270 degrees swaps width and height.
		m.setRotate(degrees, (float) bitmap.getWidth() / 2,
				(float) bitmap.getHeight() / 2);
		try {
			Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);
			// createBitmap may hand back the same instance, which must not be recycled. On
			// OutOfMemoryError the original is returned unrotated.
			if (bitmap != b2) {
				bitmap.recycle();
				bitmap = b2;
			}
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeigth) {
		if (targetWidth == 0 || targetHeigth == 0 || source == null) {
			return source;
		}
		try {
			// Filtering is off, so scaling uses nearest-neighbour sampling. On OutOfMemoryError
			// the unscaled source is returned.
			Bitmap b2 = Bitmap.createScaledBitmap(source, targetWidth,
					targetHeigth, false);
			if (source != b2) {
				source.recycle();
				source = b2;
			}
		} catch (OutOfMemoryError ex) {
		}
		return source;
	}
	
	public static Bitmap centerCropBitmap(Bitmap source, int targetWidth, int targetHeight) {
		if (targetWidth == 0 || targetHeight == 0
				|| source == null) {
			return source;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		if (w == targetWidth && h == targetHeight) {
			return source;
		}

		// The larger ratio makes the scaled image cover the whole target, and the overflow is
		// split evenly on both sides. For example, 400x200 into 100x100 gives scale 0.5 and a
		// 200x100 image placed at dx -50, so the middle 100 columns remain.
		float scale = Math.max((float) targetWidth / w, (float) targetHeight / h);
		float scaledWidth = scale * w;
		float scaledHeight = scale * h;
		float dx = (targetWidth - scaledWidth) / 2;
		float dy = (targetHeight - scaledHeight) / 2;
		RectF target = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);
		// RGB_565 has no alpha channel, so transparent areas lose their transparency. If no bitmap
		// comes back, the source is stretched to the target with scaleBitmap instead of being
		// cropped.
		Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
		if (bitmap == null) {
			source = scaleBitmap(source, targetWidth, targetHeight);
		} else {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(source, null, target, null);
			source.recycle();
			source = bitmap;
		}
		return source;
	}

    /**
     * Saves the bitmap, choosing the format from the file extension.
     */
    public static void saveBitmap(Bitmap bitmap, String path){
        File file = new File(path);
        // An existing file is deleted first. The format then follows the extension, compared with
        // its leading dot, and anything other than .png or .webp is saved as JPEG. The lossless
        // PNG encoder ignores quality 80, and failures are printed rather than thrown.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                String lastStr = FileIconUtil.getFileExtension(path);

                if (lastStr.equalsIgnoreCase(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                } else if (lastStr.equalsIgnoreCase(".webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 80, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
