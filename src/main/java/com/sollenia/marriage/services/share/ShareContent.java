package com.sollenia.marriage.services.share;

/**
 * What is shared: a picture file, or a title and text with a picture by address.
 */
public class ShareContent {

    public String imagePath;
    public String title;
    public String text;
    public String imageUrl;
}
