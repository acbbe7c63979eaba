/*
 * Carries one reported event as plain strings: its ids, type and category codes, description,
 * paths to picture, voice and video files, coordinates, report time, voice length, parent event,
 * send state and score. Every field except id starts as an empty string, so a getter returns ""
 * rather than null until a setter runs. Coordinates, lengths and scores are also strings, so
 * callers parse them themselves. The class has no logic beyond getters and setters and implements
 * Serializable.
 */
package cn.com.ixvelor.wybl.bean;

import java.io.Serializable;

/**
 * 发送信息实体类
 */
public class WyblBean implements Serializable {
	/**
	 * Unlike the other fields, id has no initial value, so getId returns null until setId is
	 * called.
	 */
	private String id;
	private String eventid = "";// 事件编号
	private String eventtype = "";
	private String eventtaskcode = "";// 事件上报分类编码
	private String msgsrcid = "";// 信息来源标识编码
	private String desc = "";// 上报事件描述
	private String picpath = "";// 图片路径
	/**
	 * The voice and video paths also default to "", like the picture path, so an unset path is an
	 * empty string, not null.
	 */
	private String voicepath = "";
	private String videopath = "";
	private String coordx = "";// 坐标x
	private String coordy = "";// 坐标y
	private String createdate = "";// 上报时间
	private String voicelength = "";// 语音长度
	private String parentid = "";// 上级事件编号
	private String sendstate = "";// 发送状态
	/**
	 * score defaults to "". Any setter also accepts null, which replaces the empty default.
	 */
	private String score = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getEventtaskcode() {
		return eventtaskcode;
	}

	public void setEventtaskcode(String eventtaskcode) {
		this.eventtaskcode = eventtaskcode;
	}

	public String getMsgsrcid() {
		return msgsrcid;
	}

	public void setMsgsrcid(String msgsrcid) {
		this.msgsrcid = msgsrcid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getVoicepath() {
		return voicepath;
	}

	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getCoordx() {
		return coordx;
	}

	public void setCoordx(String coordx) {
		this.coordx = coordx;
	}

	public String getCoordy() {
		return coordy;
	}

	public void setCoordy(String coordy) {
		this.coordy = coordy;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getSendstate() {
		return sendstate;
	}

	public void setSendstate(String sendstate) {
		this.sendstate = sendstate;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
