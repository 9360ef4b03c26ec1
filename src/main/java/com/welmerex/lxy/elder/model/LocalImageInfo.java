package com.welmerex.lxy.elder.model;

/**
 * A locally picked picture waiting for upload. A negative id marks the "add picture" tile, and
 * failed marks an upload that did not go through.
 */
public class LocalImageInfo {
    private long _id;
    private String path;
    private boolean failed;

    public long get_id() {
        return _id;
    }

    public String getPath() {
        return path;
    }

    public boolean isFailed() {
        return failed;
    }
}
