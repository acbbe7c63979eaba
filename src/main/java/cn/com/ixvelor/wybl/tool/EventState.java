/*
 * Serializable holder for one report's status fields. Each field starts as an empty string rather
 * than null until its setter is called.
 */
package cn.com.ixvelor.wybl.tool;

import java.io.Serializable;

/**
 * 服务器返回的一条上报信息的状态
 */
public class EventState implements Serializable {
	private String msgid = "";
	private String state = "";
	private String fqtype = "";
	private String fqreason = "";
	private String msgresult = "";

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFqtype() {
		return fqtype;
	}

	public void setFqtype(String fqtype) {
		this.fqtype = fqtype;
	}

	public String getFqreason() {
		return fqreason;
	}

	public void setFqreason(String fqreason) {
		this.fqreason = fqreason;
	}

	public String getMsgresult() {
		return msgresult;
	}

	public void setMsgresult(String msgresult) {
		this.msgresult = msgresult;
	}
}
