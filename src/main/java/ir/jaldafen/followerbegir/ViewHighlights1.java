/*
 * Reuses ViewStory's loading and ordering, but swaps in the highlight request. It also fills
 * highlightId and highlightName from the answer, so orderPicked adds them to the intent.
 */
package ir.jaldafen.followerbegir;

import android.widget.TextView;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.ViewIds;

/**
 * Lists the items of the account's highlight; the ticked ones go to GetViewStory with the
 * highlight's id and name.
 */
public class ViewHighlights1 extends ViewStory {

    @Override
    ApiRequest itemsRequest() {
        return ApiRequests.newHighlightRequest(getBaseContext());
    }

    @Override
    void onItemsLoaded(ApiRequest request) {
        // Runs after the items are parsed. A non-blank title is what makes orderPicked add the hid
        // and hname extras.
        highlightId = (String) request.responseFields.get("id");
        highlightName = (String) request.responseFields.get("title");
        ((TextView) findViewById(ViewIds.storyTitle)).setText(highlightName);
    }
}
