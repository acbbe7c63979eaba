/*
 * PagerAdapter whose pages are ready-made views. instantiateItem adds the view at that position to
 * the container and returns it as the page key, and destroyItem removes it. The list is held by
 * reference.
 */
package cn.com.ixvelor.news.detail;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 详情界面的图片轮播：每页是 NewsDetailActivity.medias 里的一个视图
 */
public class MediaPagerAdapter extends PagerAdapter {

	private List<View> medias;

	public MediaPagerAdapter(NewsDetailActivity context) {
		// Reads the activity's medias list once, at construction.
		this(context.medias);
	}

	protected MediaPagerAdapter(List<View> medias) {
		this.medias = medias;
	}

	@Override
	public int getCount() {
		return medias.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View media = medias.get(position);
		container.addView(media);
		return media;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
