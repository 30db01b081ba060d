/*
 * A Callable run as a dialog's close action. It finishes Page2Order2_lk and returns null, since
 * Void has no value.
 */
package ir.jaldafen.followerbegir;

import java.util.concurrent.Callable;

/**
 * Closing the message of a recorded order closes Page2Order2_lk.
 */
class OrderDialogListener implements Callable<Void> {
    final Page2Order2_lk owner;

    OrderDialogListener(Page2Order2_lk owner) {
        this.owner = owner;
    }

    @Override
    public Void call() {
        owner.finish();
        return null;
    }
}
