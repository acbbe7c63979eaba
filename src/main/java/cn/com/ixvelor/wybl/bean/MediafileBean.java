/*
 * Serializable pair of a recording's file path and its length in whole seconds as text, so lists
 * of them can travel in a Bundle.
 */
package cn.com.ixvelor.wybl.bean;

import java.io.Serializable;

/**
 * 一段录音：文件路径和时长（秒）
 */
public class MediafileBean implements Serializable {
	private String path;
	private String filelength;

	public MediafileBean(String path, String filelength) {
		this.path = path;
		this.filelength = filelength;
	}

	public String getPath() {
		return path;
	}

	public String getFilelength() {
		return filelength;
	}
}
