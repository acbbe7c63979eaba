/*
 * SAX handler that turns an XML response into a list of parking records plus a result message and
 * a total fee. startElement builds a TcqfBean from each park element's attributes, characters
 * gathers text into one shared builder, and endElement stores that text for resultMsg or totalfee,
 * appends the current bean when park closes, then clears the builder. The getters are meant to be
 * read once parsing has finished.
 */
package cn.com.ixvelor.tcqf;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TcqfHandler extends DefaultHandler {

	private StringBuilder builder = new StringBuilder();
	private ArrayList<TcqfBean> tasklist = new ArrayList<TcqfBean>();
	private String resultMsg;
	private String totalfee;
	private TcqfBean tcqfinfo;

	public String getresultMsg() {
		return resultMsg;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public ArrayList<TcqfBean> getTasklist() {
		return tasklist;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may deliver one text node in several chunks, so the text is appended here and
		// only read at the end tag.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Tags are matched on the qualified name, ignoring case, so RESULTMSG and resultMsg are
		// treated the same.
		if (name.equalsIgnoreCase("resultMsg")) {
			resultMsg = builder.toString();
		} else if (name.equalsIgnoreCase("totalfee")) {
			totalfee = builder.toString();
		}
		if (name.equalsIgnoreCase("park")) {
			// tcqfinfo is the bean created by the matching park start tag.
			tasklist.add(tcqfinfo);
		}
		// The builder is cleared only at end tags, so stored text also includes any whitespace
		// since the previous end tag, such as indentation before the start tag.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// resultMsg stays empty when no resultMsg element appears; totalfee and tasklist are not
		// reset between documents.
		resultMsg = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase("park")) {
			tcqfinfo = new TcqfBean();
			// Attributes are read by position, not by name: indexes 0 to 6 give berth code, car
			// code, mobile, start time, end time, park name and park fee, so the XML must keep
			// that attribute order.
			tcqfinfo.setBerthCode(attributes.getValue(0).toString());
			tcqfinfo.setCarCode(attributes.getValue(1).toString());
			tcqfinfo.setMobile(attributes.getValue(2).toString());
			tcqfinfo.setStartTime(attributes.getValue(3).toString());
			tcqfinfo.setEndTime(attributes.getValue(4).toString());
			tcqfinfo.setParkname(attributes.getValue(5).toString());
			tcqfinfo.setParkFee(attributes.getValue(6).toString());
		}
	}

}
