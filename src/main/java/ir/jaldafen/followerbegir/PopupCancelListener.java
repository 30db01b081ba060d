/*
 * The cancel button of GetViewStory's terms popup. It only dismisses the popup, so
 * conditionsAccepted keeps whatever value it had.
 */
package ir.jaldafen.followerbegir;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes GetViewStory's terms popup without ordering.
 */
class PopupCancelListener implements View.OnClickListener {
    final GetViewStory owner;
    final PopupWindow popupWindow;

    PopupCancelListener(GetViewStory owner, PopupWindow popupWindow) {
        this.owner = owner;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
