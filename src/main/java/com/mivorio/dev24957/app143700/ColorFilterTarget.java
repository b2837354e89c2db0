package com.mivorio.dev24957.app143700;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image target that applies colorMatrix to every drawable it shows. A null matrix shows drawables
 * unfiltered.
 */
public class ColorFilterTarget extends com.bumptech.glide.f.b.c {
	private ColorMatrix colorMatrix = null;
	private com.bumptech.glide.load.resource.a.b resource = null;
	private int alpha = -1;

	public ColorFilterTarget(ImageView imageView, ColorMatrix colorMatrix) {
		super(imageView);
		this.colorMatrix = colorMatrix;
	}

	public final void setColorMatrix(ColorMatrix colorMatrix) {
		this.colorMatrix = colorMatrix;

		// With a new matrix, a drawable that is already loaded is filtered again at once. A null
		// matrix is only stored.
		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			// mutate() first, so the filter does not spread to other drawables that share the same
			// state.
			resource.mutate();
			resource.setColorFilter(filter);
			resource.a(alpha);
			showDrawable(resource);
		}
	}

	@Override
	protected final void a(Object r) {
		showDrawable((com.bumptech.glide.load.resource.a.b) r);
	}

	@Override
	public void a(Object r, com.bumptech.glide.f.a.c glideAnimation) {
		applyResource((com.bumptech.glide.load.resource.a.b) r, glideAnimation);
	}

	@Override
	public final void b(Drawable v) {
		super.b(v);
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {
		super.a(e, errorDrawable);
	}

	@Override
	public void a(Drawable placeholder) {
		super.a(placeholder);
	}

	public void applyResource(com.bumptech.glide.load.resource.a.b resource,
			com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> glideAnimation)
	{
		if (!resource.a()) {
			// A zero height makes the ratio infinite or NaN, so the 5% check below fails and
			// nothing is wrapped.
			float t = (float) ((ImageView)h).getWidth() / ((ImageView)h).getHeight();
			float s = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
			// Both ratios must be within 5% of square, e.g. 100x104 gives about 0.96, which
			// passes.
			if (Math.abs(t - 1) <= 0.05f && Math.abs(s - 1) <= 0.05f)
				resource = new com.bumptech.glide.f.b.h(resource, ((ImageView)h).getWidth());
		}

		if (resource != null && colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			resource.mutate();
			resource.setColorFilter(filter);
		}

		super.a(resource, glideAnimation);
		// Stored so setColorMatrix, a() and b() can reach the current drawable later.
		this.resource = resource;
		resource.a(alpha);
		resource.start();
	}

	private void showDrawable(com.bumptech.glide.load.resource.a.b drawable) {
		((ImageView)h).setImageDrawable(drawable);
	}

	@Override
	public final void c(Drawable drawable) {
		if (colorMatrix != null) {
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(filter);
		}

		((ImageView)h).setImageDrawable(drawable);
	}

	@Override
	public final void a() {
		// Does nothing before the first resource arrives.
		if (resource != null) {
			resource.start();
		}
	}

	@Override
	public final void b() {
		if (resource != null) {
			resource.stop();
		}
	}
}
