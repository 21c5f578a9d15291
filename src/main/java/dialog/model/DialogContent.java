/*
 * Mutable holder for a dialog's title, description and drawable resource id. The no-argument
 * constructor leaves the strings null and the id 0 for the setters to fill, while the
 * three-argument constructor sets all three at once.
 */
package dialog.model;

public class DialogContent {

    private String title;
    private String description;
    private int drawableId;

    public DialogContent() {
    }

    public String getDescription() {
        return description;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String des) {
        this.description = des;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDrawableId(int id) {
        this.drawableId = id;
    }

    public DialogContent(String title, String description, int drawableId) {
        this.title = title;
        this.description = description;
        this.drawableId = drawableId;
    }
}
