package com.welmerex.lxy.elder.module;

/**
 * One score tag of the comment grid, e.g. "满意".
 */
public class CommentTag {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
