/*
 * Mutable list item holding an icon, a title and a subtitle; the fields are public, so the getters
 * and setters are optional and add no checks.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    public Drawable icon;

    public String title;

    public String subtitle;

    /**
     * The no-argument constructor leaves every field null until it is set.
     */
    public AppItem(){

    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
