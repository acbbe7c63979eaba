package cn.com.ixvelor.yjxx.data;

/**
 * 预警信息的媒体（图片等），由 Gson 按字段名从服务器的 JSON 读出
 */
public class Ewmedia {

	/** 文件类型，如 jpg、png */
	private String mediatype;
	/** 文件在服务器上的相对路径 */
	private String path;

	/**
	 * No setters: Gson fills these fields reflectively, by matching names.
	 */
	public String getMediatype() {
		return mediatype;
	}

	public String getPath() {
		return path;
	}
}
