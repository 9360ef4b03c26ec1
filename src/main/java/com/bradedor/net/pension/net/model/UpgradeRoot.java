/*
 * Version check response. Unlike most response classes here, it has setters for data, versionCode
 * and versionName, so a caller can build or adjust one locally.
 */
package com.bradedor.net.pension.net.model;

/**
 * 版本检查返回：tipOn 为 1 时提示升级，forced 为 1 时强制升级。
 */
public class UpgradeRoot {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 版本信息
     */
    public static class DataBean {

        /**
         * versionCode is an int, so comparing it with the installed build's code is a plain
         * numeric test.
         */
        private int versionCode;
        private String versionName;
        private String versionNote;
        private String apkFileUrl;
        private String apkFileName;
        private int tipOn;
        private int forced;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionNote() {
            return versionNote;
        }

        public String getApkFileUrl() {
            return apkFileUrl;
        }

        public String getApkFileName() {
            return apkFileName;
        }

        /**
         * Despite the "is" prefix, isTipOn and isForced return ints, not booleans, so callers must
         * compare them with 1.
         */
        public int isTipOn() {
            return tipOn;
        }

        public int isForced() {
            return forced;
        }
    }
}
