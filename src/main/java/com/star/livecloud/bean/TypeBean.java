/*
 * Holds one name string, null until setName.
 */
package com.star.livecloud.bean;

public class TypeBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
