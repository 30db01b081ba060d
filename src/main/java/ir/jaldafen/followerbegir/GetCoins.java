package ir.jaldafen.followerbegir;

import android.os.Bundle;

import app.order.LayoutIds;

/**
 * The coin tab: earn coins by following other accounts.
 */
public class GetCoins extends FollowerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.getCoins);
        if (!initMainScreen()) {
            return;
        }
        setFollowerTabState(false);
    }
}
