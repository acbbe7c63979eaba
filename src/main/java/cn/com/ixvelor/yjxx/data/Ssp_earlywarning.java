package cn.com.ixvelor.yjxx.data;

/**
 * 预警信息的实体，由 Gson 按字段名从服务器的 JSON 读出
 */
public class Ssp_earlywarning {

	private String id;
	private String title;
	/** 正文，段落以 "\r\n" 分隔 */
	private String note;
	/** 信息来源 */
	private String src;
	/** 预警地点，格式 "[(经度,纬度);(经度,纬度)]" */
	private String coordinates;
	/** 发布时间（毫秒） */
	private long createtime;

	/**
	 * A key absent from the JSON leaves its field null, or 0 for createtime.
	 */
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getSrc() {
		return src;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public long getCreatetime() {
		return createtime;
	}
}
