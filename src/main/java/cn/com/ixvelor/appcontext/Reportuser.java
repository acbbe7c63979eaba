/*
 * Holds one user's account data. The five-argument constructor fills only the editable profile
 * fields. id, validity and closeReason have no setters here, so they are filled by deserialization
 * or stay null. createTime has a setter but no getter.
 */
package cn.com.ixvelor.appcontext;

/**
 * 登录用户（服务端以 JSON 返回，由 Gson 读取）。
 */
public class Reportuser {
	private String id;
	private String username;
	private String password;
	private String name;
	private String callTel;
	private String address;
	/** "0" 正常，"2" 冻结，其他为未激活。 */
	private String validity;
	/** 冻结原因 */
	private String closeReason;
	private long createTime;
	private String totalIntegral;

	public Reportuser() {
	}

	/**
	 * Leaves id, validity, closeReason, createTime and totalIntegral at their defaults, which are
	 * null or 0.
	 */
	public Reportuser(String username, String password, String name, String callTel, String address) {
		this.username = username;
		this.password = password;
		this.name = name;
		this.callTel = callTel;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCallTel() {
		return callTel;
	}

	public void setCallTel(String callTel) {
		this.callTel = callTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getValidity() {
		return validity;
	}

	public String getCloseReason() {
		return closeReason;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTotalIntegral() {
		return totalIntegral;
	}

	public void setTotalIntegral(String totalIntegral) {
		this.totalIntegral = totalIntegral;
	}
}
