/*
 * Serializable record for one media item attached to a notice. The detail screen fills it from the
 * web service's JSON through Gson, which maps JSON keys onto these field names.
 */
package cn.com.ixvelor.news.data;

import java.io.Serializable;

/**
 * 公告公示的媒体实体
 */
public class Ssp_nnmedia implements Serializable {

    private String id;
    private String medianame;
    /**
     * Relative path. The detail screen appends it straight after the server base path string, with
     * no separator added between them.
     */
    private String mediapath;
    private String pathtype;
    /**
     * Compared case-insensitively with jpg, jpeg, png, bmp and gif by the detail screen. Only
     * records with one of those values are downloaded as images.
     */
    private String mediatype;
    /**
     * Stays 0 when the JSON leaves it out.
     */
    private long createtime;
    private Ssp_newsnotes newsnotes;

    public Ssp_nnmedia() {
	super();
    }

    public Ssp_nnmedia(String id) {
	super();
	this.id = id;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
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

    public String getMediatype() {
	return mediatype;
    }

    public void setMediatype(String mediatype) {
	this.mediatype = mediatype;
    }

    public long getCreatetime() {
	return createtime;
    }

    public void setCreatetime(long createtime) {
	this.createtime = createtime;
    }

    public Ssp_newsnotes getNewsnotes() {
	return newsnotes;
    }

    public void setNewsnotes(Ssp_newsnotes newsnotes) {
	this.newsnotes = newsnotes;
    }
}
