/*
 * Mutable record for one main-screen tile. DragAdapter passes drawsrcname to
 * ResourcImageUtil.getResource to obtain the icon. index and isshow are stored as given, with no
 * checks.
 */
package cn.com.ixvelor.main;

/**
 * 主界面九宫格的一项：名称、图标资源名、顺序及是否显示。
 */
public class GridInfo {
	private String text;
	private String drawsrcname;
	private int index;
	private boolean isshow;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDrawsrcname() {
		return drawsrcname;
	}

	public void setDrawsrcname(String drawsrcname) {
		this.drawsrcname = drawsrcname;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isIsshow() {
		return isshow;
	}

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}
}
