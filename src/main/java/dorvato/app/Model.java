/*
 * Holds a title and body as styled Spanned text plus a URL, with a selection flag that callers
 * toggle.
 */
package dorvato.app;

import android.text.Spanned;

public class Model {
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;
    private Spanned title;
    private Spanned content;
    private String url;

    public Model(Spanned title, Spanned content,
                 String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public Spanned getTitle() {
        return title;
    }

    public Spanned getContent() {
        return content;
    }

    public String getURL() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
