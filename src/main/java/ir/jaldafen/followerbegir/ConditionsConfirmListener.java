/*
 * Handles the accept button of GetViewStory's terms popup by reading the checkbox from the popup's
 * own view.
 */
package ir.jaldafen.followerbegir;

import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import app.order.AppHelper;
import app.order.ViewIds;

/**
 * GetViewStory's terms popup: accepting with the box ticked closes it and goes on with the order.
 */
class ConditionsConfirmListener implements View.OnClickListener {
    final GetViewStory owner;
    final View popupView;
    final PopupWindow popupWindow;

    ConditionsConfirmListener(GetViewStory owner, View popupView, PopupWindow popupWindow) {
        this.owner = owner;
        this.popupView = popupView;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // The box lives in the popup view, so it is looked up there. An unticked box only shows a
        // toast and leaves the popup open.
        if (!((CheckBox) popupView.findViewById(ViewIds.termsCheckBox)).isChecked()) {
            AppHelper.showLongToast("شما باید شرایط را پذیرفته باشید", owner.getBaseContext());
            return;
        }
        // The flag is set before showConditions is called again, so that call sees the terms as
        // accepted.
        owner.conditionsAccepted = true;
        popupWindow.dismiss();
        owner.showConditions();
    }
}
