/*
 * Builds the XML request strings sent to the file server with JDOM. Each method makes a
 * `<request>` root, adds one child element per argument in a fixed order, and serializes the
 * document with a default `XMLOutputter`. `sendRequest` adds type, path and size for an upload,
 * and `getRequest` adds only type and path for a download.
 */
package cn.com.ixvelor.socket;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 生成需要给服务器发送的xml字符串
 * 
 */
public class SendRequest {

	/**
	 * 发送文件上传的请求
	 * 
	 * @param String
	 *            type:请求类型;String path:文件路径;String size:文件大小;
	 * @return String 发送xml
	 */
	public static String sendRequest(String type, String path, String size) {
		Document doc = new Document();
		Element root = new Element("request");
		doc.setRootElement(root);

		Element etype = new Element("type");
		etype.setText(type);
		
		Element epath = new Element("path");
		epath.setText(path);

		Element esize = new Element("size");
		esize.setText(size);

		// Children are added in this order, so the serialized XML always lists type, then path,
		// then size.
		root.addContent(etype);
		root.addContent(epath);
		root.addContent(esize);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(doc);
	}
	
	/**
	 * 获取文件的请求
	 * 
	 * @param String
	 *            type
	 * @param String
	 *            path
	 * @return String xml
	 */
	public static String getRequest(String type, String path) {
		// Same layout as `sendRequest` without the size element.
		Document doc = new Document();
		Element root = new Element("request");
		doc.setRootElement(root);

		Element etype = new Element("type");
		etype.setText(type);

		Element epath = new Element("path");
		epath.setText(path);

		root.addContent(etype);
		root.addContent(epath);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(doc);
	}
}
