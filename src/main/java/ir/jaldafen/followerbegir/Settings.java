/*
 * Runs the settings screen, where the user switches two stored on/off preferences and changes
 * their phone number or email through a two-step server confirmation. onCreate sets up the
 * checkboxes, their labels and both edit buttons, then calls loadProfile to fill the fields from
 * an account request. Each edit button sends an edit request, and the response decides the next
 * step: "sent" moves that field into code-entry mode through showCodeInput, and "updated" moves it
 * back to edit mode through showEditMode. The telCodeSent and emailCodeSent flags are changed only
 * by those two methods, and they decide whether the next button press also sends the typed
 * confirmation code.
 */
package ir.jaldafen.followerbegir;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;

public class Settings extends FollowerBaseActivity {

    // true while a confirmation code has been sent and is awaited
    private boolean telCodeSent = false;
    /**
     * Email counterpart of telCodeSent; read through isEmailCodeSent by the email button handler.
     */
    private boolean emailCodeSent = false;
    /**
     * Mirrors the "show_img" preference; the label click listener and the change listener set up
     * in onCreate both use this field.
     */
    CheckBox imagesCheck;
    private CheckBox dailyNotiCheck;

    /**
     * Puts the named field back into editable state: the address input can take focus again, the
     * code input is hidden and cleared, and the button gets its edit label. Any type other than
     * "tel" or "email" does nothing.
     */
    public void showEditMode(String type){
        if(type.equals("tel")){
            ((EditText)findViewById(ViewIds.tel_input)).setFocusable(true);
            ((EditText)findViewById(ViewIds.tel_input)).setFocusableInTouchMode(true);
            ((EditText)findViewById(ViewIds.tel_input)).setClickable(true);
            ((EditText)findViewById(ViewIds.tel_code_input)).setVisibility(View.GONE);
            ((EditText)findViewById(ViewIds.tel_code_input)).setText("");
            ((Button)findViewById(ViewIds.tel_button)).setText("ویرایش");
            // Clearing the flag means the next press sends only the address, with an empty code.
            telCodeSent = false;
        } else if(type.equals("email")){
            ((EditText)findViewById(ViewIds.email_input)).setFocusable(true);
            ((EditText)findViewById(ViewIds.email_input)).setFocusableInTouchMode(true);
            ((EditText)findViewById(ViewIds.email_input)).setClickable(true);
            ((EditText)findViewById(ViewIds.email_code_input)).setVisibility(View.GONE);
            ((EditText)findViewById(ViewIds.email_code_input)).setText("");
            ((Button)findViewById(ViewIds.email_button)).setText("ویرایش");
            emailCodeSent = false;
        }
    }

