/*
 * Shows a fixed help page about paying by card in the app: the fragment inflates its layout and
 * fills the content TextView with HTML text.
 */
package com.torlevio.payapp.help;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlevio.R;

public class CardHelpFragment extends Fragment {
	TextView contentText;

	public static CardHelpFragment newInstance() {
		return new CardHelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payapp_help2, container, false);

		contentText = view.findViewById(R.id.tvContent);
		// Html.fromHtml turns each <br> tag into a line break; the text is set again each time the
		// view is created.
		contentText.setText(Html.fromHtml("결제기없이 앱으로 카드결제를 해보세요.<br><br>"
				+ "신용카드/교통카드로 결제하실 수 있습니다.<br><br>"
				+ "카메라로 카드를 찍거나 NFC결제를 해보세요!"));
		return view;
	}
}
