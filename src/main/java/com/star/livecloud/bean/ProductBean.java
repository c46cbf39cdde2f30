/*
 * Product record whose fields are all strings kept as received, including the prices, sort_num and
 * the ispush and upper flags, so callers parse them themselves. ifChoose is the only boolean and
 * has no counterpart in the received data. There is no logic beyond accessors and no Serializable,
 * so instances cannot be put in a Bundle as they are.
 */
package com.star.livecloud.bean;

public class ProductBean {

    private String id;
    private String pname;
    private String pintro;
    /**
     * The price fields are text; comparing, sorting or summing them requires parsing, which this
     * class does not do.
     */
    private String price;
    private String oprice;
    private String yuan_id;
    private String img;
    private String link;
    private String ispush;
    private String upper;
    private String sort_id;
    private String type;
    private String sort_num;
    /**
     * Starts false on every new object and changes only through setIfChoose.
     */
    private boolean ifChoose;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPintro() {
        return pintro;
    }

    public void setPintro(String pintro) {
        this.pintro = pintro;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOprice() {
        return oprice;
    }

    public void setOprice(String oprice) {
        this.oprice = oprice;
    }

    public String getYuan_id() {
        return yuan_id;
    }

    public void setYuan_id(String yuan_id) {
        this.yuan_id = yuan_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIspush() {
        return ispush;
    }

    public void setIspush(String ispush) {
        this.ispush = ispush;
    }

    public String getUpper() {
        return upper;
    }

    public void setUpper(String upper) {
        this.upper = upper;
    }

    public String getSort_id() {
        return sort_id;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSort_num() {
        return sort_num;
    }

    public void setSort_num(String sort_num) {
        this.sort_num = sort_num;
    }

    /**
     * The getter is named getIfChoose rather than isIfChoose, so callers must use that name.
     */
    public boolean getIfChoose() {
        return ifChoose;
    }

    public void setIfChoose(boolean ifChoose) {
        this.ifChoose = ifChoose;
    }
}
