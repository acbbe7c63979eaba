/*
 * Reads a reply XML document with SAX into two lists. A reolyMsg element becomes a ReplyBean,
 * filled from its desc and createtime children. A reclogMsg element becomes a DealWithBean, filled
 * from msgdealresult and finishtime. Text collects in one builder and is assigned when the
 * matching tag closes. resultCode and media are kept as single strings. Tags are matched on
 * localName, which SAX fills only when the parser is namespace-aware.
 */
package cn.com.ixvelor.wybl.handler;

import cn.com.ixvelor.wybl.bean.DealWithBean;
import cn.com.ixvelor.wybl.bean.ReplyBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReplyHandler extends DefaultHandler {
	private String resultCode;
	/**
	 * Holds the text of the most recent media element. A later media tag overwrites an earlier
	 * one.
	 */
	private String mediastr;
	/**
	 * replyBean and dwith are the objects being filled. Each is created only when its parent
	 * element starts, so their child tags must appear inside reolyMsg or reclogMsg.
	 */
	private ReplyBean replyBean;
	private DealWithBean dwith;
	private StringBuilder builder = new StringBuilder();
	private ArrayList<ReplyBean> replylist = new ArrayList<ReplyBean>();
	private ArrayList<DealWithBean> resultlist = new ArrayList<DealWithBean>();

	public ReplyHandler() {
	}

	public String getresultCode() {
		return this.resultCode;
	}

	public String getMedia() {
		return this.mediastr;
	}

	public ArrayList<ReplyBean> getReplyList() {
		return this.replylist;
	}

	public ArrayList<DealWithBean> getResultList() {
		return this.resultlist;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		this.builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("resultCode"))
			this.resultCode = this.builder.toString();
		else if (localName.equalsIgnoreCase("desc"))
			this.replyBean.setReplytxt(this.builder.toString());

		else if (localName.equalsIgnoreCase("createtime"))
			this.replyBean.setCreatetime(this.builder.toString());
		else if (localName.equalsIgnoreCase("createtime"))
			this.replyBean.setCreatetime(this.builder.toString());
		else if (localName.equalsIgnoreCase("msgdealresult"))
			this.dwith.setDealresult(this.builder.toString());
		else if (localName.equalsIgnoreCase("finishtime"))
			this.dwith.setFinishtime(this.builder.toString());

		else if (localName.equalsIgnoreCase("media")) {
			this.mediastr = this.builder.toString();
		}
		// The list additions sit outside the else-if chain because the parent elements carry no
		// text. They close the objects their children filled.
		if (localName.equalsIgnoreCase("reolyMsg"))
			this.replylist.add(this.replyBean);
		if (localName.equalsIgnoreCase("reclogMsg")) {
			this.resultlist.add(this.dwith);
		}
		// The builder is cleared at every end tag, so each value is the text received since the
		// previous closing tag.
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// resultCode starts as "", so a document without that tag yields "" rather than null.
		this.resultCode = "";
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("reolyMsg"))
			this.replyBean = new ReplyBean();
		if (localName.equalsIgnoreCase("reclogMsg"))
			this.dwith = new DealWithBean();
	}
}
