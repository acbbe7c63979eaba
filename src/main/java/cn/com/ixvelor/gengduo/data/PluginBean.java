/*
 * Write-only record: the label and package name are set, but this class has no getters.
 */
package cn.com.ixvelor.gengduo.data;

/**
 * 已安装的分享插件：应用名称与包名。
 */
public class PluginBean {
	private String label;
	private String pakageName;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPakageName(String pakageName) {
		this.pakageName = pakageName;
	}
}
