/*
 * Entry screen for orders, with buttons that open the order log (LogGetOrder2) and the new-order
 * screen (Order2Other2), plus a back button. A `mode` field switches between a follower view ("f")
 * and a like view ("l"). showFollowerMode and showLikeMode only change the icon, picture and
 * texts. The switch link is shown and wired only when AppConfig.retryCount is 1.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.order.AppConfig;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.ViewIds;

public class Order2MainPage extends FollowerBaseActivity
{
    public Order2MainPage activity;
    private LinearLayout logOrdersButton;
    private LinearLayout otherOrdersButton;
    /**
     * Starts as "f" to match the showFollowerMode call in onCreate; only toggleMode changes it.
     */
    private String mode = "f";

    /**
     * Any value other than "l" counts as follower mode, so the toggle always moves to the other of
     * the two.
     */
    public void toggleMode()
    {
        if (mode.equals("l"))
        {
            mode = "f";
            showFollowerMode();
        }
        else
        {
            mode = "l";
            showLikeMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentLayout(LayoutIds.orderMainLayout);
        initLimitedScreen();
        applyTypeface(new int[]{ViewIds.orderPageLabel, ViewIds.orderTypeTitle, ViewIds.titleText, ViewIds.switchTypeText});
        // Sets the follower texts so the screen agrees with the starting value of `mode`.
        showFollowerMode();
        ((LinearLayout) findViewById(ViewIds.toolbarExtraLayout)).setVisibility(View.GONE);

        logOrdersButton = (LinearLayout) findViewById(ViewIds.orderLogButton);
        otherOrdersButton = (LinearLayout) findViewById(ViewIds.newOrderButton);

        logOrdersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Order2MainPage.this, LogGetOrder2.class));
            }
        });

        otherOrdersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Order2MainPage.this, Order2Other2.class));
            }
        });

        ((LinearLayout) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Only when retryCount is exactly 1 is the switch layout shown and wired; otherwise this
        // code leaves it as the layout defines it.
        if (AppConfig.retryCount == 1)
        {
            ((LinearLayout) findViewById(ViewIds.switchTypeLayout)).setVisibility(View.VISIBLE);
            TextView toggleLabel = (TextView) findViewById(ViewIds.switchTypeText);
            toggleLabel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleMode();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    /**
     * The link in the HTML only styles the text; the click listener on the whole TextView does the
     * switching.
     */
    void showFollowerMode()
    {
        ((ImageView) findViewById(ViewIds.orderTypeIcon)).setImageDrawable(getResources().getDrawable(IconIds.followerTypeIcon));
        ((ImageView) findViewById(ViewIds.orderTypeImage)).setImageDrawable(getResources().getDrawable(IconIds.followerTypeImage));
        ((TextView) findViewById(ViewIds.orderTypeTitle)).setText("سفارش فالوور");
        ((TextView) findViewById(ViewIds.switchTypeText)).setText(Html.fromHtml("برای سفارش <a href=\"\"><b>لایک و بازدید</b></a> کلیک کنید"));
    }

    /**
     * Mirrors showFollowerMode with the like icons and title, and a link that offers a switch back
     * to followers.
     */
    void showLikeMode()
    {
        ((ImageView) findViewById(ViewIds.orderTypeIcon)).setImageDrawable(getResources().getDrawable(IconIds.likeTypeIcon));
        ((ImageView) findViewById(ViewIds.orderTypeImage)).setImageDrawable(getResources().getDrawable(IconIds.likeTypeImage));
        ((TextView) findViewById(ViewIds.orderTypeTitle)).setText("سفارش لایک و بازدید");
        ((TextView) findViewById(ViewIds.switchTypeText)).setText(Html.fromHtml("برای سفارش <b><a href=\"\">فالوور</a></b> کلیک کنید"));
    }
}
