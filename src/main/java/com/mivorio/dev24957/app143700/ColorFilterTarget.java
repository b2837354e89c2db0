/*
 * Glide image target that draws loaded drawables into an ImageView with an optional color-matrix
 * filter. When Glide delivers a drawable, applyResource may wrap a near-square static image in a
 * SquaringDrawable, filters a mutated copy, hands it to the parent class, then keeps it, sets its
 * loop count and starts it. The kept drawable is the state shared with setColorMatrix, which
 * refilters and redisplays it, and with onStart and onStop, which start and stop its animation.
 * Placeholder and error drawables passing through setDrawable get the same filter.
 */
package com.mivorio.dev24957.app143700;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorFilterTarget extends GlideDrawableImageViewTarget {
	private ColorMatrix colorMatrix = null;
	private GlideDrawable resource = null;
	/**
	 * Applied to each stored drawable; LOOP_FOREVER lets animated images repeat without end.
	 */
	private int loopCount = GlideDrawable.LOOP_FOREVER;

	public ColorFilterTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}

	public final void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;

		// With no drawable loaded yet, only the matrix is stored, and applyResource uses it at the
		// next load.
		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
			resource.setLoopCount(loopCount);
			showDrawable(resource);
		}
	}

	@Override
	protected final void setResource(GlideDrawable resource) {
		showDrawable(resource);
	}

	@Override
	public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
		applyResource(resource, glideAnimation);
	}

	@Override
	public final void onLoadCleared(Drawable placeholder) {
		super.onLoadCleared(placeholder);
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		super.onLoadFailed(e, errorDrawable);
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		super.onLoadStarted(placeholder);
	}

	public void applyResource(GlideDrawable resource,
			GlideAnimation<? super GlideDrawable> glideAnimation)
	{
		if (!resource.isAnimated()) {
			float viewRatio = (float) view.getWidth() / view.getHeight();
			float drawableRatio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
			// Both ratios must lie within 0.05 of 1. A 200x204 view gives 0.98 and a 100x100
			// drawable gives 1, so the drawable is wrapped at the view width. A zero view height
			// yields infinity or NaN, which fails the test.
			if (Math.abs(viewRatio - 1) <= 0.05f && Math.abs(drawableRatio - 1) <= 0.05f)
				resource = new SquaringDrawable(resource, view.getWidth());
		}

		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			// mutate keeps the filter off other drawables that share the same cached state.
			resource.mutate();
			resource.setColorFilter(filter);
		}

		super.onResourceReady(resource, glideAnimation);
		// Stored so setColorMatrix, onStart() and onStop() can reach the current drawable later.
		this.resource = resource;
		resource.setLoopCount(loopCount);
		resource.start();
	}

	private void showDrawable(GlideDrawable drawable) {
		view.setImageDrawable(drawable);
	}

	@Override
	public final void setDrawable(Drawable drawable) {
		if (colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(filter);
		}

		view.setImageDrawable(drawable);
	}

	@Override
	public final void onStart() {
		if (resource != null) {
			resource.start();
		}
	}

	@Override
	public final void onStop() {
		if (resource != null) {
			resource.stop();
		}
	}
}
