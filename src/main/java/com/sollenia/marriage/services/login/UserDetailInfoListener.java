/*
 * Empty listener interface that declares no methods.
 */
package com.sollenia.marriage.services.login;

public interface UserDetailInfoListener {
}
