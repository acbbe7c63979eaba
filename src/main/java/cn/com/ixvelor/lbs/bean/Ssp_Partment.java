/*
 * Read-only record for one office. lat and log are plain doubles, so a missing value reads as 0
 * rather than null.
 */
package cn.com.ixvelor.lbs.bean;

/**
 * 机构（办事处、服务中心）：getPartments返回的JSON，字段名即键名。
 */
public class Ssp_Partment {
	private String partname;// 机构名称
	private String location;// 地址
	private String hotline;// 热线电话
	private double lat;// 纬度
	private double log;// 经度

	public String getPartname() {
		return partname;
	}

	public String getLocation() {
		return location;
	}

	public String getHotline() {
		return hotline;
	}

	public double getLat() {
		return lat;
	}

	public double getLog() {
		return log;
	}
}
