/*
 * Mutable row record for the hotline list. Each field is a plain get/set pair with no checks, so
 * any of them may be null.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * 热线列表的一行：名称、号码、编号及拼音首字母。
 */
public class HotLineGridInfo {
	private String name;
	private String telephone;
	private String id;
	private String index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
