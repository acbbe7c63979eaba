package cn.com.ixvelor.news.detail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 详情界面的图片轮播：每页是 NewsDetailActivity.medias 里的一个视图
 */
public class MediaPagerAdapter extends PagerAdapter {

	private NewsDetailActivity activity;

	public MediaPagerAdapter(NewsDetailActivity context) {
		this.activity = context;
	}

	@Override
	public int getCount() {
		return activity.medias.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View media = activity.medias.get(position);
		container.addView(media);
		return media;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
