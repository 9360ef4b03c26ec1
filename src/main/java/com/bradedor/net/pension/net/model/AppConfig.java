/*
 * Serializable holder of string key/value settings, exposed read-only through a single getter that
 * returns the map itself.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 本地保存的应用配置
 */
public class AppConfig implements Serializable {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
