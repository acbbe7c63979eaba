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
		Document dd = new Document();
		Element ee = new Element("request");
		dd.setRootElement(ee);

		Element code = new Element("type");
		code.setText(type);
		
		Element epath = new Element("path");
		epath.setText(path);

		Element esize = new Element("size");
		esize.setText(size);

		ee.addContent(code);
		ee.addContent(epath);
		ee.addContent(esize);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(dd);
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
		Document dd = new Document();
		Element ee = new Element("request");
		dd.setRootElement(ee);

		Element code = new Element("type");
		code.setText(type);

		Element epath = new Element("path");
		epath.setText(path);

		ee.addContent(code);
		ee.addContent(epath);
		XMLOutputter docWriter = new XMLOutputter();
		return docWriter.outputString(dd);
	}
}
