/*
 * Response wrapper with a status code and a list of message entries as data.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 消息列表返回
 */
public class Message {

    private int code;
    private List<MessageBean> data;

    public int getCode() {
        return code;
    }

    public List<MessageBean> getData() {
        return data;
    }
}
