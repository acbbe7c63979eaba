package cn.com.ixvelor.interfacepage;

import cn.com.ixvelor.main.GridInfo;

import java.util.List;

public interface MainGridInterface {
	/**
	 * Called after a drag has reordered the grid, with the list in its new order.
	 */
	public void refrushList(List<GridInfo> gInfos);
}
