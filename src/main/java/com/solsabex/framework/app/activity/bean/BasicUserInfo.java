/*
 * Serializable holder for a user's id, avatar URL, nickname and token.
 */
package com.solsabex.framework.app.activity.bean;

import java.io.Serializable;

public class BasicUserInfo implements Serializable {
    public String userId ;
    public String avatarUrl ;
    public String nickname ;
    public String token ;
}
