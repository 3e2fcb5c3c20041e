/*
 * Shows the settlement help page: fixed HTML text about settling payments, with two starred
 * notices colored through font tags, one of them stating the fee charged.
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

public class SettlementHelpFragment extends Fragment {
	TextView contentText;

	public static SettlementHelpFragment newInstance() {
		return new SettlementHelpFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payapp_help3, container, false);

		contentText = view.findViewById(R.id.tvContent);
		// Html.fromHtml applies the color attribute of each font tag, so only the two starred
		// notices appear colored.
		contentText.setText(Html.fromHtml("결제된 금액은 페이앱에서 정산하세요!"
				+ "<font color='#ff0000'><br><br>* 정산과 관련된 내용은 페이앱에서 확인해주세요!</font>"
				+ "<font color='#f00000'><br><br><br>* 정산 시 수수료는 3.87%가 부과됩니다.</font>"));
		return view;
	}
}
