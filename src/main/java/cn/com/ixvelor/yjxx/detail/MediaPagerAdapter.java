/*
 * Reuses the news detail pager adapter, giving it the views held in the activity's medias field.
 */
package cn.com.ixvelor.yjxx.detail;

/**
 * 预警详情的图片轮播：每页是 EarlyWarningDetailActivity.medias 里的一个视图
 */
public class MediaPagerAdapter extends cn.com.ixvelor.news.detail.MediaPagerAdapter {

	public MediaPagerAdapter(EarlyWarningDetailActivity context) {
		super(context.medias);
	}
}
