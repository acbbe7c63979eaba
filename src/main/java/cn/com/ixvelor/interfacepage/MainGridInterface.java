package cn.com.ixvelor.interfacepage;

import cn.com.ixvelor.main.GridInfo;

import java.util.List;

public interface MainGridInterface {
	/**
	 * Called with the filtered grid list to show.
	 */
	public void refrushList(List<GridInfo> filteredFriendList);
}
