/*
 * Serializable holder for a law category's name.
 */
package cn.com.ixvelor.zcfg.bean;

import java.io.Serializable;

/**
 * 法律法规大类（书架上的一本书）
 */
public class Ssp_LawsLarge implements Serializable {
	private String name;// 大类名称

	public String getName() {
		return name;
	}
}
