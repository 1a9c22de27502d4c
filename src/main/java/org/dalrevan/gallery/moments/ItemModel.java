package org.dalrevan.gallery.moments;

/**
 * One grid cell: a title and, as its sub-title, the path of its photo.
 */
public class ItemModel {
    private String title;
    private String subTitle;

    public ItemModel(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
