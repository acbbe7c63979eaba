/*
 * SAX handler that buffers the text of each element. When any resultCode element closes (the name
 * is matched without regard to case), it sets the flag to whether the trimmed text equals 1.
 */
package cn.com.ixvelor.huanying;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析版本检测应答：&lt;response&gt;&lt;result&gt;&lt;resultCode&gt;1&lt;/resultCode&gt;...，resultCode 为 1 表示有新版本。
 */
public class VersionHandler extends DefaultHandler {
	private final StringBuilder text = new StringBuilder();
	private boolean result = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clears the buffer at every start tag, so endElement sees only the text after the latest
		// opening tag.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("resultCode".equalsIgnoreCase(qName)) {
			// A later resultCode overwrites an earlier one; " 1 " gives true and "0" gives false.
			result = "1".equals(text.toString().trim());
		}
	}

	public boolean getResult() {
		return result;
	}
}
