/*
 * Dialog fragment that keeps the base dialog behavior but asks for zero horizontal window margin.
 */
package com.sollenia.marriage.modules;

public class ActivityDialog extends BaseDialogFragment {
    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }
}
