/*
 * Tag list with an int flag that applies to the whole list, not to each tag.
 */
package com.bradedor.net.pension.net.model;

import java.util.List;

/**
 * 订阅标签，flag 为 1 表示已订阅过。
 */
public class SubscribeTag {

    private int flag;
    private List<Tag> tags;

    public int getFlag() {
        return flag;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
