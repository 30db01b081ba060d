/*
 * Keeps an Android app's account state in SharedPreferences, builds its popups and notifications,
 * and packs strings for transport. The state covers user id, access code, coin count, a time-limit
 * deadline and a purchase list; logout clears or filters some of these values. The popup variants
 * inflate one layout, post their show call to the root view, and on every closing path run a
 * callback from a CallbackHolder. The string codecs come in pairs: encodeSalted and
 * buildEncodedMessage write the even-indexed Base64 characters before the odd-indexed ones.
 * decodePayload and loadEncodedConfig undo that layout, Base64-decode, and keep the text after a
 * marker.
 */
package app.order;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import ir.jaldafen.followerbegir.FollowerBaseActivity;
import ir.jaldafen.followerbegir.HelpWebView;
import ir.jaldafen.followerbegir.LoginActivity;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import compat.ChannelFactory;
import model.CallbackHolder;
import model.FollowRecord;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Abstract, with only static members, so callers use it without creating instances.
 */
public abstract class AppHelper {

    // Undoes the even/odd interleaving, Base64-decodes and returns the part after the marker.
    public static String decodePayload(String input) {
        // The first mid characters are the ones taken from even positions, because mid =
        // ceil(length / 2). For length 7, mid is 4: input "acegbdf" puts a, c, e, g at 0, 2, 4, 6
        // and b, d, f at 1, 3, 5, giving "abcdefg".
        int length = input.length();
        int mid = (length / 2) + (length % 2);
        // The builder starts as a copy so it already has the full length. The two loops together
        // overwrite every index from 0 to length - 1.
        StringBuilder sb = new StringBuilder(input);
        int idx = 0;
        int out = 0;
        while (idx < mid) {
            sb.setCharAt(out, input.charAt(idx));
            idx++;
            out += 2;
        }
        int out2 = 1;
        while (mid < length) {
            sb.setCharAt(out2, input.charAt(mid));
            mid++;
            out2 += 2;
        }

        // decodeBase64 turns blank or malformed text into "", so the split below then works on "".
        String str = decodeBase64(sb.toString());

        try {
            // Without the marker, split returns one element and index 1 throws; the catch then
            // returns the whole decoded text. With several markers, only the piece between the
            // first and second one is returned.
            str = str.split("___androm___")[1];
            return str;
        } catch (Throwable th2) {
            return str;
        }
    }

    public static String decodeStripped(String input) {
        // Every occurrence of the filler substring is removed before decoding. If what is left is
        // not valid Base64, the result is "".
        return decodeBase64(input.replace("mfRWmHo", ""));
    }

