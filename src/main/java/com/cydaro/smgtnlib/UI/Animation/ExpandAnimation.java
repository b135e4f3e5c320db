/*
 * Animates one view's bottom margin inside a LinearLayout, frame by frame. The constructor reads
 * the start state once, so each instance runs in a single direction and has to be built afresh for
 * each toggle.
 */
package com.cydaro.smgtnlib.UI.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Shows or hides a view in a LinearLayout by sliding its bottom margin: a shown view (margin 0)
 * slides to -height and goes GONE; a hidden one (margin -height) is made VISIBLE and slides to 0.
 */
public class ExpandAnimation extends Animation
{
	private View mView;
	private LinearLayout.LayoutParams mParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mHideAtEnd;

	public ExpandAnimation(View view, int duration)
	{
		setDuration(duration);
		mView = view;
		mParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mHideAtEnd = view.getVisibility() == View.VISIBLE;
		mMarginStart = mParams.bottomMargin;
		// For a view 120 px high, a shown view goes from 0 to -120 and a hidden one from -120 to
		// 0. Any nonzero start margin counts as hidden.
		mMarginEnd = mMarginStart == 0 ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		mParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
		// The view is hidden only on the last frame, so it stays visible while it slides.
		if (interpolatedTime >= 1.0f && mHideAtEnd)
			mView.setVisibility(View.GONE);
		mView.requestLayout();
	}
}
