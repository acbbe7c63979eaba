package cn.com.ixvelor.baidumap;

import com.baidu.mapapi.cloud.CloudPoiInfo;

/**
 * 地图列表中的一个点：云检索结果的复制，按距离排序后交给MyListAdapter。
 */
public class MyCloudPoint extends CloudPoiInfo {
}
