package com.soldalix.smartbuspro;

/**
 * One child of the signed-in parent, as shown in Home's children strip. logo holds the school id
 * and image the admission number, the two parts of the child's picture address.
 */
public class child {
    public String name;
    public String image;
    public String logo;
    private final String id;

    public child(String name, String admission_no, String schoolid, String studentid) {
        this.name = name;
        this.image = admission_no;
        this.logo = schoolid;
        this.id = studentid;
    }

    public String getId() {
        return id;
    }
}
