/*
 * Backs a grid of selected media with image views built ahead of time rather than in getView.
 * setmImageIds copies the file names, adds a placeholder name when there are fewer than six, and
 * sizes the view array; createImgView must then fill that array before the grid calls getCount and
 * getView, which hand back the stored views. Each name becomes one of three kinds of cell: the add
 * placeholder, a video thumbnail with a play icon, or a decoded photo, the last two as
 * ImageviewWithIcon given the choose flag and a bitmap through setBitmap.
 */
package cn.com.ixvelor.wybl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixvelor.kuozhan.ImageviewWithIcon;
import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;

public class ZxAdapter extends BaseAdapter {
	private ArrayList<String> mImageIds;
	private Context mContext;
	/**
	 * One view per entry of mImageIds at the same index; created by setmImageIds and filled by
	 * createImgView.
	 */
	private View[] mImages;
	/**
	 * Width of the default display in pixels, read once in the constructor.
	 */
	private int screenWidth = 0;
	private LayoutInflater listContainer; // 视图容器
	/**
	 * @return the mImageIds
	 */
	public ArrayList<String> getmImageIds() {
		return mImageIds;
	}

	/**
	 * @param fnamelist the mImageIds to set
	 */
	public void setmImageIds(ArrayList<String> fnamelist) {
		this.mImageIds = new ArrayList<String>();
		// The clone replaces the list just created, so mImageIds is a shallow copy and later
		// changes to the caller's list do not reach the adapter.
		this.mImageIds=(ArrayList<String>) fnamelist.clone();
		// Five names give six cells with the add cell last; six or more names get no add cell.
		if (fnamelist.size() < 6) {
			this.mImageIds.add("default.jpg");
		}
		// A fresh array of nulls, so views from an earlier createImgView call are dropped and
		// createImgView has to run again before display.
		this.mImages = new ImageView[mImageIds.size()];
	}
	/**
	 * Static, so the counter is shared by every adapter instance and only rises; the first media
	 * view built gets 11111.
	 */
	private static int fileID = 11110;
	/**
	 * Set on the placeholder view; media cells take their ids from fileID instead.
	 */
	public static final int defaultImgID = 65656;

	public ZxAdapter(Context c) {

		mContext = c;
		this.listContainer = LayoutInflater.from(mContext);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

	}

	public int getCount() {
		return mImages.length;
	}

	public Object getItem(int position) {
		return mImages[position];
	}

	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	/**
	 * Walks mImageIds in order and fills mImages at the same index; idex advances once per name,
	 * keeping the array aligned with the list. ischooseimg goes to each media cell, not to the
	 * placeholder.
	 */
	public void createImgView(boolean ischooseimg) {
		int idex = 0;
		int imgwidth = (int) mContext.getResources().getDimension(
				R.dimen.img_width);
		int imgheigh = (int) mContext.getResources().getDimension(
				R.dimen.img_heigh);
		for (String name : mImageIds) {
			// The placeholder shows the add picture with grid_item_w padding on every side.
			if (name.equals("default.jpg")) {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(imgwidth,imgheigh));
				imageView.setAdjustViewBounds(false);
				imageView
						.setScaleType(ImageView.ScaleType.FIT_XY);
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.compose_pic_add_highlighted);
				imageView.setImageBitmap(bmp);
				imageView.setBackgroundResource(R.drawable.griditem_bg);
				int grid_item_w = (int) mContext.getResources().getDimension(
						R.dimen.grid_item_w);
				imageView.setPadding(grid_item_w, grid_item_w, grid_item_w,
						grid_item_w);
				imageView.setId(defaultImgID);
				mImages[idex++] = imageView;
			} else {
				// A name counts as video if .3gp, .mp4 or .wmv occurs anywhere after its first
				// character, e.g. /sdcard/a.mp4; the match is case-sensitive, so .MP4 goes to the
				// photo branch.
				if (name.indexOf(".3gp") > 0 || name.indexOf(".mp4") > 0
						|| name.indexOf(".wmv") > 0) {
					// The frame is fixed at 360 by 280 and then stretched to imgwidth by imgheigh
					// by FIT_XY.
					Bitmap originalImage = getVideoThumbnail(name, 360, 280, MediaStore.Images.Thumbnails.MINI_KIND);
					int width = originalImage.getWidth();
					int height = originalImage.getHeight();
					Bitmap bitmapTodraw = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmapTodraw);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(originalImage, 0, 0, null);
					if (originalImage != null) {
						originalImage.recycle();
					}
					Bitmap playbmp = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.video_play);
					int playbitwidth = playbmp.getWidth();
					int playbitheight = playbmp.getHeight();
					// Centred as in the video list: (width - icon width) / 2 on each axis.
					canvas.drawBitmap(playbmp, (width - playbitwidth) / 2,
							(height - playbitheight) / 2, null);
					ImageviewWithIcon imageView = new ImageviewWithIcon(mContext);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							imgwidth,imgheigh));
					imageView.setAdjustViewBounds(false);
					imageView
							.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmapTodraw);
					imageView.setBackgroundResource(R.drawable.griditem_bg);
					int grid_item_w = (int) mContext.getResources()
							.getDimension(R.dimen.grid_item_w);
					imageView
							.setPadding(grid_item_w, grid_item_w, grid_item_w,
									grid_item_w);
					imageView.initView(mContext);
					imageView.setIshchoose(ischooseimg);
					// Video cells pass the composite thumbnail itself to setBitmap, while photo
					// cells pass the delete icon.
					imageView.setBitmap(bitmapTodraw);
					imageView.setId(++fileID);
					mImages[idex++] = imageView;

				} else {
					// The photo is decoded at full size from its path, and FIT_XY stretches it
					// into the cell.
					Bitmap bmp = BitmapFactory.decodeFile(name);
					Bitmap delbmp = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.editgroup_item_delete);
					ImageviewWithIcon imageView = new ImageviewWithIcon(mContext);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							imgwidth,imgheigh));
					imageView.setAdjustViewBounds(false);
					imageView
							.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bmp);
					imageView.setBackgroundResource(R.drawable.griditem_bg);
					int grid_item_w = (int) mContext.getResources().getDimension(
							R.dimen.grid_item_w);
					imageView.setPadding(grid_item_w, grid_item_w, grid_item_w,
							grid_item_w);
					imageView.initView(mContext);
					imageView.setIshchoose(ischooseimg);
					imageView.setBitmap(delbmp);
					imageView.setId(++fileID);
					mImages[idex++] = imageView;
				}
			}
		}

	}


	/**
	 * Returns exactly width by height pixels; extractThumbnail centre-crops and recycles the frame
	 * it was given.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// 视频读不出画面（文件缺失、损坏或不支持）时用空白底图，仍画上播放标记
		if (bitmap == null) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs each request at error level with the position in the tag.
		Log.e("position" + position, "!!!!!!!!!");
		// Ignores convertView and parent and returns the prebuilt view, so a position always gets
		// the same View object.
		return mImages[position];
	}

}
