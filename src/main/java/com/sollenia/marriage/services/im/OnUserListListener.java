/*
 * Single callback that IMServiceImp's profile loaders post through UiThreadHandler.
 */
package com.sollenia.marriage.services.im;

public interface OnUserListListener {
    public void onLoaded();
}
