/*
 * Serializable entry that names one law item and gives the server-relative path of its Word
 * document.
 */
package cn.com.ixvelor.zcfg.bean;

import java.io.Serializable;

/**
 * 法律法规细目：名称及其Word文档在服务器上的路径
 */
public class Ssp_LawsSubdivision implements Serializable {
	private String name;// 细目名称
	private String path;// 文档路径，相对于doc_url

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
