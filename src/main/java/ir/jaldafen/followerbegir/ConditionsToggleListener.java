/*
 * Makes the label beside the terms checkbox act as part of it: each tap flips the box's current
 * state.
 */
package ir.jaldafen.followerbegir;

import android.view.View;
import android.widget.CheckBox;

import app.order.ViewIds;

/**
 * Tapping the terms label of GetViewStory's popup ticks or unticks its box.
 */
class ConditionsToggleListener implements View.OnClickListener {
    final GetViewStory owner;
    final View popupView;

    ConditionsToggleListener(GetViewStory owner, View popupView) {
        this.owner = owner;
        this.popupView = popupView;
    }

    @Override
    public void onClick(View v) {
        // The box is looked up in the popup's view, not the activity's, because the popup has its
        // own view tree.
        CheckBox box = (CheckBox) popupView.findViewById(ViewIds.termsCheckBox);
        box.setChecked(!box.isChecked());
    }
}
