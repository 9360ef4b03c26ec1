/*
 * Serializable config response whose data holds a support phone number and a keyword list. The
 * nested DataBean has to be Serializable too, or serializing the outer object would fail on its
 * non-null data field.
 */
package com.bradedor.net.pension.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 应用配置：客服电话与热门搜索词。
 */
public class ModuleConfig implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * 配置内容
     */
    public static class DataBean implements Serializable {

        private String phoneNum;
        private List<String> keywords;

        public String getPhoneNum() {
            return phoneNum;
        }

        public List<String> getKeywords() {
            return keywords;
        }
    }
}
