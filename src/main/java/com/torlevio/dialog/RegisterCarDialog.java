/*
 * Builds a dialog for registering a car, with a car number, a name, a price and an expiry date
 * chosen through a date picker. The dialog and all its views are static fields, shared by the
 * click handlers and by dateSetListener, which writes the chosen date into expireDateView. Insert
 * copies the current field texts into a RegisterCar, passes it to a
 * RegisterCarFragment.OnCarAddListener and then dismisses the dialog. Two radio buttons are kept
 * exclusive by their own handlers, and each one shows or hides historyLayout.
 */
package com.torlevio.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlevio.R;
import com.torlevio.billing.list.RegisterCarFragment;
import com.torlevio.helper.AppUtils;
import com.torlevio.pojo.RegisterCar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RegisterCarDialog {
    private static Dialog dialog ;
    private static Button insertButton ;
    private static Button cancelButton ;
    private static RadioButton register1Radio ;
    private static RadioButton register2Radio ;
    private static LinearLayout historyLayout ;
    private static EditText carNoEdit ;
    private static EditText nameEdit ;
    private static EditText priceEdit ;
    private static TextView expireDateView ;

    public static void showRegisterCarDialog(Context context, RegisterCarFragment.OnCarAddListener listener) {
        // Any earlier dialog is dismissed first; a failure is logged and the field is then
        // overwritten by the new dialog.
        if ( dialog != null ) {
            try {
                dialog.dismiss();
                dialog = null ;
            } catch ( Exception e ) {
                AppUtils.logException(e);
            }
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_insert_registercar);
        // Resizes the window for the soft keyboard so the lower fields and buttons can still be
        // reached.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        insertButton = dialog.findViewById(R.id.btnInsert);
        cancelButton = dialog.findViewById(R.id.btnCancel);
        register1Radio = dialog.findViewById(R.id.rbRegister1);
        register2Radio = dialog.findViewById(R.id.rbRegister2);
        historyLayout = dialog.findViewById(R.id.llHistory);

        carNoEdit = dialog.findViewById(R.id.edCarNo);
        nameEdit = dialog.findViewById(R.id.edName);
        priceEdit = dialog.findViewById(R.id.edPrice);
        expireDateView = dialog.findViewById(R.id.tvExpireDate);

        // Clicking the expiry text opens a picker, and its result arrives in dateSetListener
        // below.
        expireDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date today = new Date();
                Calendar cal = new GregorianCalendar();
                cal.setTime(today);

                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
                // adjustment is needed.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The date picker opens on today's date.
                DatePickerDialog datePicker = new DatePickerDialog(context, dateSetListener, year, month, day);
                datePicker.show();
            }
        });

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterCar registerCar = new RegisterCar();
                // No field is validated; empty strings, and whatever text expireDateView holds if
                // no date was picked, are passed on unchanged.
                registerCar.setCarNo(carNoEdit.getText().toString());
                registerCar.setName(nameEdit.getText().toString());
                registerCar.setPrice(priceEdit.getText().toString());
                registerCar.setExpireDate(expireDateView.getText().toString()) ;

                // The listener runs before the dialog is dismissed. If the listener throws,
                // dismissDialog is skipped and the dialog stays open.
                listener.onCarAdd(registerCar);

                dismissDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        register1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio clears the other one itself. Only a user click updates historyLayout;
                // calling setChecked from code does not.
                register2Radio.setChecked(false);
                historyLayout.setVisibility(View.GONE);
            }
        });

        register2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register1Radio.setChecked(false);
                historyLayout.setVisibility(View.VISIBLE);
            }
        });

        try {
            dialog.show();
        } catch ( Exception e ) {
            AppUtils.logException(e);
        }
    }


    /**
     * Clears the static dialog reference so the next showRegisterCarDialog starts clean. The
     * static view fields keep pointing at the old views.
     */
    public static void dismissDialog() {
        if ( dialog != null ) {
            try {
                dialog.dismiss();
                dialog = null ;
            } catch ( Exception e ) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Static, so it writes into expireDateView of whichever dialog was built last.
     */
    private static DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The old Date(int, int, int) constructor takes years since 1900 and a zero-based
            // month, which matches the picker. For example, year Y, month 2 and day 5 become
            // Date(Y - 1900, 2, 5), and the formatted month is printed as 03.
            Date date = new Date((year - 1900), (month), dayOfMonth) ;

            // The registration expires at the end of the selected day
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The Date itself is midnight local time, but only its day is formatted; the fixed
            // time text is appended after it.
            String selectDate = sdf.format(date) + " 23:59:59";

            expireDateView.setText(selectDate);
        }
    };
}
