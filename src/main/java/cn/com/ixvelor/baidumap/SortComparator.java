/*
 * Orders cloud POIs by ascending distance, nearest first, for sorting result lists.
 */
package cn.com.ixvelor.baidumap;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.Comparator;

public class SortComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		CloudPoiInfo lcp = (CloudPoiInfo) lhs;
		CloudPoiInfo rcp = (CloudPoiInfo) rhs;
		return lcp.distance - rcp.distance;
	}

}
