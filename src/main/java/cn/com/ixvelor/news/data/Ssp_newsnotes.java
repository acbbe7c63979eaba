/*
 * Read-only news item with no setters and no constructor arguments, so its fields are filled only
 * by deserialization. createtime stays 0 when it is absent.
 */
package cn.com.ixvelor.news.data;

import java.io.Serializable;

/**
 * 公告公示（便民公告、城管动态）的实体，由 Gson 按字段名从服务器的 JSON 读出
 */
public class Ssp_newsnotes implements Serializable {

    private String id;
    private String title;
    /** 发布时间（毫秒） */
    private long createtime;
    /** 正文，段落以 "\r\n" 分隔 */
    private String note;
    /** 信息来源 */
    private String src;

    public String getId() {
	return id;
    }

    public String getTitle() {
	return title;
    }

    public long getCreatetime() {
	return createtime;
    }

    public String getNote() {
	return note;
    }

    public String getSrc() {
	return src;
    }
}
