/*
 * Shows the help page about payment history, with a button that leaves the help screen for the
 * payment activity. onCreateView wires the button and sets fixed HTML text.
 */
package com.torlevio.payapp.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.activity.PayAppActivity;

public class HistoryHelpFragment extends Fragment {
	TextView contentText;

	public static HistoryHelpFragment newInstance() {
		return new HistoryHelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payapp_help4, container, false);

		Button btnReg = view.findViewById(R.id.btn_reg);
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PayAppActivity.class);
				startActivity(intent);
				// Finishing the host activity after starting PayAppActivity removes the help
				// screen from the back stack, so Back does not return to it.
				getActivity().finish();
			}
		});

		contentText = view.findViewById(R.id.tvContent);
		contentText.setText(Html.fromHtml("정산기 앱과 연동되어 결제내역이 기록됩니다.<br><br>결제내역은 정산기 웹홈페이지를 이용해보세요."));

		return view;
	}
}
