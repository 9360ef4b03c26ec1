// Stand-in for the Baidu map SDK's OverlayOptions (not served here): base of what BaiduMap keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
