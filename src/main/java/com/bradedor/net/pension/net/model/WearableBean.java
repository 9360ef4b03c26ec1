/*
 * A wearable device identified by deviceId, with a display name; both fields are read-only.
 */
package com.bradedor.net.pension.net.model;

/**
 * 穿戴设备
 */
public class WearableBean {

    private String deviceId;
    private String deviceName;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
