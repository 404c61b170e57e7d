/*
 * Version record for the update flow. MainActivity receives it from the version request, reads
 * ver, and passes the whole object to the update screen; BaseEntity makes it Serializable so it
 * can travel as an Intent extra. The update screen shows desc, ver and appRemark, hides the ignore
 * button when force is true, downloads from url and checks the file against md5.
 */
package com.daldevan.suzhouhaoxingapplication.entity;

public class VersionBean  extends  BaseEntity{

    /**
     * Shown as the new version's size on the update screen.
     */
    private String appRemark;
    private String appStatus;
    private String appType;
    private String desc;
    /**
     * When true, the ignore button is hidden.
     */
    private boolean force;
    /**
     * Hex digest compared ignoring case; null or blank disables the check.
     */
    private String md5;
    private boolean u;
    private String url;
    /**
     * Compared for equality with Constant.SYS_VERSION, used as a preference key, and embedded in
     * the download file name.
     */
    private String ver;

    @Override
    public String toString() {
        return "VersionBean{" +
                "appRemark='" + appRemark + '\'' +
                ", appStatus='" + appStatus + '\'' +
                ", appType='" + appType + '\'' +
                ", desc='" + desc + '\'' +
                ", force=" + force +
                ", md5='" + md5 + '\'' +
                ", u=" + u +
                ", url='" + url + '\'' +
                ", ver='" + ver + '\'' +
                '}';
    }

    public void setAppRemark(String appRemark) {
        this.appRemark = appRemark;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setU(boolean u) {
        this.u = u;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAppRemark() {
        return appRemark;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public String getAppType() {
        return appType;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isForce() {
        return force;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isU() {
        return u;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }
}
