/*
 * Shows the first help page and, after a ten-second delay counted on a background thread, slides
 * an image into view. The thread posts startSlideAnimation to the UI thread through the host
 * activity held since onAttach. onDestroy interrupts the thread so a pending wait ends without
 * animating, and onDestroyView stops and hides the image.
 */
package com.torlevio.payapp.help;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.activity.PayAppHelpActivity;

public class SlideHelpFragment extends Fragment {
	TextView contentText;
	ImageView slideImage;
	/**
	 * Set in onAttach. The delayed task casts it to PayAppHelpActivity, so the fragment must be
	 * hosted by that activity.
	 */
	Context context;
	Thread animThread = null;

	public static SlideHelpFragment newInstance() {
		return new SlideHelpFragment();
	}

	/**
	 * 슬라이드 애니메이션 동작시킨다.
	 */
	private void startSlideAnimation() {
		// Visibility is restored here because onDestroyView leaves the image GONE.
		slideImage.setVisibility(View.VISIBLE);

		Animation slideAnimation = AnimationUtils.loadAnimation(context, R.anim.translate);

		slideImage.startAnimation(slideAnimation);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payapp_help1, container, false);

		contentText = view.findViewById(R.id.tvContent);
		slideImage = view.findViewById(R.id.ivSlide);
		contentText.setText(Html.fromHtml("페이앱은 결제 하실 때 사용됩니다.<br><br>"
				+ "페이앱 회원가입을 해주세요!<br><br>" + "회원가입하시면 자동으로 정산기앱과 연동됩니다."));

		// 10초를 센 뒤 UI 스레드에서 슬라이드 애니메이션을 시작한다.
		animThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// Ten one-second sleeps make up the delay. The counter advances only after a sleep
				// completes. An interrupt (onDestroy) ends the wait without the animation.
				while (i < 10) {
					try {
						Thread.sleep(1000);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}

				((PayAppHelpActivity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// View changes must run on the UI thread, which is why the worker thread
						// posts this call instead of making it directly.
						startSlideAnimation();
					}
				});
			}
		});
		animThread.start();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != animThread)
			animThread.interrupt();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		slideImage.clearAnimation();
		slideImage.setVisibility(View.GONE);
	}
}
