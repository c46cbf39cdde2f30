// Stand-in for Tencent YYB com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo: the update
// the store offers (version code and name, what is new).
package com.tencent.tmselfupdatesdk.model;

public class TMSelfUpdateUpdateInfo {

    public int versioncode;
    public String versionname;
    private String newFeature;

    public TMSelfUpdateUpdateInfo(int versioncode, String versionname, String newFeature) {
        this.versioncode = versioncode;
        this.versionname = versionname;
        this.newFeature = newFeature;
    }

    public String getNewFeature() {
        return newFeature;
    }
}
