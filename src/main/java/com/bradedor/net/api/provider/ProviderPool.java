/*
 * Holds one process-wide map; synchronizedMap locks each single call, but iterating it needs a
 * lock on the map itself.
 */
package com.bradedor.net.api.provider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共请求参数：userId、token、phone、deviceId 等，由登录状态与设备信息写入，
 * 每个请求经 HeadUtils 拼成请求头带给服务端。
 */
public class ProviderPool {

    private static final Map<String, String> paramMap = Collections.synchronizedMap(new HashMap<String, String>());

    public static Map<String, String> getParamMap() {
        return paramMap;
    }
}
