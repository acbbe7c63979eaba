/*
 * SAX handler that collects element text and stores the trimmed text of each closing resultCode
 * tag, with the name matched without regard to case. getresultCode returns the last value seen, or
 * an empty string if there was none.
 */
package cn.com.ixvelor.socket;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析上传服务器的应答 &lt;response&gt;&lt;resultCode&gt;0000&lt;/resultCode&gt;&lt;/response&gt;
 */
public class ResponseHandler extends DefaultHandler {
	private String resultCode = "";
	private StringBuilder builder = new StringBuilder();

	public String getresultCode() {
		return resultCode;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing at every start tag keeps text from earlier elements out of the result.
		builder.setLength(0);
	}

	// 按 qName 匹配：非命名空间模式的解析器不填 localName
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("resultCode"))
			resultCode = builder.toString().trim();
	}
}
