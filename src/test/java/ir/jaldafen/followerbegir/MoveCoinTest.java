/*
 * Tests moving coins from sara to another registered account. openTransfer goes from the drawer to
 * the transfer log and ticks and accepts the terms popup, which stores "y" under terms_1. It then
 * opens the transfer screen and returns once 500 transferable coins are shown. send only fills in
 * the form and taps transfer; a primary popup click is still needed before anything is sent.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.order.AppHelper;
import app.order.ViewIds;

public class MoveCoinTest extends AppTest {

    /** Opens the transfer log from the drawer, accepts its terms, and opens the transfer screen. */
    private MoveCoin openTransfer() {
        server.register("ali");
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.moveCoinMenuItem).performClick();
        MoveCoinT2 log = (MoveCoinT2) next(main, MoveCoinT2.class);
        waitFor(() -> popup() != null);
        ((CheckBox) popup().findViewById(ViewIds.termsCheckBox)).setChecked(true);
        popup().findViewById(ViewIds.termsAcceptButton).performClick();
        assertEquals("y", AppHelper.getStringPref(log, "terms_1"));
        log.findViewById(ViewIds.moveCoinButton).performClick();
        MoveCoin move = (MoveCoin) next(log, MoveCoin.class);
        // The transfer button stays disabled until the transferable amount has loaded.
        waitFor(() -> move.findViewById(ViewIds.transfer_button).isEnabled());
        assertEquals("500", text(move, ViewIds.transferable_coins_text));
        return move;
    }

    private static void send(MoveCoin move, String to, String amount) {
        type(move, ViewIds.username_input, to);
        type(move, ViewIds.amount_input, amount);
        move.findViewById(ViewIds.transfer_button).performClick();
    }

    @Test
    public void transferMovesTheCoinsLessTheFeeAndShowsInTheLog() {
        MoveCoin move = openTransfer();
        send(move, "ali", "200");
        clickPopupButton(ViewIds.popupButtonPrimary);
        waitFor(() -> coins() == 300);
        // If ali starts at 500 like sara, 680 is 500 plus 200 minus the 10% fee of 20 that is
        // named in the log row.
        assertEquals(680, server.user("ali").coins);
        // After the transfer the app returns to the transfer log, and row 0 describes the transfer
        // just made.
        MoveCoinT2 log = (MoveCoinT2) next(move, MoveCoinT2.class);
        ListView list = log.findViewById(ViewIds.transferListView);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("انتقال 200 سکه به کاربر ali با کارمزد 10%", ((TextView) row.findViewById(ViewIds.transferText)).getText().toString());
    }

    @Test
    public void transferChecksRefuseBadInputAndTheBackendRefusesAnUnknownUser() {
        MoveCoin move = openTransfer();
        // These four inputs are refused locally with toasts and no confirm popup: an empty name,
        // sara's own name with different case, 99 below the 100 minimum, and 501 above the 500
        // transferable.
        send(move, "", "200");
        assertEquals("لطفا یوزرنیم را برای انتقال انتخاب کنید", toast());
        send(move, "Sara", "200");
        assertEquals("شما برای یک حساب دیگر به جز حساب خودتان باید سکه انتقال دهید", toast());
        send(move, "ali", "99");
        assertEquals("حداقل تعداد سکه برای انتقال 100 سکه است", toast());
        send(move, "ali", "501");
        assertEquals("تعداد سکه انتخابی از تعداد سکه‌های قابل انتقال بیشتر است. شما می‌توانید حداکثر 500 سکه برای انتقال انتخاب کنید", toast());
        // "nobody" passes every local check, so only the server refuses it after confirmation, and
        // sara keeps 500.
        send(move, "nobody", "200");
        clickPopupButton(ViewIds.popupButtonPrimary);
        waitFor(() -> "کاربر nobody در برنامه ثبت نشده است.".equals(popupText(ViewIds.popupMessage)));
        assertEquals(500, server.user("sara").coins);
        // This button leads to the account switcher.
        move.findViewById(ViewIds.change_user_button).performClick();
        assertEquals(ChangUser.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());
    }
}
