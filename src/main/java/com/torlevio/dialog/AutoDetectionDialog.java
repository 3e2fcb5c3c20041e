/*
 * Shows a car number in an editable field with three buttons that report to a
 * PreviewActivity.PlateDialogListener: incoming, outgoing and close. The number passed to the
 * constructor only seeds the field. Each button reads the field's text when it is clicked, so the
 * listener receives the user's edits. None of the handlers calls dismiss on the dialog itself.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torlevio.R;
import com.torlevio.activity.PreviewActivity;

public class AutoDetectionDialog extends Dialog {
    Button incomingCarButton ;
    Button outgoingCarButton ;
    PreviewActivity.PlateDialogListener listener ;
    ImageButton closeButton ;
    EditText carNoEdit ;
    String carNo ;

    public AutoDetectionDialog(Context context, PreviewActivity.PlateDialogListener listener, String carNumber) {
        super(context);
        this.listener = listener ;
        this.carNo = carNumber ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auto_detection);

        incomingCarButton = findViewById(R.id.btnInComingCar) ;
        outgoingCarButton = findViewById(R.id.btnOutGoingCar) ;
        closeButton = findViewById(R.id.btnClose) ;
        carNoEdit = findViewById(R.id.etCarNo) ;

        // Views exist only after setContentView, so the seeded number is applied here rather than
        // in the constructor.
        carNoEdit.setText(carNo);

        // Pans the window when the soft keyboard opens so the focused field stays visible, instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        incomingCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEnterIn(carNoEdit.getText().toString());
            }
        });

        outgoingCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEnterOut(carNoEdit.getText().toString());
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

    }
}
