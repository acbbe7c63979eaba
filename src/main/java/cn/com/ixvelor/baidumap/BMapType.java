/*
 * Enumerates five place categories, such as car parks, restrooms and bike parks.
 */
package cn.com.ixvelor.baidumap;

public enum BMapType {
	CARPARK, PERSONSERVICE,RESTROOM,BIKEPARK,PARTMENT
}
