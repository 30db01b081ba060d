/*
 * Loads story items through itemsRequest and parses the answer's items JSON into StoryItem objects
 * and a numbered multiple-choice list. On continue it hands the ticked items to GetViewStory
 * through the static AppConfig.storyItems. Subclasses change the source by overriding itemsRequest
 * and read extra fields in onItemsLoaded, which runs after parsing and before the list is shown.
 * List rows and items share indexes, and orderPicked depends on that.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;
import model.StoryItem;

/**
 * Lists the account's current stories from Instagram; the ticked ones go to GetViewStory for a
 * view order.
 */
public class ViewStory extends FollowerBaseActivity {
    /**
     * Kept in the same order as the list rows, so a checked row position indexes straight into
     * this list.
     */
    List<StoryItem> items = new ArrayList<StoryItem>();
    String highlightId = "";
    String highlightName = "";

    /**
     * ViewHighlights1 overrides this to load a highlight instead.
     */
    ApiRequest itemsRequest() {
        return ApiRequests.newStoriesRequest(getBaseContext());
    }

    /**
     * For a highlight, keeps its id and name from the answer.
     */
    void onItemsLoaded(ApiRequest request) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.viewStory);
        // Stops before any request when the main screen cannot be set up.
        if (!initMainScreen()) {
            return;
        }
        applyTypeface(new int[]{ViewIds.storyTitle, ViewIds.storyContinue, ViewIds.storyEmpty});
        findViewById(ViewIds.storyContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPicked();
            }
        });
        final ApiRequest request = itemsRequest();
        request.setCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                findViewById(ViewIds.storyLoading).setVisibility(View.GONE);
                // A missing items field is read as an empty array, which shows the empty message.
                // Text that is not a JSON array makes the JSONArray constructor throw.
                JSONArray array = new JSONArray(request.responseFields.containsKey("items") ? (String) request.responseFields.get("items") : "[]");
                List<String> labels = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // optString gives "" for absent fields, so entries with missing fields still
                    // load.
                    items.add(new StoryItem(o.optString("id"), o.optString("code"), o.optString("url"), o.optString("expire"),
                            o.optString("seen"), o.optString("take")));
                    // Labels count from 1. For example, the first item with code abc shows as "1 -
                    // abc".
                    labels.add((i + 1) + " - " + o.optString("code"));
                }
                onItemsLoaded(request);
                ((ListView) findViewById(ViewIds.storyList)).setAdapter(new ArrayAdapter<String>(ViewStory.this,
                        android.R.layout.simple_list_item_multiple_choice, labels));
                findViewById(ViewIds.storyEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                return null;
            }
        });
        request.start();
    }

    void orderPicked() {
        // The result may be null; null is handled as nothing ticked.
        SparseBooleanArray checked = ((ListView) findViewById(ViewIds.storyList)).getCheckedItemPositions();
        List<StoryItem> picked = new ArrayList<StoryItem>();
        for (int i = 0; i < items.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(items.get(i));
            }
        }
        if (picked.isEmpty()) {
            AppHelper.showLongToast("لطفا دست کم یک مورد را انتخاب کنید", getBaseContext());
            return;
        }
        // The picked items go through a static field rather than the intent, so GetViewStory must
        // read AppConfig.storyItems.
        AppConfig.storyItems = picked;
        Intent intent = new Intent(this, GetViewStory.class);
        // Plain stories leave highlightName blank and start GetViewStory without the hid and hname
        // extras.
        if (!AppHelper.isBlank(highlightName)) {
            intent.putExtra("hid", highlightId);
            intent.putExtra("hname", highlightName);
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
