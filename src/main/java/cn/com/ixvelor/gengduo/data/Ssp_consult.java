/*
 * Holds one consultation: its id, description, phone number, type, source id, media details,
 * creation time and two delivery flags. Objects can be serialized, and they sort by creation time.
 * ConsultData saves and loads every field except issending, so that flag falls back to false after
 * a reload.
 */
package cn.com.ixvelor.gengduo.data;

import java.io.Serializable;

public class Ssp_consult implements Serializable, Comparable<Ssp_consult>{

	/**
	 * Pins the serialized form so that stored or transferred objects still match this class.
	 */
	private static final long serialVersionUID = 4112608469573368726L;
	
	private String id;
	private String desc;
	private String calltel;
	private String type;
	private String msgsourceid;
	private String medianame;
	private String mediapath;
	private String pathtype;
	/**
	 * The sort key, and the value ConsultData uses as text to find rows to delete.
	 */
	private long createtime;
	private boolean issend;
	/**
	 * Kept in memory only; ConsultData neither writes nor reads it.
	 */
	private boolean issending=false;
	
	public Ssp_consult() {
	}
	
	/**
	 * Leaves msgsourceid, medianame, mediapath and pathtype null, and issending false.
	 */
	public Ssp_consult(String id,String desc,String calltel,String type,long createtime,boolean issend){
		this.id=id;
		this.desc=desc;
		this.calltel=calltel;
		this.type=type;
		this.createtime=createtime;
		this.issend=issend;
	}
	
	/**
	 * Same as the six-argument constructor, but also sets issending.
	 */
	public Ssp_consult(String id,String desc,String calltel,String type,long createtime,boolean issend,boolean issending){
		this.id=id;
		this.desc=desc;
		this.calltel=calltel;
		this.type=type;
		this.createtime=createtime;
		this.issend=issend;
		this.issending=issending;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCalltel() {
		return calltel;
	}

	public void setCalltel(String calltel) {
		this.calltel = calltel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsgsourceid() {
		return msgsourceid;
	}

	public void setMsgsourceid(String msgsourceid) {
		this.msgsourceid = msgsourceid;
	}

	public String getMedianame() {
		return medianame;
	}

	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public String getMediapath() {
		return mediapath;
	}

	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}

	public String getPathtype() {
		return pathtype;
	}

	public void setPathtype(String pathtype) {
		this.pathtype = pathtype;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public boolean isIssend() {
		return issend;
	}

	public void setIssend(boolean issend) {
		this.issend = issend;
	}

	public boolean isIssending() {
		return issending;
	}

	public void setIssending(boolean issending) {
		this.issending = issending;
	}

	/**
	 * Sorts oldest first: createtime 100 against 200 gives a negative result, so 100 comes first.
	 * Equal times compare as 0, whatever the other fields hold.
	 */
	@Override
	public int compareTo(Ssp_consult comment) {
		return Long.valueOf(createtime).compareTo(comment.createtime);
	}

	
}
