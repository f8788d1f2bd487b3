/*
 * Immutable share payload; share() sends the title as subject and the content and url joined by a
 * space as text, and image is not used there.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容
 */
public class ShareItem {
    private String title;
    private String content;
    private String image;
    private String url;

    /**
     * Leaves every field null, and with no setters only reflection can fill it afterwards.
     */
    public ShareItem() {
    }

    public ShareItem(String title, String content, String image, String url) {
        this.title = title;
        this.content = content;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