    /**
     * Shows the progress overlay and starts an account request. The callback hides the overlay and
     * copies "tel" and "email" from responseFields into the inputs when those keys are present. A
     * missing key leaves that field as it was, and a "msg" key is shown in a popup.
     */
    public void loadProfile() {

        ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.VISIBLE);
        final ApiRequest request = ApiRequests.newAccountRequest(getBaseContext());
        request.setCallback(new Callable() {
            @Override
            public Object call() throws Exception {
                ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.GONE);
                // The value is cast to CharSequence, so the response is expected to hold string
                // values here.
                if(request.responseFields.containsKey("tel")) {
                    ((EditText)findViewById(ViewIds.tel_input)).setText((CharSequence) request.responseFields.get("tel"));
                    ((Button)findViewById(ViewIds.tel_button)).setText("ویرایش");
                }
                if(request.responseFields.containsKey("email")) {
                    ((EditText)findViewById(ViewIds.email_input)).setText((CharSequence) request.responseFields.get("email"));
                }
                if(request.responseFields.containsKey("msg")) {
                    // The dismiss callback returns null and does nothing else, so closing the
                    // popup has no further effect.
                    AppHelper.showPopupDismissable(getBaseContext(), activityRef, "", (String) request.responseFields.get("msg"), null, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return null;
                        }
                    }, Boolean.TRUE);
                }
                return null;
            }
        });
        // The callback is attached before start, so it is already in place when the response is
        // handled.
        request.start();

    }

    /**
     * Switches a field into confirmation mode. The address input stops taking focus so the code is
     * entered against the address that was sent, the code input appears, the flag is set, and the
     * button is relabelled for submitting the code.
     */
    public void showCodeInput(String type){
        if(type.equals("tel")){
            ((EditText)findViewById(ViewIds.tel_input)).setFocusable(false);
            ((EditText)findViewById(ViewIds.tel_input)).setClickable(false);
            ((EditText)findViewById(ViewIds.tel_code_input)).setVisibility(View.VISIBLE);
            // With the flag set, the next press of the phone button reads tel_code_input and sends
            // its text with the number.
            telCodeSent = true;
            ((Button)findViewById(ViewIds.tel_button)).setText("ثبت کد");
        } else if(type.equals("email")){
            ((EditText)findViewById(ViewIds.email_input)).setFocusable(false);
            ((EditText)findViewById(ViewIds.email_input)).setClickable(false);
            ((EditText)findViewById(ViewIds.email_code_input)).setVisibility(View.VISIBLE);
            emailCodeSent = true;
            ((Button)findViewById(ViewIds.email_button)).setText("ثبت کد");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.settings);
        initMainScreen();

        // Keeps the soft keyboard hidden when the screen opens, even though it holds text inputs.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        imagesCheck = (CheckBox) findViewById(ViewIds.images_check);
        dailyNotiCheck = (CheckBox) findViewById(ViewIds.daily_noti_check);
        // Both preferences are stored as strings, "yes" or "no", and written by the change
        // listeners below.
        String iShow = AppHelper.getStringPref(getBaseContext(), "show_img");
        String showDaily = AppHelper.getStringPref(getBaseContext(), "show_daliy_noti");

        // A blank preference counts as enabled, so a fresh install shows the box checked; any
        // stored value other than "yes" leaves it unchecked. This runs before the change listener
        // is attached, so no toast appears and nothing is written at startup.
        if(AppHelper.isBlank(iShow) || iShow.equals("yes")){
            imagesCheck.setChecked(true);
        }

        if(AppHelper.isBlank(showDaily) || showDaily.equals("yes")){
            dailyNotiCheck.setChecked(true);
        }

        ((TextView)findViewById(ViewIds.tel_hint_text)).setText("لطفا شماره موبایل خود را وارد کنید. در صورتی که بخواهید با دیوایس دیگری در برنامه وارد شوید ممکن است کد فعال سازی برای شما ارسال شود.");
        TextView imagesLabel = (TextView)findViewById(ViewIds.images_label);
        TextView dailyNotiLabel = (TextView)findViewById(ViewIds.daily_noti_label);

        // Tapping the label flips the checkbox, and that fires the change listener below, so the
        // new state is saved the same way as a direct tap.
        imagesLabel.setOnClickListener(new android.view.View.OnClickListener(){
            public void onClick(View v) {
                if(imagesCheck.isChecked()) imagesCheck.setChecked(false);
                else imagesCheck.setChecked(true);
            }
        });

        dailyNotiLabel.setOnClickListener(new android.view.View.OnClickListener(){
            public void onClick(View v) {
                if(dailyNotiCheck.isChecked()) dailyNotiCheck.setChecked(false);
                else dailyNotiCheck.setChecked(true);
            }
        });

        // Each change shows a toast for the new state and stores "yes" or "no" under "show_img".
        imagesCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton c, boolean checked) {
                String stat = "no";
                String text = "نمایش عکس\u200cها غیرفعال شد";
                if(checked){
                    stat = "yes";
                    text = "نمایش عکس\u200cها فعال شد";
                }
                AppHelper.showLongToast(text, getBaseContext());
                AppHelper.putStringPref(getBaseContext(), "show_img", stat);
            }
        });

        // Same pattern as the image preference, stored under "show_daliy_noti".
        dailyNotiCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton c, boolean checked) {
                String stat = "no";
                String text = "نوتیفیکیشن روزانه غیرفعال شد";
                if(checked){
                    stat = "yes";
                    text = "نوتیفیکیشن روزانه فعال شد";
                }
                AppHelper.showLongToast(text, getBaseContext());
                AppHelper.putStringPref(getBaseContext(), "show_daliy_noti", stat);
            }
        });

        ((Button)findViewById(ViewIds.email_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The email is read fresh on every press, so edits made before the code was sent
                // are picked up.
                String email = ((EditText)findViewById(ViewIds.email_input)).getText().toString();
                String code = "";
                // Outside code mode the code stays "", so the first request carries only the
                // address.
                if(isEmailCodeSent()){
                    code = ((EditText)findViewById(ViewIds.email_code_input)).getText().toString();
                }

                // The email is checked first. A blank code blocks the request only while a code is
                // awaited; in edit mode an empty code is expected.
                if(AppHelper.isBlank(email)){
                    AppHelper.showLongToast("لطفا ایمیل را وارد کنید", getBaseContext());
                } else if(isEmailCodeSent() && AppHelper.isBlank(code)){
                    AppHelper.showLongToast("لطفا کد تایید را وارد کنید", getBaseContext());
                } else {
                    ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.VISIBLE);
                    // Both buttons build the same request: action "edit", the field name, the
                    // typed value and the code.
                    final ApiRequest request = ApiRequests.newAccountEditRequest(getBaseContext(), "edit", "email", email, code);
                    request.setCallback(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.GONE);
                            if(request.responseFields.containsKey("msg")) {
                                AppHelper.showPopupDismissable(getBaseContext(), activityRef, "", (String) request.responseFields.get("msg"), null, new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        return null;
                                    }
                                }, Boolean.TRUE);
                            }
                            // The "sent" and "updated" flags are checked one after the other. If a
                            // response carries both as "1", showCodeInput runs first and
                            // showEditMode then undoes it, so the field ends up in edit mode.
                            if(request.responseFields.containsKey("sent") && ((String) request.responseFields.get("sent")).equals("1")) {
                                showCodeInput("email");
                            }
                            // A confirmed update returns the field to edit mode and clears the
                            // code, so the next press starts a new confirmation.
                            if(request.responseFields.containsKey("updated") && ((String) request.responseFields.get("updated")).equals("1")) {
                                showEditMode("email");
                            }
                            return null;
                        }
                    });
                    request.start();
                }
            }
        });

        ((Button)findViewById(ViewIds.tel_button)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The phone handler mirrors the email handler, using the tel views and telCodeSent.
            String tel = ((EditText)findViewById(ViewIds.tel_input)).getText().toString();
            String code = "";
            // The code input is read only while telCodeSent is true; otherwise "" is sent.
            if(isTelCodeSent()){
                code = ((EditText)findViewById(ViewIds.tel_code_input)).getText().toString();
            }

            if(AppHelper.isBlank(tel)){
                AppHelper.showLongToast("لطفا شماره موبایل را وارد کنید", getBaseContext());
            } else if(isTelCodeSent() && AppHelper.isBlank(code)){
                AppHelper.showLongToast("لطفا کد تایید را وارد کنید", getBaseContext());
            } else {
                ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.VISIBLE);
                // The field name "tel" selects the phone number on the server side of the same
                // edit request.
                final ApiRequest request = ApiRequests.newAccountEditRequest(getBaseContext(), "edit", "tel", tel, code);
                request.setCallback(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        ((LinearLayout)findViewById(ViewIds.progress_layout)).setVisibility(View.GONE);
                        if(request.responseFields.containsKey("msg")) {
                            AppHelper.showPopupDismissable(getBaseContext(), activityRef, "", (String) request.responseFields.get("msg"), null, new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    return null;
                                }
                            }, Boolean.TRUE);
                        }
                        if(request.responseFields.containsKey("sent") && ((String) request.responseFields.get("sent")).equals("1")) {
                            showCodeInput("tel");
                        }
                        // The order matches the email handler: if both flags are "1", the field
                        // ends up in edit mode.
                        if(request.responseFields.containsKey("updated") && ((String) request.responseFields.get("updated")).equals("1")) {
                            showEditMode("tel");
                        }
                        return null;
                    }
                });
                request.start();
            }

        }
    });

        ((TextView)findViewById(ViewIds.username_text)).setText(AppHelper.getUsername(getBaseContext()));
        ((LinearLayout)findViewById(ViewIds.extra_panel)).setVisibility(android.view.View.GONE);
        // Applies the activity's typeface to the listed views, which include the inputs and the
        // buttons.
        applyTypeface(
                new int[]{
                        ViewIds.settings_header,
                        ViewIds.settings_subheader,
                        ViewIds.page_title,
                        ViewIds.tel_code_input,
                        ViewIds.email_code_input,
                        ViewIds.images_label,
                        ViewIds.daily_noti_label,
                        ViewIds.username_text,
                        ViewIds.username_label,
                        ViewIds.tel_hint_text,
                        ViewIds.tel_button,
                        ViewIds.tel_input,
                        ViewIds.email_input,
                        ViewIds.email_button
                });

        // disableView, inherited from the base activity, is applied to the settings tab entry.
        disableView(ViewIds.settings_tab);

        // The profile loads last, after every listener is attached, so the filled-in values go
        // straight into the live inputs.
        loadProfile();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is handled by the base class's handleBackKey with the "backEnable"
        // argument, and its result is returned.
        return super.handleBackKey(keyCode, event, "backEnable");
    }


    /**
     * The button handlers read the code-sent flags through these private accessors.
     */
    private boolean isTelCodeSent() {
        return telCodeSent;
    }
    private boolean isEmailCodeSent() {
        return emailCodeSent;
    }
}
