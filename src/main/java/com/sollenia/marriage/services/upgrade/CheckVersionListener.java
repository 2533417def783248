/*
 * Receives a version check's outcome, either a newer version or a result code, flagged by whether
 * the user asked.
 */
package com.sollenia.marriage.services.upgrade;

import com.sollenia.marriage.bean.OnlineVersion;

public interface CheckVersionListener {

    public void onVersionFound(boolean bUserRequested, OnlineVersion version);

    public void onCheckResultCode(boolean bUserRequested, int code);
}
