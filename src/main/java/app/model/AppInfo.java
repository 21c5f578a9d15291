/*
 * Mutable display record holding an icon, a title, a subtitle, a URL and a selection flag.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public String title;
    public String subtitle;
    public String url;
    public boolean selected;
}
