/*
 * Shows a dialog for entering a car number by typing or by speech, set up for vehicle entry when
 * carType is "IN" and for exit otherwise. Each change to the text field is passed, with the list
 * adapter, to the listener's onSearchResult, and the search button hands the typed number and
 * carType to onPlateSelected. A speech recognizer created in onCreate fills the text field through
 * recognitionListener, which also toggles micLayout and speakLayout and re-enables the mic button.
 * The view fields are assigned only in onCreate, so onBackPressed and the recognition callbacks
 * depend on it having run.
 */
package com.torlevio.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.view.adpater.SearchRegisterCarAdapter;

import java.util.ArrayList;

public class SearchCarDialog extends Dialog {

    /**
     * Used for toasts, colors, permission checks and starting activities; the mic handler casts it
     * to PreviewActivity to request permission, so the dialog must be created with that activity
     * as its context.
     */
    Context context = null;
    EditText carNoEdit;
    Button searchButton;
    ImageButton micButton;
    ImageButton closeButton;
    RecyclerView recyclerView;
    RelativeLayout micLayout;
    RelativeLayout speakLayout;
    TextView titleView;
    PreviewActivity.ManualSearchListener listener = null;

    private String carType;

    /**
     * Last text passed to onSearchResult, which onTextChanged compares against to skip repeat
     * searches for unchanged text.
     */
    String lastText = "";

    public SearchCarDialog(@NonNull Context context, PreviewActivity.ManualSearchListener listener, String carType) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.carType = carType;
    }

    /**
     * Back first hides the listening overlay if it is visible, and dismisses the dialog only once
     * the overlay is GONE; with the overlay INVISIBLE nothing happens, and super is never called.
     */
    @Override
    public void onBackPressed() {
        if (micLayout.getVisibility() == View.VISIBLE) {
            micLayout.setVisibility(View.GONE);
        }
        else if (micLayout.getVisibility() == View.GONE) {
            dismiss();
        }
    }

    /**
     * Drives the overlay while speech is captured: speakLayout shows from the start of speech to
     * its end, and both the error path and the result path hide micLayout and re-enable micButton,
     * which the mic click disabled when listening began.
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {
            speakLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            speakLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError(int error) {
            micLayout.setVisibility(View.GONE);

            String message;
            // Only the permission and speech-timeout codes get their own message; every other
            // error code falls through to the generic one.
            switch (error) {
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = "음성인식 권한이 없습니다. 권한을 설정해주세요.";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    message = "말하는 시간이 초과되었습니다.";
                    break;
                default:
                    message = "음성인식 중 오류가 발생했습니다.";
                    break;
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            micButton.setEnabled(true);
        }

        @Override
        public void onResults(Bundle results) {
            micLayout.setVisibility(View.GONE);
            // Only the first, highest-ranked candidate is used below.
            ArrayList<String> matches =
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String[] item = new String[matches.size()];

            matches.toArray(item);

            // Spaces are stripped before the length check; for example "12 4 3456" becomes
            // "1243456", seven characters, so index 2 is the letter slot and '4' becomes '사',
            // giving "12사3456". An eight-character result such as "12356789" is checked at index 3
            // instead, giving "123오6789"; any other length is left unchanged.
            String carNo = item[0].replaceAll(" ","");
            StringBuilder carNoText = new StringBuilder(carNo);
            // 숫자로 잘못 인식된 차량번호의 한글 글자(4→사, 5→오, 9→구)를 바로잡습니다.
            if (carNoText.length() == 7) {
                if (carNoText.charAt(2) == '4') {
                    carNoText.setCharAt(2,'사');
                }
                else {
                    if (carNoText.charAt(2) == '5') {
                        carNoText.setCharAt(2,'오');
                    }
                    else if (carNo.charAt(2) == '9') {
                        carNoText.setCharAt(2,'구');
                    }
                }
            }
            else if (carNoText.length() == 8) {
                if (carNoText.charAt(3) == '4') {
                    carNoText.setCharAt(3,'사');
                }
                else {
                    if (carNoText.charAt(3) == '5') {
                        carNoText.setCharAt(3,'오');
                    }
                    else if (carNo.charAt(3) == '9'){
                        carNoText.setCharAt(3,'구');
                    }
                }
            }

            // Setting the text fires the TextWatcher, so a spoken number triggers a search exactly
            // like a typed one.
            carNoEdit.setText(carNoText.toString());
            micButton.setEnabled(true);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This intent only carries recognizer settings (Korean language and the calling package);
        // it is handed to startListening and never launched as an activity.
        final Intent sttIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        sttIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,context.getPackageName());
        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"ko-KR");

        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(recognitionListener);
        // Each dialog is shown once, so its recognizer is released when it closes.
        setOnDismissListener(dialog -> recognizer.destroy());

        // Fresh layout params dim the content behind the dialog to 80%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_search_car);
        recyclerView = findViewById(R.id.recycler_view);
        searchButton = findViewById(R.id.btnSearch);
        micButton = findViewById(R.id.ibMic);
        closeButton = findViewById(R.id.btnClose);
        carNoEdit = findViewById(R.id.etCarNo);
        micLayout = findViewById(R.id.layout_mic);
        speakLayout = findViewById(R.id.layout_speek);
        titleView = findViewById(R.id.tvTitle);

        // carType must be non-null here; any value other than "IN" gets the exit title, label and
        // colors.
        if (carType.equals("IN")) {
            titleView.setText("수동 차량 입차");
            searchButton.setText("입차");
            searchButton.setBackgroundColor(Color.parseColor("#1086dc"));
            micButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryButton));
        }
        else {
            titleView.setText("수동 차량 출차");
            searchButton.setBackgroundColor(Color.parseColor("#ff6600"));
            micButton.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondaryButton));
            searchButton.setText("출차");
        }

        // The divider takes its orientation from a default LinearLayoutManager, which is vertical
        // and matches the manager set on the next line.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final SearchRegisterCarAdapter adapter = new SearchRegisterCarAdapter(context, listener, carType);
        recyclerView.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a toast and keeps the dialog open; otherwise the text is
                // passed as typed and the dialog is not dismissed here.
                if (carNoEdit.getText().toString() == null || carNoEdit.getText().toString().isEmpty()) {
                    Toast.makeText(context, "차량번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                listener.onPlateSelected(carNoEdit.getText().toString(), carType);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Without RECORD_AUDIO the click only requests it with request code 1, so the
                    // user must tap again after granting. With permission, the overlay is shown
                    // and the mic is disabled until onResults or onError re-enables it.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((PreviewActivity)context), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                    else {
                        try {
                            micLayout.setVisibility(View.VISIBLE);
                            recognizer.startListening(sttIntent);
                            micButton.setEnabled(false);
                        }
                        catch(SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // If no activity can handle the request, the store page for this package is
                    // opened, trying the market: scheme first and falling back to the web address
                    // when nothing handles that.
                    String appPackageName = "com.google.android.googlequicksearchbox";
                    Toast.makeText(context, "음성인식 기능이 설치되어 있지 않습니다.\n플레이스토어로 이동합니다.", Toast.LENGTH_SHORT).show();

                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });

        carNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search runs when the text differs from lastText or is empty; for example
                // typing "12" after "1" searches "12", setting "12" again is skipped, and clearing
                // the field to "" always searches.
                if(s == null || !String.valueOf(s).equals(lastText) || String.valueOf(s).equals("")) {
                    listener.onSearchResult(String.valueOf(s), adapter);

                    lastText = String.valueOf(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
