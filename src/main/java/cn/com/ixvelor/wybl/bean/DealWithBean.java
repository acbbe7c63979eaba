/*
 * Holds one processing record read from a reply document, with the deal result, finish time and a
 * media string all kept as raw text. ReplyHandler fills the first two fields and adds each
 * finished record to its result list.
 */
package cn.com.ixvelor.wybl.bean;

import java.io.Serializable;

public class DealWithBean implements Serializable {
	private String dealresult;
	private String finishtime;
	private String mediaString;

	public String getDealresult() {
		return dealresult;
	}

	public void setDealresult(String dealresult) {
		this.dealresult = dealresult;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public String getMediaString() {
		return mediaString;
	}

	public void setMediaString(String mediaString) {
		this.mediaString = mediaString;
	}

}
