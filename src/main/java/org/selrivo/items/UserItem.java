/*
 * Holds one user's profile and session values as non-null strings plus a sex flag and a login
 * type, and moves them across Android process or component boundaries as a Parcelable. Fields
 * start as empty strings, and the null-checking setters keep them non-null. setPropertys fills
 * most fields from a parsed JSON object, and recycle puts that same set back to its defaults.
 * writeToParcel and the CREATOR must read and write the same fields in the same order.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class UserItem extends ParceableObject {

    /**
     * Every String field starts as an empty string rather than null, so callers can use the
     * getters without null checks as long as values come in through the setters.
     */
    private String userIdx = "";

    private String userName = "";

    private String userPass = "";

    private String payPass = "";

    private String userIcon = "";

    private String oauthToken = "";

    private String userPhone = "";

    /**
     * Defaults to true, which is also the value recycle restores.
     */
    private boolean userSex = true;

    private String realMoney = "";

    private String uuid = "";

    private String status = "";

    private String serverId = "";

    private String account = "";

    private String websocketSId = "";

    /**
     * Starts at -1, and neither setPropertys nor recycle changes it, so it keeps this value until
     * setLoginType is called.
     */
    private int loginType = -1;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    private String preFix = "";

    private String language = "";

    public UserItem() {

    }

    public String getUuid() {
        return uuid;
    }

    /**
     * This and the other String setters ignore a null argument and keep the previous value instead
     * of storing null.
     */
    public void setUuid(String uuid) {
        if (uuid != null) {
            this.uuid = uuid;
        }
    }

    private String liveType = "";

    private String mType = "";

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        if (liveType != null) {
            this.liveType = liveType;
        }
    }

    public String getMType() {
        return mType;
    }

    public void setMType(String mType) {
        if (mType != null) {
            this.mType = mType;
        }
    }

    private String tutorName = "";

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        if (tutorName != null) {
            this.tutorName = tutorName;
        }
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        if (userIdx != null) {
            this.userIdx = userIdx;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        if (userName != null) {
            this.userName = userName;
        }
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        if (userPass != null) {
            this.userPass = userPass;
        }
    }

    public String getPayPass() {
        return payPass;
    }

    public void setPayPass(String payPass) {
        if (payPass != null) {
            this.payPass = payPass;
        }
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        if (userIcon != null) {
            this.userIcon = userIcon;
        }
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        if (oauthToken != null) {
            this.oauthToken = oauthToken;
        }
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        if (userPhone != null) {
            this.userPhone = userPhone;
        }
    }

    public boolean getUserSex() {
        return userSex;
    }

    public void setUserSex(boolean userSex) {
        this.userSex = userSex;
    }

    /**
     * Parses the JSON-style form: exactly "1" gives true, and any other non-null text such as "0"
     * or "" gives false, while null leaves the current value unchanged.
     */
    public void setUserSex(String userSex) {
        if (userSex != null) {
            if (userSex.equals("1")) {
                this.userSex = true;
            } else {
                this.userSex = false;
            }
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        if (serverId != null) {
            this.serverId = serverId;
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        if (account != null) {
            this.account = account;
        }
    }

    public String getWebsocketSId() {
        return websocketSId;
    }

    public void setWebsocketSId(String websocketSId) {
        if (websocketSId != null) {
            this.websocketSId = websocketSId;
        }
    }

    public String getRealMoney() {
        return realMoney;
    }

    public void setRealMoney(String realMoney) {
        if (realMoney != null) {
            this.realMoney = realMoney;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        if (status != null) {
            this.status = status;
        }
    }

    public String getPreFix() {
        return preFix;
    }

    /**
     * Strips every space before storing, so "a b c" is stored as "abc"; other whitespace such as
     * tabs is kept.
     */
    public void setPreFix(String preFix) {
        if (preFix != null) {
            this.preFix = preFix.replace(" ", "");
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        if (language != null) {
            this.language = language;
        }
    }

    /**
     * Maps JSON keys onto fields through the setters, so a key whose converted value is null
     * leaves the field as it was rather than clearing it. Field and key names differ in places:
     * user_id fills userIdx, login_name fills userName, headimgurl fills userIcon and name fills
     * tutorName. A null object changes nothing.
     */
    public void setPropertys(JSONObject jsonObject) {
        if (jsonObject != null) {
            setUuid(MyUtil.getStrFromObj(jsonObject.get("uuid")));
            setUserIdx(MyUtil.getStrFromObj(jsonObject.get("user_id")));
            setUserName(MyUtil.getStrFromObj(jsonObject.get("login_name")));
            setUserIcon(MyUtil.getStrFromObj(jsonObject.get("headimgurl")));
            setLiveType(MyUtil.getStrFromObj(jsonObject.get("live_type")));
            setMType(MyUtil.getStrFromObj(jsonObject.get("m_type")));
            setTutorName(MyUtil.getStrFromObj(jsonObject.get("name")));
            setPayPass(MyUtil.getStrFromObj(jsonObject.get("payPwd")));
            setOauthToken(MyUtil.getStrFromObj(jsonObject.get("oauthToken")));
            setUserPhone(MyUtil.getStrFromObj(jsonObject.get("phone")));
            // The string form of setUserSex is chosen here, so only the value "1" sets the flag to
            // true.
            setUserSex(MyUtil.getStrFromObj(jsonObject.get("sex")));
            setRealMoney(MyUtil.getStrFromObj(jsonObject.get("realMoney")));
            setStatus(MyUtil.getStrFromObj(jsonObject.get("status")));
        }
    }

    /**
     * Resets the thirteen fields that setPropertys fills to their initial defaults, so the object
     * can be filled again from new JSON.
     */
    public void recycle() {
        uuid = "";
        userIdx = "";
        userName = "";
        userIcon = "";
        liveType = "";
        mType = "";
        tutorName = "";
        oauthToken = "";
        payPass = "";
        userPhone = "";
        userSex = true;
        realMoney = "";
        status = "";
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Writes thirteen strings in a fixed order that createFromParcel reads back position by
     * position. Adding, removing or reordering a field here without the same change in
     * createFromParcel makes every later field read the wrong value. Fields not written here, such
     * as userSex and loginType, come back with their field defaults after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(userIdx);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(liveType);
        dest.writeString(mType);
        dest.writeString(tutorName);
        dest.writeString(userPass);
        dest.writeString(payPass);
        dest.writeString(oauthToken);
        dest.writeString(userPhone);
        dest.writeString(realMoney);
        dest.writeString(status);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild UserItem objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>() {
        @Override
        public UserItem createFromParcel(Parcel in) {
            // Starts from a fresh instance so that any field the parcel does not carry keeps its
            // declared default.
            UserItem info = new UserItem();
            // Assigns fields directly instead of calling the setters, so the setters' null check
            // and space stripping do not apply to values read here.
            info.uuid = in.readString();
            info.userIdx = in.readString();
            info.userName = in.readString();
            info.userIcon = in.readString();
            info.liveType = in.readString();
            info.mType = in.readString();
            info.tutorName = in.readString();
            info.userPass = in.readString();
            info.payPass = in.readString();
            info.oauthToken = in.readString();
            info.userPhone = in.readString();
            info.realMoney = in.readString();
            info.status = in.readString();
            return info;
        }

        @Override
        public UserItem[] newArray(int size) {
            // Supplies typed arrays for Parcel methods that read lists or arrays of UserItem.
            return new UserItem[size];
        }
    };
}
