/*
 * Describes one policy or regulation entry as plain strings: id, title, body text, publish and
 * execute times, issuing department and document number. Instances are built through either
 * constructor or the setters, and compareTo supplies the order that Collections.sort uses in
 * PolicyLawsMgr.
 */
package cn.com.ixvelor.zcfg.data;

import java.io.Serializable;

public class PolicyLaws implements Serializable, Comparable<PolicyLaws> {
	private static final long serialVersionUID = 7324752459121014792L;

	private String id;
	private String title; // 规定标题
	private String note; // 规定简要
	private String publishTime; // 发布时间
	private String executeTime; // 执行时间
	private String publishDepart; // 发布部门
	private String publishNum; // 发布文号

	public PolicyLaws() {
	}

	/**
	 * Leaves id null, so PolicyLawsMgr.get never finds an entry built this way.
	 */
	public PolicyLaws(String title, String note, String publishTime, String executeTime, String publishDepart, String publishNum) {
		this.title = title;
		this.note = note;
		this.publishTime = publishTime;
		this.executeTime = executeTime;
		this.publishDepart = publishDepart;
		this.publishNum = publishNum;
	}

	public PolicyLaws(String id, String title, String note, String publishTime, String executeTime, String publishDepart, String publishNum) {
		this.id = id;
		this.title = title;
		this.note = note;
		this.publishTime = publishTime;
		this.executeTime = executeTime;
		this.publishDepart = publishDepart;
		this.publishNum = publishNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getExecuteTime() {
		return executeTime;
	}

	public void setExecuteTime(String executeTime) {
		this.executeTime = executeTime;
	}

	public String getPublishDepart() {
		return publishDepart;
	}

	public void setPublishDepart(String publishDepart) {
		this.publishDepart = publishDepart;
	}

	public String getPublishNum() {
		return publishNum;
	}

	public void setPublishNum(String publishNum) {
		this.publishNum = publishNum;
	}

	@Override
	public String toString() {
		return "PolicyLaws [id=" + id + ", title=" + title + ", note=" + note + ", publishTime=" + publishTime + ", executeTime=" + executeTime + ", publishDepart="
				+ publishDepart + ", publishNum=" + publishNum + "]";
	}

	// 按发布时间倒序排列
	@Override
	public int compareTo(PolicyLaws pl) {
		// Compares the other entry's time to this one, reversing String order so later dates come
		// first; e.g. this "2014-05-09" against "2014-04-29" gives a negative result, so this
		// entry sorts first. This matches date order only for strings of one fixed format such as
		// yyyy-MM-dd, and a null publishTime on either side throws NullPointerException.
		return pl.getPublishTime().compareTo(publishTime);
	}
}
