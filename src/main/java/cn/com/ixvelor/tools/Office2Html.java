/*
 * Converts a binary Word document into an HTML file with POI's HWPF converter and returns a file
 * URL for that file. The constructor only stores the source path. Each read call does the whole
 * job. It derives the output name, parses the document into a DOM with WordToHtmlConverter, and
 * serialises that DOM as UTF-8 HTML through a JAXP Transformer. Any exception on the way is
 * printed and turns into a null result.
 */
package cn.com.ixvelor.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;

/**
 * 把 Word 文档转为 SdcardInfo.File_Html 下的同名 html 文件（名称取到第一个“.”为止）。
 */
public class Office2Html {
	private final String docPath;

	public Office2Html(String docPath) {
		this.docPath = docPath;
	}

	/** 转换文档，返回 html 文件的地址；失败时返回 null。 */
	public String read() {
		try {
			String name = new File(docPath).getName();
			// The base name is cut at its first dot, so "a.b.doc" becomes "a.html". A name with no
			// dot makes substring throw, which ends in the catch and a null result.
			File htmlFile = new File(SdcardInfo.File_Html + "/" + name.substring(0, name.indexOf(".")) + ".html");
			htmlFile.getParentFile().mkdirs();
			InputStream in = new FileInputStream(docPath);
			HWPFDocument doc = new HWPFDocument(in);
			in.close();
			WordToHtmlConverter converter = new WordToHtmlConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			converter.processDocument(doc);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.METHOD, "html");
			OutputStream out = new FileOutputStream(htmlFile);
			transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(out));
			out.close();
			return "file:///" + htmlFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
