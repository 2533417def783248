/*
 * Serializable pop-up activity entry that OnlineConfigInfo.parse fills from each popList item.
 */
package com.sollenia.marriage.bean;

import java.io.Serializable;

public class OnlineActivityInfo implements Serializable {

    public int id;
    public String picture;
    public String url;
    public int popType;
}
