// Stand-in for RongCloud IM written for this project: only the button listener of the prompt dialog.
package io.rong.imkit.utilities;

public class PromptPopupDialog {
    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }
}
