/*
 * Static helpers that share no state and prepare a photo in steps. scalePicture2 shrinks a file to
 * fit a box, readPictureDegree and rotateBitmapByDegree turn it upright from its EXIF tag, and
 * printDate stamps the time on it. Scaling and rotating may recycle the bitmap they started from,
 * so callers must keep only the returned one. printDate needs that returned bitmap because it
 * draws on it.
 */
package cn.com.ixvelor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理：缩放、按拍摄方向旋转、打上日期
 */
public class tupianchuli {

	/**
	 * 把图片按比例缩到 width x height 以内（长边对长边），返回可在上面绘制的位图
	 */
	public static Bitmap scalePicture2(String path, int width, int height) {
		int longside = Math.max(width, height);
		int shortside = Math.min(width, height);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int srclong = Math.max(opts.outWidth, opts.outHeight);
		int srcshort = Math.min(opts.outWidth, opts.outHeight);
		// 先按2的幂取样，省内存
		int sample = 1;
		// Doubles the sample only while the halved image still covers the box on both sides, so
		// the decode never falls below the target. For a 4000x3000 source and a 1280x720 box this
		// gives sample 2 (2000x1500), because 1000x750 would be too small.
		while (srclong / (sample * 2) >= longside && srcshort / (sample * 2) >= shortside) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inMutable = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		// The tighter of the two side ratios wins. For 2000x1500 into 1280x720 that is min(0.64,
		// 0.48) = 0.48, giving 960x720. A factor of 1 or more keeps the decoded size, so small
		// pictures are never enlarged.
		float scale = Math.min((float) longside / Math.max(bmp.getWidth(), bmp.getHeight()),
				(float) shortside / Math.min(bmp.getWidth(), bmp.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
					Math.round(bmp.getHeight() * scale), true);
			bmp.recycle();
			bmp = scaled;
		}
		return bmp.isMutable() ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * 读取照片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把位图旋转 degree 度，结果仍可绘制
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The source is recycled only when createBitmap actually made a new bitmap.
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (rotated != bm) {
			bm.recycle();
		}
		return rotated.isMutable() ? rotated : rotated.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * 在位图右下角打上当前日期时间
	 */
	public static void printDate(Bitmap bm) {
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// Size and placement follow the width. On a 960-pixel-wide image the text is 48 px, its
		// end sits 10 px from the right edge and its baseline 10 px above the bottom.
		paint.setTextSize(bm.getWidth() / 20f);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		canvas.drawText(date, bm.getWidth() - paint.measureText(date) - 10, bm.getHeight() - 10, paint);
	}
}
