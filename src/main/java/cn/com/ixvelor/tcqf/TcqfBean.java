/*
 * Holds one parking record as plain strings: berth code, car code, mobile, start and end time,
 * park name, this record's fee and a total fee. Nothing is parsed or checked, so each field keeps
 * whatever text was passed to its setter, and a field left unset stays null.
 */
package cn.com.ixvelor.tcqf;

public class TcqfBean {

	String berthCode;
	String carCode;
	String mobile;
	String startTime;
	String endTime;
	String parkFee;
	/**
	 * TcqfHandler fills every other field from a park element but never sets this one; it keeps
	 * the total in its own totalfee field instead.
	 */
	String totalfee;
	String parkname;

	public String getBerthCode() {
		return berthCode;
	}

	public void setBerthCode(String berthCode) {
		this.berthCode = berthCode;
	}

	public String getCarCode() {
		return carCode;
	}

	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getParkFee() {
		return parkFee;
	}

	public void setParkFee(String parkFee) {
		this.parkFee = parkFee;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public void setTotalfee(String totalfee) {
		this.totalfee = totalfee;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

}
