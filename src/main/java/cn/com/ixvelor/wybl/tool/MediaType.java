package cn.com.ixvelor.wybl.tool;

/**
 * Kind of media attached to a report.
 */
public enum MediaType  {
	// 文字
	TEXT,
	// 图片
	PIC,
	// 录音
	VOICE,
	// 视频
	VIDEO
	;
}