    public static void logout(Context context, Activity activity) {
        // The id is read first and decides which purchase records are dropped. The user_id
        // preference itself is not cleared here.
        String myId = getUserId(context);
        // -1 counts as "no deadline" in getRemainingTimeLimit, because any value below the current
        // time reads back as -1.
        saveTimeLimitNotify(context, -1L);
        clearAccessCode(context);
        String remaining = "";
        putStringPref(context, "ustk", "");
        putStringPref(context, "ustk_time", "");
        // An empty or missing purchase list is left as it is. If every record belongs to this
        // user, remaining stays "" and the Base64 form of "" is stored.
        String data = getPurchaseData(context);
        if (!isBlank(data)) {
            // Keep only the records that belong to other users.
            for (String part : data.split("\\|")) {
                // Each pipe-separated part is parsed into a FollowRecord. Kept records are written
                // back through serialize() rather than as the raw part.
                FollowRecord record = new FollowRecord(part);
                if (!record.userId.equals(myId)) {
                    // A pipe is added only between kept entries, so "a|b|c" with b dropped becomes
                    // "a|c", with no leading or trailing pipe.
                    if (!isBlank(remaining)) {
                        remaining = remaining + "|";
                    }
                    remaining = remaining + record.serialize();
                }
            }
            savePurchaseData(context, remaining);
        }
        // The toast and LoginActivity start happen even when no purchase data existed. The calling
        // activity is not finished.
        showLongToast(context.getResources().getString(StringIds.logoutMessage), context);
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * "ozvbegir" opens a download link under the base URL. Any other type opens a gta.php link
     * whose app parameter is chosen below.
     */
    public static void openAppPage(String type, Activity activity) {
        Intent intent;
        if (type.equals("ozvbegir")) {
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.getBaseUrl());
            sb.append("dl.php/?m=eihrmyketvnpw&app=o");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(sb.toString()));
            activity.startActivity(viewIntent);
        } else {
            // "cmbegir" maps to commentbegir and "instastar" to itself; every other value,
            // including unknown ones, falls back to likebegir.
            String app = type.equals("cmbegir") ? "commentbegir" : type.equals("instastar") ? "instastar" : "likebegir";
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.getBaseUrl());
            sb.append("gta.php?app=");
            sb.append(app);
            sb.append("&m=m");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sb.toString()));
            activity.startActivity(intent);
        }
    }

    /**
     * The key is set to "" rather than removed, so getAccessCode returns "" either way.
     */
    public static void clearAccessCode(Context context) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("access_code", "");
        editor.commit();
    }

    /**
     * The list lives in its own private "pu" file under the key "pu", Base64-wrapped;
     * getPurchaseData reverses both steps. commit() writes synchronously before returning.
     */
    public static void savePurchaseData(Context context, String data) {
        SharedPreferences puPrefs = context.getSharedPreferences("pu", Context.MODE_PRIVATE);
        String encoded = encodeBase64(data);
        Editor editor = puPrefs.edit();
        editor.putString("pu", encoded);
        editor.commit();
    }

    public static void savePpH1New(Context context, String value) {
        // Each of these two values is kept in its own preferences file, named the same as its key.
        Editor editor = context.getSharedPreferences("pp_h1_new", Context.MODE_PRIVATE).edit();
        editor.putString("pp_h1_new", value);
        editor.commit();
    }

    public static void savePpNew(Context context, String value) {
        Editor editor = context.getSharedPreferences("pp_new", Context.MODE_PRIVATE).edit();
        editor.putString("pp_new", value);
        editor.commit();
    }

    /**
     * Each id must resolve inside view to a TextView or a subclass such as Button. The popup
     * builders pass their title, message and button ids.
     */
    public static void applyTypefaceToViews(int[] textViewIds, View view, Activity activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), AppFonts.fontPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(activity.getAssets(), AppFonts.fontPath);
        }
        for (int id : textViewIds) {
            ((TextView) view.findViewById(id)).setTypeface(tf);
        }
    }

    public static void showNotification(Context context, String title, String msg, int id, String linkType, String url) {
        Intent intent;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel only exists from API 26, so older devices skip this call and the
        // builder's channel id has no effect there.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            // Needed on API 26+, where a notification on a channel that does not exist is not
            // shown.
            mNotifyMgr.createNotificationChannel(ChannelFactory.createChannel("default_channel_id", "اعلان‌های برنامه", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default_channel_id")
                .setSmallIcon(IconIds.notificationIcon).setContentText(msg).setContentTitle(title).setAutoCancel(true);
        // The link type picks what a tap does: "openURL" opens the given url in a viewer,
        // "openBuyCoin" opens LoginActivity after storing "buyCoin" under "opnePage", and anything
        // else opens LoginActivity after clearing that key.
        if (linkType.equals("openURL")) {
            if (!isBlank(url)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                intent = null;
            }
        } else if (linkType.equals("openBuyCoin")) {
            // The two LoginActivity intents carry no extras, so this stored value is the only
            // difference between them. It is committed before the notification is posted.
            putStringPref(context, "opnePage", "buyCoin");
            intent = new Intent(context, LoginActivity.class);
        } else {
            putStringPref(context, "opnePage", "");
            intent = new Intent(context, LoginActivity.class);
        }
        // With request code 0, notifications that open LoginActivity share one PendingIntent. An
        // openURL notification without a url opens nothing when tapped.
        if (intent != null) {
            // FLAG_IMMUTABLE exists from API 23 and is required from API 31, so it is added only
            // where the platform has it. FLAG_UPDATE_CURRENT stays on every version.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, VERSION.SDK_INT >= VERSION_CODES.M
                    ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pending);
        }
        // Posting with an id already on screen replaces that notification instead of adding a
        // second one.
        mNotifyMgr.notify(id, mBuilder.build());
    }

    public static void showPopup(Context context, Activity activity, String title, String msg, View anchor, Callable onDismiss) {
        // Plain text, the default close label and default message alignment.
        showPopupCore(context, activity, title, msg, onDismiss, "بستن", false, "");
    }

    public static void showPopupDismissable(Context context, Activity activity, String title, String msg, View anchor, Callable onDismiss, Boolean isHtml) {
        showPopupCore(context, activity, title, msg, onDismiss, "بستن", isHtml, "");
    }

    public static void showPopupCustomButton(Context context, Activity activity, String title, String msg, View anchor, Callable onDismiss, Boolean isHtml, String buttonText) {
        // A blank buttonText still ends up as the default close label, because showPopupCore
        // replaces it.
        showPopupCore(context, activity, title, msg, onDismiss, buttonText, isHtml, "");
    }

    public static void showPopupCore(final Context context, final Activity activity, String title, String msg, final Callable onDismiss, String buttonText, boolean isHtml, String alignment) {
        String btnText;
        // The fallback makes btnText non-blank, so the later blank check before setText always
        // passes.
        if (isBlank(buttonText)) {
            btnText = "بستن";
        } else {
            btnText = buttonText;
        }
        try {
            // The layout is inflated with no parent. Any exception in this block, such as a
            // missing view, a wrong cast or an absent root layout, falls to the catch, which shows
            // title and message as a long toast instead.
            final View viewInflated = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.popupDialog, null);
            final PopupWindow popUp = new PopupWindow(viewInflated, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((Button) viewInflated.findViewById(ViewIds.popupButtonPrimary)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() fires the OnDismissListener, so the close button, a background tap
                    // and a back press all reach onDismiss through the same listener.
                    popUp.dismiss();
                }
            });
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Exceptions thrown by the callback are swallowed, so a failing callback never
                    // stops the popup from closing.
                    try {
                        if (onDismiss != null) {
                            onDismiss.call();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The popup is shown from a posted runnable so the root view is attached first.
            activity.findViewById(ViewIds.rootLayout).post(new Runnable() {
                @Override
                public void run() {
                    popUp.showAtLocation((View) activity.findViewById(ViewIds.rootLayout), Gravity.CENTER, 0, 0);
                }
            });
            // Focus is set before the posted show runs, so the shown popup takes key events and
            // the back key can dismiss it.
            popUp.setFocusable(true);
            popUp.update();
            ((LinearLayout) viewInflated.findViewById(ViewIds.popupBackground)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUp.dismiss();
                }
            });
            // A blank title hides both the header and the title row. The title text is still set
            // below, to the blank value.
            if (isBlank(title)) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupHeader)).setVisibility(View.GONE);
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupTitleLayout)).setVisibility(View.GONE);
            }
            ((Button) viewInflated.findViewById(ViewIds.popupButtonSecondary)).setVisibility(View.GONE);
            ((Button) viewInflated.findViewById(ViewIds.popupButtonTertiary)).setVisibility(View.GONE);
            Button closeBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonPrimary);
            if (!isBlank(btnText)) {
                closeBtn.setText(btnText);
            }
            ((TextView) viewInflated.findViewById(ViewIds.popupTitle)).setText(title);
            TextView tvMsg = (TextView) viewInflated.findViewById(ViewIds.popupMessage);
            if (!isHtml) {
                tvMsg.setText(msg);
            } else if (VERSION.SDK_INT >= VERSION_CODES.N) {
                tvMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvMsg.setText(Html.fromHtml(msg));
            }
            // Only the exact value "right" changes the message gravity. The three public wrappers
            // pass "", so from them the layout's own gravity applies.
            if (!isBlank(alignment) && alignment.equals("right")) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupMessageLayout)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            applyTypefaceToViews(new int[]{ViewIds.popupTitle, ViewIds.popupMessage, ViewIds.popupButtonPrimary}, viewInflated, activity);
        } catch (Exception e) {
            showLongToast(title + " - " + msg, context);
        }
    }

    public static void showTwoButtonPopup(Context context, Activity activity, String title, String msg, View anchor, Callable onFirstClick, Callable onSecondClick, String btn1Text, String btn2Text) {
        showTwoButtonPopupCore(context, activity, title, msg, onFirstClick, onSecondClick, btn1Text, btn2Text, false);
    }

    public static void showTwoButtonPopupWithFlag(Context context, Activity activity, String title, String msg, View anchor, Callable onFirstClick, Callable onSecondClick, String btn1Text, String btn2Text, Boolean isHtml) {
        showTwoButtonPopupCore(context, activity, title, msg, onFirstClick, onSecondClick, btn1Text, btn2Text, isHtml);
    }

    /**
     * The primary button runs the first callback. The secondary button, a background tap and the
     * dismiss listener all run the second, so closing without a choice counts as the second
     * option.
     */
    public static void showTwoButtonPopupCore(final Context context, final Activity activity, String title, String msg, Callable onFirstClick, Callable onSecondClick, String btn1Text, String btn2Text, Boolean isHtml) {
        final CallbackHolder holder = new CallbackHolder();
        // The holder keeps both callbacks for the click and dismiss listeners below to read.
        holder.setCallbacks(onFirstClick, onSecondClick);
        try {
            final View viewInflated = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.popupDialog, null);
            final PopupWindow popUp = new PopupWindow(viewInflated, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            Button leftBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonPrimary);
            Button rightBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonSecondary);
            leftBtn.setText(btn1Text);
            rightBtn.setText(btn2Text);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.secondCallback != null) {
                            holder.secondCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    // This dismiss fires the dismiss listener too, which checks the holder again.
                    // Whether the second callback runs once more then depends on what clear() left
                    // in the holder.
                    popUp.dismiss();
                }
            });
            ((LinearLayout) viewInflated.findViewById(ViewIds.popupBackground)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.secondCallback != null) {
                            holder.secondCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    popUp.dismiss();
                }
            });
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.firstCallback != null) {
                            holder.firstCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    // The first callback runs before dismissal. The dismiss listener then reads
                    // secondCallback from the holder after clear() has run.
                    popUp.dismiss();
                }
            });
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        if (holder.secondCallback != null) {
                            holder.secondCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                }
            });
            popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.findViewById(ViewIds.rootLayout).post(new Runnable() {
                @Override
                public void run() {
                    popUp.showAtLocation((View) activity.findViewById(ViewIds.rootLayout), Gravity.CENTER, 0, 0);
                }
            });
            popUp.setFocusable(true);
            popUp.update();
            TextView tvTitle = (TextView) viewInflated.findViewById(ViewIds.popupTitle);
            // A blank title hides the title row and, in the check that follows, the header as
            // well. A non-blank title is only written into tvTitle.
            if (isBlank(title)) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupTitleLayout)).setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            if (isBlank(title)) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupHeader)).setVisibility(View.GONE);
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupTitleLayout)).setVisibility(View.GONE);
            }
            ((Button) viewInflated.findViewById(ViewIds.popupButtonTertiary)).setVisibility(View.GONE);
            TextView tvMsg = (TextView) viewInflated.findViewById(ViewIds.popupMessage);
            // isHtml is a Boolean here. A null value makes this unboxing throw, which the catch
            // turns into the toast fallback.
            if (!isHtml) {
                tvMsg.setText(msg);
            } else if (VERSION.SDK_INT >= VERSION_CODES.N) {
                tvMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvMsg.setText(Html.fromHtml(msg));
            }
            applyTypefaceToViews(new int[]{ViewIds.popupTitle, ViewIds.popupMessage, ViewIds.popupButtonSecondary, ViewIds.popupButtonPrimary}, viewInflated, activity);
        } catch (Exception e) {
            showLongToast(title + " - " + msg, context);
        }
    }

    /**
     * The primary, secondary and tertiary buttons run the first, second and third callbacks in
     * order. A background tap and the dismiss listener run the third, so closing without a choice
     * counts as the third option.
     */
    public static void showThreeButtonPopup(Context context, Activity activity, String title, String msg, Callable onFirstClick, Callable onSecondClick, Callable onThirdClick, String btn1Text, String btn2Text, String btn3Text, Boolean isHtml) {
        final CallbackHolder holder = new CallbackHolder();
        holder.setCallbacks(onFirstClick, onSecondClick, onThirdClick);
        try {
            final View viewInflated = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.popupDialog, null);
            final PopupWindow popUp = new PopupWindow(viewInflated, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            Button leftBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonPrimary);
            Button midBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonSecondary);
            Button rightBtn = (Button) viewInflated.findViewById(ViewIds.popupButtonTertiary);
            leftBtn.setText(btn1Text);
            midBtn.setText(btn2Text);
            rightBtn.setText(btn3Text);
            midBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.secondCallback != null) {
                            holder.secondCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    popUp.dismiss();
                }
            });
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.thirdCallback != null) {
                            holder.thirdCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    // As in the two-button version, this dismiss also fires the dismiss listener,
                    // which reads thirdCallback after clear().
                    popUp.dismiss();
                }
            });
            ((LinearLayout) viewInflated.findViewById(ViewIds.popupBackground)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.thirdCallback != null) {
                            holder.thirdCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    popUp.dismiss();
                }
            });
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.firstCallback != null) {
                            holder.firstCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                    popUp.dismiss();
                }
            });
            popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        if (holder.thirdCallback != null) {
                            holder.thirdCallback.call();
                        }
                        holder.clear();
                    } catch (Exception e) {
                    }
                }
            });
            popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.findViewById(ViewIds.rootLayout).post(new Runnable() {
                @Override
                public void run() {
                    popUp.showAtLocation((View) activity.findViewById(ViewIds.rootLayout), Gravity.CENTER, 0, 0);
                }
            });
            popUp.setFocusable(true);
            popUp.update();
            TextView tvTitle = (TextView) viewInflated.findViewById(ViewIds.popupTitle);
            if (isBlank(title)) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupTitleLayout)).setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            if (isBlank(title)) {
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupHeader)).setVisibility(View.GONE);
                ((LinearLayout) viewInflated.findViewById(ViewIds.popupTitleLayout)).setVisibility(View.GONE);
            }
            TextView tvMsg = (TextView) viewInflated.findViewById(ViewIds.popupMessage);
            if (!isHtml) {
                tvMsg.setText(msg);
            } else if (VERSION.SDK_INT >= VERSION_CODES.N) {
                tvMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvMsg.setText(Html.fromHtml(msg));
            }
            // Titles, message and all three buttons get the asset typeface; every id here must
            // resolve to a TextView or one of its subclasses.
            applyTypefaceToViews(new int[]{ViewIds.popupTitle, ViewIds.popupMessage, ViewIds.popupButtonSecondary, ViewIds.popupButtonTertiary, ViewIds.popupButtonPrimary}, viewInflated, activity);
        } catch (Exception e) {
            showLongToast(title + " - " + msg, context);
        }
    }

    public static void setCoinsNum(Context context, int n) {
        Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // getCoinsNum reads this key with a default of 0.
        ed.putInt("coins_num", n);
        ed.commit();
    }

    public static void putIntPref(Context context, String key, int value) {
        Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * getStringPref reads values written here, with "" as its default.
     */
    public static void putStringPref(Context context, String key, String value) {
        Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putString(key, value);
        ed.commit();
    }

    public static void saveTimeLimitNotify(Context context, long value) {
        Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The stored value is an absolute deadline in epoch milliseconds; getRemainingTimeLimit
        // subtracts the current time from it.
        ed.putLong("time_limit_notify", value);
        ed.commit();
    }

    public static void showLongToast(String msg, Context context) {
        try {
            // Failures, such as being called from a thread without a Looper, are ignored.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
        }
    }

    public static void showShortToast(String msg, Context context) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    public static String joinWithPipe(String a, String b) {
        return a + "|" + b;
    }

    public static String encodeBase64(String s) {
        // Encoding and decoding both use the platform default charset, so the pair round-trips on
        // the same device.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    public static String decodeBase64(String s) {
        try {
            if (isBlank(s)) {
                return "";
            }
            // DEFAULT flags also accept line breaks in the input. Bad characters or padding throw,
            // and the catch turns that into "" like blank input.
            return new String(Base64.decode(s, Base64.DEFAULT));
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns false while the stored counter is positive and lowers it by one each time; returns
     * true once it is 0, missing or negative. Starting from 2: the first call stores 1 and returns
     * false, the second stores 0 and returns false, and the third returns true and writes nothing.
     */
    public static Boolean consumeMarketShowCount(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int count = prefs.getInt("count_show_market3", 0);
        if (count > 0) {
            Editor ed = prefs.edit();
            ed.putInt("count_show_market3", count - 1);
            ed.commit();
            return false;
        }
        return true;
    }

    public static String buildQueryString(Map params, boolean appendTimestamp) {
        StringBuilder sb = new StringBuilder();
        // The Map is raw, so every key and value must be a String or the casts throw
        // ClassCastException. Parameters appear in the map's iteration order.
        for (Entry entry : (Set<Entry>) params.entrySet()) {
            String value = (String) entry.getValue();
            // Null or empty keys and values become the placeholder "!!empty!!", so no pair is ever
            // sent with an empty side.
            if (value == null || value.isEmpty()) {
                value = "!!empty!!";
            }
            String key = (String) entry.getKey();
            if (key == null || key.isEmpty()) {
                key = "!!empty!!";
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // The one-argument URLEncoder.encode uses the platform default charset, so non-ASCII
            // text is percent-encoded from that charset's bytes.
            sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
        }
        if (appendTimestamp) {
            // Dividing by 100 gives tenths of a second: 12345 ms becomes 1234 here. The separator
            // check also covers an empty map, where "tut" becomes the first parameter.
            long timestamp = System.currentTimeMillis() / 100;
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode("tut")).append("=").append(URLEncoder.encode(Long.toString(timestamp)));
        }
        return sb.toString();
    }

    public static String randomString() {
        char[] chars = "qazxswedcvfrtgbnhyujmkiolpQAZXSWEDCVFRTGBNHYUJMKIOLP1234567890+=!@#$%^&*()-_:.><".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        // nextInt(8) returns 0 to 7, so the length runs from 5 to 12 characters.
        int l = 5 + random.nextInt(8);
        for (int i = 0; i < l; i++) {
            // Each character is drawn independently from the array, so repeated characters can
            // occur.
            sb.append(chars[random.nextInt(chars.length)]);
        }
        return sb.toString();
    }

    public static String getAccessCode(Context ctx) {
        // "" when no code is stored, matching what clearAccessCode writes.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("access_code", "");
    }

    public static String getPurchaseData(Context context) {
        // A missing entry reads as "", which decodeBase64 returns unchanged as "".
        String rawData = context.getSharedPreferences("pu", Context.MODE_PRIVATE).getString("pu", "");
        return decodeBase64(rawData);
    }

    public static DefaultHttpClient createHttpClient(Context context) {
        // Returns a new client on each call; callers do not share one instance.
        return new AppHttpClient(context);
    }

    public static int getIntPref(Context ctx, String key, int defaultValue) {
        // The caller supplies the default, unlike getCoinsNum, which fixes it at 0.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defaultValue);
    }

    // Salts and Base64-encodes the input, then puts the even-indexed characters before the odd-indexed ones.
    public static String encodeSalted(String s) {
        // Base64 uses NO_WRAP, so no line breaks get split across the two halves. For an encoded
        // "abcdefg" the result is "acegbdf".
        String toEncode = "SALT_PREFIX" + s + "SALT_SUFFIX";
        String encoded = Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);
        char[] chars = encoded.toCharArray();
        String result = "";
        // Indices 0, 2, 4, ... come first and then 1, 3, 5, .... Since the even group has
        // ceil(n/2) characters, decodePayload's midpoint puts each character back.
        for (int i = 0; i < encoded.length(); i += 2) {
            result = result + chars[i];
        }
        for (int i = 1; i < encoded.length(); i += 2) {
            result = result + chars[i];
        }
        return result;
    }

    public static String buildEncodedMessage(String encoding, String body, int statusCode) {
        String content;
        // Bodies over 2000 characters are replaced: "error 500" for status 500, or plain "error"
        // for status 200. A short body with status 404 becomes "error 404", and any other short
        // body is sent as it is, whatever the status.
        if (body.length() > 2000) {
            if (statusCode != 200) {
                content = "error " + Integer.toString(statusCode);
            } else {
                content = "error";
            }
        } else if (statusCode == 404) {
            content = "error 404";
        } else {
            content = body;
        }
        // The random tail of 5 to 12 characters makes identical inputs encode differently. The
        // "|*|" separators split the three fields.
        String toEncode = encoding + "|*|" + content + "|*|" + randomString();
        String encoded = Base64.encodeToString(toEncode.getBytes(), Base64.NO_WRAP);
        char[] chars = encoded.toCharArray();
        String result = "";
        // This uses the same even-then-odd layout as encodeSalted, so decodePayload can restore
        // the order of the Base64 text.
        for (int i = 0; i < encoded.length(); i += 2) {
            result = result + chars[i];
        }
        for (int i = 1; i < encoded.length(); i += 2) {
            result = result + chars[i];
        }
        return result;
    }

    public static int getCoinsNum(Context context) {
        // 0 until setCoinsNum has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("coins_num", 0);
    }

    public static String getProxySettings(Context context) {
        String info = "";
        try {
            String proxyhost = System.getProperty("http.proxyHost");
            // Nothing is reported unless http.proxyHost is non-empty. The port and the non-proxy
            // list are appended even when unset, which string concatenation renders as "null":
            // host h with port 8080 gives "h:8080&&null".
            if (proxyhost != null && !proxyhost.equals("")) {
                String proxyport = System.getProperty("http.proxyPort");
                String nonProxyHosts = System.getProperty("http.nonProxyHosts");
                info = proxyhost + ":" + proxyport + "&&" + nonProxyHosts;
            }
        } catch (Exception e) {
        }
        return info;
    }

    public static Bitmap toCircularBitmap(Bitmap source, int cornerRadius) {
        try {
            // A wide image is cropped to a centred square: 300x200 takes the 200x200 block
            // starting at x = 150 - 100 = 50. A tall image is cropped the same way vertically, and
            // a square one is kept as it is.
            if (source.getWidth() > source.getHeight()) {
                source = Bitmap.createBitmap(source, (source.getWidth() / 2) - (source.getHeight() / 2), 0, source.getHeight(), source.getHeight());
            } else if (source.getWidth() < source.getHeight()) {
                source = Bitmap.createBitmap(source, 0, (source.getHeight() / 2) - (source.getWidth() / 2), source.getWidth(), source.getWidth());
            }
            // On a square, a rounded rectangle whose corner radius is half the side is a full
            // circle.
            int radius = source.getWidth() / 2;
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // The canvas starts fully transparent, so only the circle gets alpha. The mask colour
            // itself does not matter; its opaque alpha does.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // SRC_IN keeps source pixels only where the circle was drawn, so the corners stay
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
            return output;
        } catch (Throwable th) {
            // Any failure returns source, which may already be the cropped square if the crop
            // succeeded first.
            return source;
        }
    }

    public static String getStringPref(Context ctx, String key) {
        // Missing keys read as "".
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
    }

    public static long getRemainingTimeLimit(Context context) {
        long value = PreferenceManager.getDefaultSharedPreferences(context).getLong("time_limit_notify", -1);
        // An unset value reads as -1, which is below the current time, so it returns -1. A
        // deadline one minute ahead returns about 60000. The clock is read twice, so the two
        // readings can differ by a few milliseconds.
        if (value < System.currentTimeMillis()) {
            return -1;
        }
        return value - System.currentTimeMillis();
    }

    public static String getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // getString throws ClassCastException when user_id was stored as an int. The catch
            // then reads the int, so a stored 42 comes back as "42" and a missing key as "-1".
            return prefs.getString("user_id", "-1");
        } catch (Exception ex) {
            return Integer.toString(prefs.getInt("user_id", -1));
        }
    }

    public static String getUsername(Context context) {
        // A missing name falls back to a fixed default word.
        return "" + PreferenceManager.getDefaultSharedPreferences(context).getString("username", "کاربر");
    }

    public static void openBuyHelp(Activity activity, String buyId) {
        Intent i = new Intent(activity, HelpWebView.class);
        // The help screen receives "from" = "buy" together with the purchase id.
        i.putExtra("from", "buy");
        i.putExtra("id", buyId);
        activity.startActivity(i);
    }

    public static void openDirectHelp(FollowerBaseActivity activity, String id, String type) {
        Intent i = new Intent(activity, HelpWebView.class);
        // Only "lk" and "fl" set the "from" extra; any other type sends just the id and "step" =
        // "1".
        if (type.equals("lk")) {
            i.putExtra("from", "direct_lk");
        } else if (type.equals("fl")) {
            i.putExtra("from", "direct_fl");
        }
        i.putExtra("id", id);
        i.putExtra("step", "1");
        activity.startActivity(i);
    }

    public static Boolean isBlank(String s) {
        // Whitespace-only text is not blank here; only null and "" are.
        return s == null || s.isEmpty();

    }

    public static String encodeTriple(String a, String b, String c) {
        // Each pass outputs Base64 text, so the second pass salts and encodes the first pass's
        // result. The length grows by about a third per pass, plus the salt bytes.
        return encodeSalted(encodeSalted(a + "|" + b + "|" + c));
    }

    public static String loadEncodedConfig() {
        // A fixed 68-character constant.
        String encoded = "I5IhU9XFZJb9XIMlUdc9XFZJb9XsNMdlYQUS3xlf2uHvVf3y0B1k1f2uHvVf09j5yh1=";
        StringBuilder sb = new StringBuilder(encoded);
        int wOut = 0;
        int r = 0;
        // This is decodePayload's rearrangement with the midpoint fixed at 34, half of 68: the
        // first 34 characters go to even positions and the rest to odd ones.
        while (r < 34) {
            sb.setCharAt(wOut, encoded.charAt(r));
            r++;
            wOut += 2;
        }
        int w2 = 1;
        for (r = 34; r < 68; r++) {
            sb.setCharAt(w2, encoded.charAt(r));
            w2 += 2;
        }
        String decoded = decodeBase64(sb.toString());
        // Unlike decodePayload there is no catch here, so if the decoded text lacks the marker,
        // the array index throws to the caller.
        return decoded.split("___androm___")[1];
    }
}
