/*
 * Lists event notice titles in a RecyclerView beside a WebView that shows the page for the chosen
 * title. titles and urls are parallel lists: a row click at position n loads urls.get(n), and
 * urls.get(0) is loaded when the dialog is created. Tapping the close image reports to a
 * PreviewActivity.EventDialogListener. If the checkbox is ticked, the current date is stored
 * through PrefsStore first. The dialog never dismisses itself.
 */
package com.torlevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.activity.PreviewActivity;
import com.torlevio.helper.PrefsStore;
import com.torlevio.view.adpater.EventNoticeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventNoticeDialog extends Dialog {
    private Context context ;
    private PreviewActivity.EventDialogListener callback ;

    /**
     * These initial empty lists are replaced by the constructor's arguments, so the caller's own
     * list objects are used directly.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private RecyclerView noticeTitleList ;
    private ImageView closeImage ;
    private WebView noticeWebView ;
    private CheckBox noticeCheckBox ;
    private WebSettings webSettings ;

    public EventNoticeDialog(Context context, ArrayList<String> titles, ArrayList<String> urls, PreviewActivity.EventDialogListener callback) {
        super(context);

        this.titles = titles ;
        this.urls = urls ;
        this.context = context ;
        this.callback = callback ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_event_notice);

        noticeCheckBox = findViewById(R.id.cbNotice);
        closeImage = findViewById(R.id.btnAlarmClose) ;
        noticeTitleList = findViewById(R.id.rvNoticeTitle) ;

        noticeWebView = findViewById(R.id.wvNotice) ;
        webSettings = noticeWebView.getSettings();
        // Lets loaded notice pages run scripts and open extra windows on their own.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // This LinearLayoutManager only supplies its default vertical orientation for the divider;
        // a separate instance is installed as the list's layout manager.
        DividerItemDecoration decoration = new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation());

        noticeTitleList.addItemDecoration(decoration);
        noticeTitleList.setLayoutManager(new LinearLayoutManager(context));

        EventNoticeAdapter noticeAdapter = new EventNoticeAdapter(itemClickListener);
        noticeTitleList.setAdapter(noticeAdapter);
        // The click listener assumes that row positions here match indexes in urls, so both lists
        // must have the same order and length.
        noticeAdapter.addItems(titles);

        // Throws IndexOutOfBoundsException when urls is empty, so callers must pass at least one
        // URL.
        noticeWebView.loadUrl(urls.get(0));

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember today's date so the notice is not shown again today
                if(noticeCheckBox.isChecked()){
                    // Stores a four-digit year, month and day joined by hyphens, in the device's
                    // local time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    PrefsStore.setEventNotice(context, dateFormat.format(new Date()));
                }

                EventNoticeDialog.this.callback.onEventClosed();
            }
        });
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Highlights the clicked row; nothing here resets the color of rows that were
            // highlighted earlier.
            noticeWebView.loadUrl(urls.get(position));
            view.setBackgroundColor(Color.parseColor("#663300"));
        }
    };

    /**
     * Callback that EventNoticeAdapter is given to report a row click with its position.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
