/*
 * Builds a dialog for entering a discount, with a name, a value and a type picked from a spinner,
 * and hands the result to a DiscountActivity.OnDiscountSelectListener as a Discount object.
 * showDialog creates the window and then calls bindButtons, which must run after setContentView
 * because findViewById searches the inflated layout. The add button checks that all fields are
 * filled before it builds the Discount. On success the dialog is not closed here.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torlevio.R;
import com.torlevio.activity.DiscountActivity;
import com.torlevio.helper.AppUtils;
import com.torlevio.pojo.Discount;

/**
 * Holds at most one dialog in a static field; showDialog dismisses any earlier one first.
 */
public class DiscountDialog {
    private static Dialog dialog ;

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

    public static void showDialog(Context context,DiscountActivity.OnDiscountSelectListener listener) {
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
        dialog.setContentView(R.layout.dialog_discount);
        // Shrinks the window to make room for the soft keyboard, unlike the pan mode used in
        // AutoDetectionDialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bindButtons(listener);

        try {
            dialog.show();
        } catch ( Exception e ) {
            AppUtils.logException(e);
        }
    }


    private static void bindButtons(DiscountActivity.OnDiscountSelectListener listener) {
        Button btnAdd = dialog.findViewById(R.id.btnAddDiscount);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        EditText etDiscountValue = dialog.findViewById(R.id.etDiscountValue);
        EditText etDiscountName = dialog.findViewById(R.id.etDiscountName);
        Spinner discountSpinner = dialog.findViewById(R.id.spDiscount);

        // Index 0 is the placeholder that the add handler rejects by its text. Positions 1 to 4
        // become type codes 0 to 3.
        String[] discountType = {"할인 선택","퍼센트(%)","금액 할인","고정 금액","시간 할인"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item, discountType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        discountSpinner.setAdapter(adapter);

        btnAdd.setOnClickListener(v -> {
            String discountName = etDiscountName.getText().toString();
            String discountValue = etDiscountValue.getText().toString();
            String discountTypeValue = discountSpinner.getSelectedItem().toString();

            // Only exact empty strings are rejected, so a name or value made only of spaces passes
            // this check.
            if(discountName.equals("") || discountValue.equals("") || discountTypeValue.equals("할인 선택")){
                Toast.makeText(dialog.getContext(), "할인 정보를 모두 작성해주세요.", Toast.LENGTH_LONG).show();
            } else {
                Discount discount = new Discount();
                discount.setDiscountName(discountName);
                // The value is stored as the raw text from the field; it is not parsed or checked
                // as a number here.
                discount.setDiscountValue(discountValue);
                // The first spinner entry is the placeholder, so types start at index 1
                discount.setDiscountType(String.valueOf(discountSpinner.getSelectedItemPosition() - 1));

                // The listener receives the Discount while the dialog stays open. For example,
                // choosing the third spinner entry (position 2) stores type "1".
                listener.onDiscountSelected(discount);
            }


        });

        btnCancel.setOnClickListener(v -> {
            // Dismisses without clearing the static field, so the next showDialog dismisses this
            // instance again.
            dialog.dismiss();
        });
    }

}
