/*
 * Builds one of several fixed-layout dialogs chosen by the kind string, fills in title and
 * content, wires the two buttons and, for the editor and date-time kinds, collects a result. The
 * constructors only store their arguments; all views are created in onCreate. When OK is clicked,
 * readEditData fills editData before okListener runs, so the listener reads the result from the
 * dialog. A null listener makes its button simply dismiss. Every kind except the progress one is
 * made non-cancelable, so only the buttons close it.
 */
package org.selrivo.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.star.livecloud.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The app's own dialogs, picked by kind:
 * "dlgProgress" (spinner with an optional state text),
 * "dlgAlert" (message + OK), "dlgConfirm" (message + Cancel/OK),
 * "dlgProtocol" (scrolling agreement text + Disagree/Agree),
 * "dlgEditView" (title + text editor prefilled with content),
 * "dlgDateTime" (date and time pickers preset to content, "yyyy-MM-dd HH:mm").
 * The buttons are R.id.btn_confirm_ok / R.id.btn_confirm_no and their clicks go to the listeners
 * passed in (the callers switch on v.getId()). Before OK reaches its listener, editData holds the
 * edited text ("dlgEditView") or the chosen date-time ("dlgDateTime").
 */
public class MyBaseDialog extends Dialog {

    /**
     * Both initDateTime (to parse the preset) and readEditData (to format the result) use this
     * pattern, so a returned string can be passed straight back in as a new dialog's content.
     */
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";

    /** The editor's text or the picked date-time, set when OK is clicked. */
    public String editData = "";

    /**
     * onCreate compares this by exact string; any value that matches no named kind falls through
     * to the confirm layout with both buttons.
     */
    private String kind;
    private String title = "";
    /**
     * With the four-argument constructor this holds the progress state text instead of a message.
     */
    private String content = "";
    /**
     * When null, the matching button just dismisses the dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener noListener;

    /**
     * Null unless kind is "dlgEditView"; readEditData relies on this null check to recognise the
     * editor kind.
     */
    private EditText etEdit;
    /**
     * Both pickers are set only for "dlgDateTime"; readEditData reads a date only when both are
     * non-null.
     */
    private DatePicker dpDate;
    private TimePicker tpTime;

    /**
     * "dlgProgress": progState is shown under the spinner (nothing when empty).
     */
    public MyBaseDialog(Context context, int theme, String kind, String progState) {
        super(context, theme);
        this.kind = kind;
        this.content = progState;
    }

    public MyBaseDialog(Context context, int theme, String kind, String title, String content,
                        View.OnClickListener okListener, View.OnClickListener noListener) {
        super(context, theme);
        this.kind = kind;
        this.title = title;
        this.content = content;
        this.okListener = okListener;
        this.noListener = noListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if ("dlgProgress".equals(kind)) {
            setContentView(R.layout.dlg_base_progress);
            setTextOrHide((TextView) findViewById(R.id.tv_dlg_progress_state), content);
            // Back may close it; a tap beside it may not.
            setCanceledOnTouchOutside(false);
            // Returning here skips the button wiring and setCancelable(false) below, so the
            // progress dialog has no buttons and Back can still close it.
            return;
        }

        if ("dlgProtocol".equals(kind)) {
            setContentView(R.layout.dlg_base_protocol);
        } else if ("dlgEditView".equals(kind)) {
            setContentView(R.layout.dlg_base_editview);
            etEdit = (EditText) findViewById(R.id.et_dlg_edit);
            etEdit.setText(content == null ? "" : content);
            // Places the cursor after the prefilled text.
            etEdit.setSelection(etEdit.getText().length());
        } else if ("dlgDateTime".equals(kind)) {
            setContentView(R.layout.dlg_base_datetime);
            initDateTime();
        } else {
            // "dlgAlert" and "dlgConfirm"
            setContentView(R.layout.dlg_base_confirm);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_dlg_title);
        // A layout without a title view returns null here and is left untitled.
        if (tvTitle != null) {
            if ("dlgProtocol".equals(kind) && (title == null || title.equals(""))) {
                tvTitle.setText(R.string.dlg_base_protocol_title);
            } else if ("dlgDateTime".equals(kind) && (title == null || title.equals(""))) {
                tvTitle.setText(R.string.dlg_base_datetime_title);
            } else {
                // Alert, confirm and edit dialogs with an empty title hide the title view rather
                // than show a default text.
                setTextOrHide(tvTitle, title);
            }
        }
        TextView tvContent = (TextView) findViewById(R.id.tv_dlg_content);
        if (tvContent != null) {
            tvContent.setText(content == null ? "" : content);
        }

        View btnOk = findViewById(R.id.btn_confirm_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs before okListener so that a listener reading editData sees the value
                // from this click; kinds with neither editor nor pickers leave editData at its
                // previous value.
                readEditData();
                if (okListener != null) okListener.onClick(v);
                else dismiss();
            }
        });

        View btnNo = findViewById(R.id.btn_confirm_no);
        if ("dlgAlert".equals(kind)) {
            // An alert has OK only.
            btnNo.setVisibility(View.GONE);
            // The divider between the two buttons is hidden as well.
            findViewById(R.id.v_dlg_btn_divider).setVisibility(View.GONE);
        } else {
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noListener != null) noListener.onClick(v);
                    else dismiss();
                }
            });
        }

        // The callers keep the dialog until one of its buttons is clicked (e.g. LiveRadioActivity
        // shows no new one while dlg is set), so only the buttons close it.
        setCancelable(false);
    }

    private void setTextOrHide(TextView tv, String text) {
        // Null and "" both count as empty.
        if (text == null || text.equals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Presets the pickers to content ("yyyy-MM-dd HH:mm"); text that is not such a date-time
     * presets them to now.
     */
    private void initDateTime() {
        dpDate = (DatePicker) findViewById(R.id.dp_dlg_date);
        tpTime = (TimePicker) findViewById(R.id.tp_dlg_time);
        tpTime.setIs24HourView(true);

        Calendar cal = Calendar.getInstance();
        try {
            // trim on null content throws, and any text not in the pattern fails to parse; both
            // end in the empty catch and leave cal at the current time. Parsing stops at the end
            // of the pattern, so trailing seconds in the text are ignored.
            Date d = new SimpleDateFormat(DATETIME_FORMAT).parse(content.trim());
            if (d != null) cal.setTime(d);
        } catch (Exception e) {
        }
        // Calendar.MONTH is zero-based, which is the month form DatePicker.updateDate expects.
        dpDate.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        tpTime.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        tpTime.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    private void readEditData() {
        if (etEdit != null) {
            editData = etEdit.getText().toString();
        } else if (dpDate != null && tpTime != null) {
            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance carries the current milliseconds, but seconds are forced to 0
            // and the format shows neither seconds nor millis, so the output is exactly the picked
            // minute. DatePicker.getMonth is zero-based like Calendar, so it is passed through
            // unchanged.
            cal.set(dpDate.getYear(), dpDate.getMonth(), dpDate.getDayOfMonth(),
                    tpTime.getCurrentHour(), tpTime.getCurrentMinute(), 0);
            editData = new SimpleDateFormat(DATETIME_FORMAT).format(cal.getTime());
        }
    }
}
