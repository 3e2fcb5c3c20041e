/*
 * Builds the terms-agreement page of a join pager. onCreateView inflates the layout, looks up
 * every view and attaches all the listeners, after which the fragment only reacts to clicks and
 * touches. Three tab buttons switch which terms text one shared TextView shows, and the all-agree
 * box sets the three separate boxes. Touch listeners let each terms area scroll inside the outer
 * scroll view.
 */
package com.torlevio.payapp.join;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.activity.LoginActivity;
import com.torlevio.activity.PayAppActivity;

/**
 * Terms-agreement step of the PayApp join flow. Next advances only when all three boxes are
 * checked. The host activity must be a PayAppActivity, because Next and Cancel cast the context to
 * it.
 */
public class PayAppTermsFragment extends Fragment {
	/**
	 * This is null until onAttach runs; every listener below reads it, and they can only fire
	 * after the view exists, which comes after attachment.
	 */
	Context context;
	private View rootView;
	private ScrollView scrollView;
	private LinearLayout termsLayout1;
	private LinearLayout termsLayout2;
	private LinearLayout termsLayout3;
	private CheckBox allCheckBox;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private Button btnTerms;
	private Button btnTerms1;
	private Button btnTerms2;
	private Button btnTerms3;
	private Button btnNext;
	private Button btnCancel;
	private TextView tvTerms;

	/**
	 * 뷰 id 정리
	 */
	private void findViews(View view) {
		// Every view field stays null until this runs, so onCreateView calls it before wiring any
		// listener.
		scrollView = view.findViewById(R.id.scrollview);

		// Each of the three terms areas gets a touch listener that stops the outer scroll view
		// from taking its gestures.
		termsLayout1 = view.findViewById(R.id.termsScrollLayout1);
		termsLayout2 = view.findViewById(R.id.termsScrollLayout2);
		termsLayout3 = view.findViewById(R.id.termsScrollLayout3);

		// These are the all-agree box and the three boxes that Next checks.
		allCheckBox = view.findViewById(R.id.allCheck);
		checkBox1 = view.findViewById(R.id.checkbox1);
		checkBox2 = view.findViewById(R.id.checkbox2);
		checkBox3 = view.findViewById(R.id.checkbox3);

		// btnTerms opens the privacy page; btnTerms1 to btnTerms3 act as tabs for the shared terms
		// text.
		btnTerms = view.findViewById(R.id.btnTerms);
		btnTerms1 = view.findViewById(R.id.btnTerms1);
		btnTerms2 = view.findViewById(R.id.btnTerms2);
		btnTerms3 = view.findViewById(R.id.btnTerms3);

		btnNext = view.findViewById(R.id.btnNextPage);
		btnCancel = view.findViewById(R.id.btnCancel);
		// tvTerms is the one text view whose content the tab buttons swap.
		tvTerms = view.findViewById(R.id.tvTerms);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Listeners use this stored context for drawables, toasts and casts to the host activity.
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.fragment_join_payapp_1, container, false);
		findViews(rootView);
		// 약관 영역을 터치하는 동안 바깥 스크롤뷰가 터치를 가로채지 않도록 한다.
		termsLayout1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This runs for every event of the gesture, since the parent clears the flag when
				// a new gesture starts.
				scrollView.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the touch unconsumed, so the terms layout still scrolls
				// its own content.
				return false;
			}
		});
		// The second terms area gets the same handling as the first.
		termsLayout2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// The third terms area gets the same handling as well.
		termsLayout3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// The click listener runs after the box has toggled, so isChecked already gives the new
		// state.
		allCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this box drives the three others. Checking them one by one never updates
				// allCheckBox.
				if (allCheckBox.isChecked()) {
					// Setting the boxes from code fires no click listeners, so this does not call
					// back into itself.
					checkBox1.setChecked(true);
					checkBox2.setChecked(true);
					checkBox3.setChecked(true);
					// After everything is checked, the outer scroll view jumps to the bottom of
					// its content.
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				} else {
					// Unchecking the all-agree box clears all three, including ones the user had
					// checked one by one.
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
				}
			}
		});
		btnTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This opens the privacy page in an external app. startActivity throws
				// ActivityNotFoundException if nothing can handle an http VIEW intent.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.payapp.kr/new_home/sub/payapp_privacy.html"));
				// The fragment's startActivity needs the fragment to be attached, which holds
				// while its buttons can be clicked.
				startActivity(intent);
			}
		});

		// Code highlights no tab until one is clicked, so the first look comes from the layout.
		btnTerms1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// API 16 and newer use setBackground, and older levels use the deprecated
				// setBackgroundDrawable. The annotations above silence lint for this split. The
				// chosen tab gets the check drawable and white text, and the others get the plain
				// drawable and black text.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btnTerms1.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
					btnTerms2.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms3.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
				} else {
					btnTerms1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
					btnTerms2.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms3.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
				}
				btnTerms1.setTextColor(Color.WHITE);
				btnTerms2.setTextColor(Color.BLACK);
				btnTerms3.setTextColor(Color.BLACK);

				// The tab number and the string number are offset by two: tab 1 shows
				// payapp_terms3, tab 2 shows payapp_terms4, and tab 3 shows payapp_terms5.
				tvTerms.setText(R.string.payapp_terms3);

			}
		});

		// This mirrors the first tab's handler, with the second tab highlighted.
		btnTerms2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btnTerms1.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms2.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
					btnTerms3.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
				} else {
					btnTerms1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms2.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
					btnTerms3.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
				}

				btnTerms1.setTextColor(Color.BLACK);
				btnTerms2.setTextColor(Color.WHITE);
				btnTerms3.setTextColor(Color.BLACK);

				// The terms text changes only through these three tab handlers.
				tvTerms.setText(R.string.payapp_terms4);
			}
		});
		// This mirrors the first tab's handler, with the third tab highlighted.
		btnTerms3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btnTerms1.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms2.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms3.setBackground(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
				} else {
					btnTerms1.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms2.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join));
					btnTerms3.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.payapp_btn_join_check));
				}

				btnTerms1.setTextColor(Color.BLACK);
				btnTerms2.setTextColor(Color.BLACK);
				btnTerms3.setTextColor(Color.WHITE);

				tvTerms.setText(R.string.payapp_terms5);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three boxes must be checked. Page 1 is the next page index
				// understood by PayAppActivity.setPage.
				if (checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked()) {
					((PayAppActivity) context).setPage(1);
				} else {
					// The toast asks the user to agree to all the terms; the page stays as it is,
					// and no box changes.
					Toast.makeText(context, "이용약관에 모두 동의해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel goes back to login and finishes the host activity, so Back does not
				// return to the join flow.
				Intent intent = new Intent(context, LoginActivity.class);
				// The login screen is started from the fragment before the host is finished.
				startActivity(intent);
				((PayAppActivity) context).finish();
			}
		});

		return rootView;
	}
}
