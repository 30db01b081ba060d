/*
 * Drives the earn-coins screen. loadOffer asks the backend for one account to follow and fills the
 * offer card. follow sends a follow request and, once that returns, a report request whose answer
 * sets the stored coin total. Every path through follow ends by loading a fresh offer. offerId is
 * the only state the steps share: each successful offer sets it, and both follow and skip read it.
 * While a request runs, a loading panel replaces the card.
 */
package ir.jaldafen.followerbegir;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

/**
 * The coin tab: earn coins by following the accounts the backend offers, one at a time.
 */
public class GetCoins extends FollowerBaseActivity {
    /**
     * Holds the id of the offer on show. Skip sends it as skipId to the next offer request, and
     * follow and its report use it as their target.
     */
    String offerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.getCoins);
        // When initMainScreen returns false, setup stops here: no listeners are set and no offer
        // is requested.
        if (!initMainScreen()) {
            return;
        }
        setFollowerTabState(false);
        applyTypeface(new int[]{ViewIds.getCoinsTitle, ViewIds.getCoinsHint, ViewIds.offerUsername, ViewIds.offerReward,
                ViewIds.followButton, ViewIds.skipButton, ViewIds.noOfferText});

        findViewById(ViewIds.followButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        findViewById(ViewIds.skipButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOffer(offerId);
            }
        });
        // The first load has no offer to skip, so it sends an empty id.
        loadOffer("");
    }

    /**
     * Hiding the loader does not show the offer card again. The load callback decides that,
     * because a failed load leaves the card hidden.
     */
    private void showLoading(boolean loading) {
        ((LinearLayout) findViewById(ViewIds.coinLoading)).setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            ((LinearLayout) findViewById(ViewIds.offerLayout)).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the next account the backend offers, or its message when none is left.
     */
    void loadOffer(String skipId) {
        showLoading(true);
        final ApiRequest request = ApiRequests.newFollowOfferRequest(getBaseContext(), skipId);
        request.setCallback(new Callable<Void>() {
            @Override
            public Void call() {
                showLoading(false);
                // Any result other than "1" counts as no offer, and the backend's msg text is
                // shown in place of the card.
                if (!"1".equals(request.responseFields.get("result"))) {
                    TextView noOffer = (TextView) findViewById(ViewIds.noOfferText);
                    noOffer.setText((String) request.responseFields.get("msg"));
                    noOffer.setVisibility(View.VISIBLE);
                    return null;
                }
                // Stored before the card becomes visible, so a tap on follow or skip acts on this
                // account.
                offerId = (String) request.responseFields.get("id");
                ((TextView) findViewById(ViewIds.offerUsername)).setText("@" + request.responseFields.get("username"));
                ((TextView) findViewById(ViewIds.offerReward)).setText(request.responseFields.get("coins") + " سکه");
                ((LinearLayout) findViewById(ViewIds.offerLayout)).setVisibility(View.VISIBLE);
                return null;
            }
        });
        request.start();
    }

    /**
     * Follows the offered account, then lets the backend check it and credit the coins.
     */
    void follow() {
        showLoading(true);
        // offerId is read when the button is tapped, so the request targets the offer on show.
        final ApiRequest follow = ApiRequests.newFollowRequest(getBaseContext(), offerId);
        follow.setCallback(new Callable<Void>() {
            @Override
            public Void call() {
                // The report is built only inside the follow request's callback, so the backend
                // checks after the follow has been sent. The follow's own answer is not examined.
                final ApiRequest report = ApiRequests.newFollowReportRequest(getBaseContext(), offerId);
                report.setCallback(new Callable<Void>() {
                    @Override
                    public Void call() {
                        if ("1".equals(report.responseFields.get("result"))) {
                            // cc is stored as the new total, not added to the old one. A missing
                            // or non-numeric cc makes parseInt throw.
                            AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt((String) report.responseFields.get("cc")));
                            updateCoinCount();
                        } else if (report.statusCode == -66) {
                            AppHelper.showLongToast(getResources().getString(StringIds.connectionError), getBaseContext());
                        } else {
                            AppHelper.showLongToast((String) report.responseFields.get("msg"), getBaseContext());
                        }
                        // Every outcome, success or failure, ends by loading a new offer with no
                        // id to skip.
                        loadOffer("");
                        return null;
                    }
                });
                report.start();
                return null;
            }
        });
        follow.start();
    }
}
