/*
 * Mutable holder of layout, text and icon settings that both dialog and page configurations
 * extend.
 */
package permission.config;

public class BaseDialogConfig {
    public int width;
    public int height;
    public int gravity;
    public int padding;
    public int margin;
    public int radius;

    public int textSize;
    public int textColor;
    public String hintText;
    public String content;
    public String tag;
    public int iconRes;
}
