/*
 * Holds one row of the settings list: a title, a content string, header and hidden flags, and the
 * section and tag ordinals that DecodeSettingItemsFactory uses to find and group the row.
 */
package com.oblerel.activity.tab.basic;

public class SettingItem {

    /**
     * Fields are package-private; DecodeSettingItemsFactory reads isHeader directly.
     */
    String title;

    String content;

    boolean isHeader;

    boolean isHidden;

    /**
     * itemTag and itemSection hold ordinals of SettingItemTag and SettingItemSection, and the
     * decoder compares them with ordinal().
     */
    int itemTag;

    int itemSection;

    /**
     * The section comes before the tag in both constructors.
     */
    public SettingItem(int itemSection,int itemTag,String title,String content, boolean isHeader,
                       boolean isHidden) {
        super();
        this.itemTag=itemTag;
        this.itemSection=itemSection;
        this.title = title;
        this.content = content;
        this.isHeader = isHeader;
        this.isHidden = isHidden;
    }

    /**
     * Builds a header row, which has content "" and isHeader set to true.
     */
    public SettingItem(int itemSection,int itemTag,String title, boolean isHidden){
        super();
        this.itemTag=itemTag;
        this.itemSection=itemSection;
        this.title = title;
        this.content = "";
        this.isHeader = true;
        this.isHidden = isHidden;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getItemTag() {
        return itemTag;
    }

    public int getItemSection() {
        return itemSection;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * @return the isHeader
     */
    public boolean isHeader() {
        return isHeader;
    }
}
