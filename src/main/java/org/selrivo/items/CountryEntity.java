/*
 * Plain holder for a name and a code. Both start as empty strings with the no-argument
 * constructor; the other constructor and the setters store whatever they are given, null included.
 */
package org.selrivo.items;

/**
 * 国家/地区：名称和区号（不带 "+" 的数字）。
 */
public class CountryEntity {

    private String name = "";
    private String code = "";

    public CountryEntity() {
    }

    public CountryEntity(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
