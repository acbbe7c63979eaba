package cn.com.ixvelor.gengduo.data;

/**
 * 服务端 getWorkHotline 返回的一条热线（由 Gson 读取）。
 */
public class Ssp_Workhotline {
	/**
	 * There are no setters. Gson fills both fields, and each stays null if its key is absent.
	 */
	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
