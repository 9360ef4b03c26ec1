/*
 * One notification entry. resourceId is read according to resourceType, so the same id string can
 * name a request, an order or a trip; handleResult keeps how the user answered.
 */
package com.bradedor.net.pension.net.model;

/**
 * 消息：resourceType 1 绑定请求、2 订单、3 行程；handleResult 0 未处理、1 同意、其他为拒绝。
 */
public class MessageBean {

    private String guid;
    private String title;
    private String createTime;
    private int resourceType;
    private String resourceId;
    private int handleResult;

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getHandleResult() {
        return handleResult;
    }
}
