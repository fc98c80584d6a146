/*
 * A serializable holder for one app, so it can travel as an intent extra. AwabeAppController fills
 * it from JSON, and the promo screens read it.
 */
package mivavo.lib.awabeapp;

import java.io.Serializable;

/**
 * One of the maker's apps: its name, package and description.
 */
public class AppEntry implements Serializable {
    private String name;
    /**
     * The store package id, used both for the market link and as the shown-flag preference key.
     */
    private String strpackage;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
