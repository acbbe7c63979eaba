/*
 * Holds one reply entry read from a reply document, with its text, creation time and media path as
 * raw strings. ReplyHandler creates one per reolyMsg element and fills the text and time.
 */
package cn.com.ixvelor.wybl.bean;

import java.io.Serializable;

public class ReplyBean implements Serializable {
	
	private String replytxt;	
	private String createtime;
	private String  mediapath;

	public String getReplytxt() {
		return replytxt;
	}

	public void setReplytxt(String replytxt) {
		this.replytxt = replytxt;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMediapath() {
		return mediapath;
	}

	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}
}
