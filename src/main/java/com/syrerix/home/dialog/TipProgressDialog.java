/*
 * Builds, without showing, a cancelable loading dialog whose image runs the load_animation;
 * showing and dismissing it is left to the caller.
 */
package com.syrerix.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrerix.home.R;

public class TipProgressDialog {

	public static Dialog CreateTipProgressDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		ImageView img_open_anim = (ImageView) v.findViewById(R.id.iv_progress);
		Animation openAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
		// The animation starts on the detached view, so it is already running when the dialog is
		// shown.
		img_open_anim.startAnimation(openAnimation);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Cancelable, so the back key can close it on its own.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
