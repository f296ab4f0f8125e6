/*
 * Immutable record of one list entry. The url is stored but has no getter, so only the title and
 * category can be read from outside.
 */
package com.talveren.sonidosdeaves.Pojo;

/**
 * One entry of a list: its title, its category and the url of its sound.
 */
public class PojoVar {

    private final String title;
    private final String category;
    private final String url;

    public PojoVar(String title, String category, String url) {
        this.title = title;
        this.category = category;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }
}
