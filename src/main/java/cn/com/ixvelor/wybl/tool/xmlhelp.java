/*
 * Parses a service response string with DOM and pulls out fields under the result element.
 * resultcode returns the resultCode text and, as a side effect, stores resultMessage, msgId,
 * partId and score in fields. The getters read those fields afterwards, so resultcode must run
 * first on the same instance.
 */
package cn.com.ixvelor.wybl.tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlhelp {

	/**
	 * These four fields are filled only by resultcode and are shared across calls on the same
	 * instance.
	 */
	private String Msg;
	private String Eventid;
	private String Partid;
	private String score;

	public String resultcode(String xmlStr) {
		String st = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations where the parser supports it
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			// If the parser does not support this feature, the stack trace is printed and parsing
			// goes on without it.
			e.printStackTrace();
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return st;
		}
		// getBytes uses the platform default charset, while the parser decodes by the XML
		// declaration, or UTF-8 if there is none.
		byte[] xmlBytes = xmlStr.getBytes();

		Document dom = null;

		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlBytes);
		try {
			// On a parse error the result code is null, which callers take as a failure.
			dom = builder.parse(xmlInputStream);
		} catch (SAXException e) {
			e.printStackTrace();
			return st;
		} catch (IOException e) {
			e.printStackTrace();
			return st;
		}

		Element root = dom.getDocumentElement();
		NodeList items = root.getChildNodes();
		// Only direct children of the root are scanned, and only those named result are searched.
		// Whitespace text nodes are named #text and never match.
		for (int i = 0; i < items.getLength(); i++) {
			Node ne = items.item(i);

			if (ne.getNodeName().equalsIgnoreCase("result")) {
				NodeList nlt = ne.getChildNodes();
				for (int j = 0; j < nlt.getLength(); j++) {
					// The try is per child. An empty element such as <msgId/> has no first child,
					// so its exception is printed, that field keeps its old value, and the loop
					// moves to the next child.
					try {

						Node nee = nlt.item(j);
						if (nee.getNodeName().equalsIgnoreCase("resultCode")) {

							// Example:
							// <r><result><resultCode>0</resultCode><msgId>12</msgId></result></r>
							// returns "0" and sets Eventid to "12". With several result elements,
							// the last one's values win.
							st = nee.getFirstChild().getNodeValue();
						}
						if (nee.getNodeName().equalsIgnoreCase("resultMessage")) {

							this.Msg = nee.getFirstChild().getNodeValue();
						}
						if (nee.getNodeName().equalsIgnoreCase("msgId")) {

							this.Eventid = nee.getFirstChild().getNodeValue();
						}
						if (nee.getNodeName().equalsIgnoreCase("partId")) {
							this.Partid = nee.getFirstChild().getNodeValue();
						}
						if (nee.getNodeName().equalsIgnoreCase("score")) {
							this.score = nee.getFirstChild().getNodeValue();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Null when the XML could not be read or no resultCode was found; Msg, Eventid, Partid
		// and score keep values from earlier calls if absent.
		return st;
	}

	public String getMsg() {
		return this.Msg;
	}

	public String getEventid() {
		return this.Eventid;
	}

	public String getPartid() {
		return this.Partid;
	}

	public String getScore() {
		return this.score;
	}

	/**
	 * Lets a caller replace the score that resultcode stored.
	 */
	public void setScore(String score) {
		this.score = score;
	}
}
