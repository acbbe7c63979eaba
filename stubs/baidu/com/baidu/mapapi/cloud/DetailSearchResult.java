// Stand-in for the Baidu LBS cloud search's detail result (the app reads none of it).
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
}
