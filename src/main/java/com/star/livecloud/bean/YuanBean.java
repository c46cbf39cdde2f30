/*
 * Mutable record of customer_name, id and type, all strings with plain accessors; nothing is
 * validated and every field starts null.
 */
package com.star.livecloud.bean;

public class YuanBean {

    private String customer_name;
    private String id;
    private String type;

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
