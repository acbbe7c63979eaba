/*
 * Shows videos given as file paths, each item rendered as one image: a frame taken from the video,
 * scaled and cropped to the img_width by img_heigh dimensions, with the play icon drawn at its
 * centre. getView builds that composite afresh on every call through getVideoThumbnail, using the
 * holder in the view tag only to reach the ImageView. The ischoose flag, read on each getView
 * call, adds the delete icon at the top right corner.
 */
package cn.com.ixvelor.wybl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixvelor.ssp.luan.R;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
	private ArrayList<String> videolist;
	private LayoutInflater lInflater;
	private Context mContext;
	/**
	 * Choose mode; when true, getView draws the delete icon on each item.
	 */
	private boolean ischoose=false;
	public VideoAdapter(Context context, ArrayList<String> vList) {
		mContext = context;
		videolist = vList;
		lInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return videolist.size();
	}

	

	/**
	 * @return the ischoose
	 */
	public boolean isIschoose() {
		return ischoose;
	}

	/**
	 * @param ischoose the ischoose to set
	 */
	public void setIschoose(boolean ischoose) {
		this.ischoose = ischoose;
	}

	@Override
	public Object getItem(int position) {

		return videolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler vHandler;
		if (convertView == null) {

			vHandler = new ViewHandler();
			convertView = lInflater.inflate(R.layout.video_item, null);
			vHandler.bottonView = (ImageView) convertView
					.findViewById(R.id.bottomimg);
			convertView.setTag(vHandler);
		} else {
			vHandler = (ViewHandler) convertView.getTag();
		}
		// Dimensions come back as float pixels and are truncated to int; the thumbnail is cropped
		// to exactly this size.
		int imgwidth = (int) mContext.getResources().getDimension(
				R.dimen.img_width);
		int imgheigh = (int) mContext.getResources().getDimension(
				R.dimen.img_heigh);
		// MINI_KIND is passed straight to createVideoThumbnail; the result is then scaled and cropped
		// to the img_width by img_heigh dimensions.
		Bitmap originalImage = getVideoThumbnail(videolist.get(position),
				imgwidth, imgheigh, MediaStore.Images.Thumbnails.MINI_KIND);
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		// The frame is copied onto a new ARGB_8888 bitmap so the icons can be drawn over it; the
		// source bitmap is recycled once copied.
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
		// Centres the play icon: for a 240-pixel-wide thumbnail and an 80-pixel icon, x = (240 -
		// 80) / 2 = 80, and the same rule gives y.
		canvas.drawBitmap(playbmp, (width - playbitwidth) / 2,
				(height - playbitheight) / 2, null);
		vHandler.bottonView.setImageBitmap(bitmapTodraw);
		// In choose mode the delete icon sits flush with the right edge, one pixel below the top,
		// at x = width - delbitwidth.
		if(ischoose){
			Bitmap delbmp = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.editgroup_item_delete);
			int delbitwidth = delbmp.getWidth();
			int delbitheight = delbmp.getHeight();
			canvas.drawBitmap(delbmp ,width-delbitwidth,1, null);
			
		}


		return convertView;
	}

	/**
	 * Returns a bitmap of exactly width by height: extractThumbnail scales and centre-crops the
	 * frame, and OPTIONS_RECYCLE_INPUT lets it recycle the full-size frame it was given.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// 视频读不出画面（文件缺失、损坏或不支持）时用空白底图，仍画上播放标记
		if (bitmap == null) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// Prints the raw frame size before cropping.
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}


	class ViewHandler {
		private ImageView bottonView;
	}

}
