package com.sollenia.marriage.services.share;

/**
 * What is shared: a picture file.
 */
public class ShareContent {

    public String imagePath;
}
