/*
 * Settings screen that shows the current language, reminder sound and reminder interval, with each
 * row opening a chooser. updateUI reads the stored values through UtilLanguage and
 * ReferenceControl and loads the two string arrays that the choice dialogs reuse, so it must run
 * before any dialog opens. The sound choice is stored as a 0-based array index, while the interval
 * is stored from 1 up and shifted by one in both directions.
 */
package com.mivavo.learningkorean.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awabe.javocabcom.R;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

/**
 * One onClick handles all three rows, switching on the view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	View fragment;
	Toolbar toolbar;
	LinearLayout lnChooseLanguage;
	TextView tvLanguage, tvSoundRemind, tvIntervalReminder;
	/**
	 * Filled by updateUI and shared with the choice dialogs, which index them with the picked
	 * position.
	 */
	String[] arrIntervalRemind, arrSoundRemind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_setting, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(com.mivavo.library.R.string.menu_setting));
		lnChooseLanguage = (LinearLayout) fragment.findViewById(R.id.ln_choose_language);
		tvLanguage = (TextView) fragment.findViewById(R.id.tv_language);
		tvSoundRemind = (TextView) fragment.findViewById(R.id.tv_sound_remind);
		tvIntervalReminder = (TextView) fragment.findViewById(R.id.tv_interval_remind);
		lnChooseLanguage.setOnClickListener(this);
		fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
		fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);

		updateUI();
		UtilFunction.fadeInView(fragment, 400);

		// tao admod
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void updateUI() {
		tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));

		arrSoundRemind = getResources().getStringArray(com.mivavo.library.R.array.sound_remind);
		// The stored sound value is used directly as the array index.
		tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);

		arrIntervalRemind = getResources().getStringArray(com.mivavo.library.R.array.interval_remind);
		// The stored interval starts at 1, so stored 2 shows arrIntervalRemind[1].
		tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_choose_language:
			UtilLanguage.chooseLanguage(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// After a language is picked, the stored language is applied and the labels
					// refreshed; recreating the activity reloads every screen text in the new
					// language.
					UtilLanguage.updateLanguage(getActivity());
					updateUI();
					getActivity().recreate();
				}
			}, true);

			break;

		case R.id.ln_sound_remind:
			chooseSoundRemind();
			break;

		case R.id.ln_interval_remind:
			chooseIntervalRemind();
			break;

		default:
			break;
		}
	}

	private void chooseSoundRemind() {
		AlertDialog.Builder optionSoundRemind;
		// The two-argument Builder with a theme only exists from HONEYCOMB on, so older versions
		// use the plain one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionSoundRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionSoundRemind = new AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}

		optionSoundRemind.setTitle(com.mivavo.library.R.string.sound_remind);
		// Preselects the stored choice; a pick saves its index, updates the label and closes the
		// dialog.
		optionSoundRemind.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()),
				new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						ReferenceControl.setSoundRemind(getActivity(), position);
						tvSoundRemind.setText(arrSoundRemind[position]);
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = optionSoundRemind.create();
		alertDialog.show();
		// Set after show, this lets a tap outside the dialog cancel it without changing the
		// setting.
		alertDialog.setCanceledOnTouchOutside(true);
	}

	private void chooseIntervalRemind() {
		AlertDialog.Builder optionIntervalRemind;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionIntervalRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionIntervalRemind = new AlertDialog.Builder(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}

		optionIntervalRemind.setTitle(com.mivavo.library.R.string.reminder_interval);
		optionIntervalRemind.setSingleChoiceItems(arrIntervalRemind,
				ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Converts back to the 1-based stored value, e.g. the third item, position
						// 2, stores 3.
						ReferenceControl.setIntervalHaftHourReminder(getActivity(), position + 1);
						tvIntervalReminder.setText(arrIntervalRemind[position]);
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = optionIntervalRemind.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

}
