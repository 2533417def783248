package com.sollenia.marriage.bean;

import java.io.Serializable;

/**
 * The cached profile of a chat peer, filled by OnlineUserMsgListInfo.
 */
public class MsgUserItem implements Serializable {

    public String headPhoto;
    public String nickName;
    public String userId;
    public int vipType;
    public int age;
    public int height;
    public int expectMarryTime;
}
