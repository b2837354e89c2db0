/*
 * Tests ColorFilterTarget, which puts a Glide drawable into an ImageView, filters it with a colour
 * matrix and starts or stops it with the lifecycle, plus a check that Glide reads its
 * configuration from the manifest. StillImage is a fake GlideDrawable that records the filter it
 * gets and whether it runs, so the tests can read back what the target did. The view's layout size
 * chosen in each test decides whether the target wraps the drawable to make it square.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SquaringDrawable;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideTest {
    /** A still image of the given size that keeps its filter and running state. */
    static class StillImage extends GlideDrawable {
        /**
         * Reported as the intrinsic size, which the target compares with the view's size.
         */
        private final int width, height;
        ColorFilter filter;
        boolean running;

        StillImage(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Never animated, so the loop count is ignored.
         */
        @Override public boolean isAnimated() { return false; }
        @Override public void setLoopCount(int loopCount) { }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
        @Override public int getIntrinsicWidth() { return width; }
        @Override public int getIntrinsicHeight() { return height; }
    }

    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

    /**
     * Copies the matrix out of the filter; the cast requires the target to apply a
     * ColorMatrixColorFilter.
     */
    private static ColorMatrix matrixOf(ColorFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        return matrix;
    }

    @Test
    public void showsEachImageFilteredAndRefiltersOnANewMatrix() {
        // Saturation 0 gives a greyscale matrix.
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        ColorFilterTarget target = new ColorFilterTarget(view, grey);
        // A 100 by 50 view with a 100 by 200 image: neither is near square, so the image is set as
        // it is.
        view.layout(0, 0, 100, 50);
        StillImage image = new StillImage(100, 200);

        // Expected to set the drawable unwrapped, filter it with the matrix given at construction
        // and start it.
        target.onResourceReady(image, null);
        assertSame(image, view.getDrawable());
        assertEquals(grey, matrixOf(image.filter));
        assertTrue(image.running);

        ColorMatrix scaled = new ColorMatrix();
        scaled.setScale(1, 0.5f, 0.5f, 1);
        // A new matrix is applied at once to the drawable already shown.
        target.setColorMatrix(scaled);
        assertEquals(scaled, matrixOf(image.filter));
        ColorFilter shown = image.filter;
        // A null matrix leaves the current filter object in place.
        target.setColorMatrix(null);
        assertSame(shown, image.filter);

        // The target forwards stop and start to the drawable it shows.
        target.onStop();
        assertFalse(image.running);
        target.onStart();
        assertTrue(image.running);
    }

    @Test
    public void squaresOnlyANearSquareImageInANearSquareView() {
        ColorFilterTarget target = new ColorFilterTarget(view, null);
        // A 100 by 100 view is square.
        view.layout(0, 0, 100, 100);

        // 104 over 100 is a ratio of 1.04, near enough to square that the drawable is wrapped in a
        // SquaringDrawable.
        target.onResourceReady(new StillImage(100, 104), null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);

        StillImage tall = new StillImage(100, 150);
        // 150 over 100 is 1.5, too far from square, so the drawable is set as it is.
        target.onResourceReady(tall, null);
        assertSame(tall, view.getDrawable());
    }

    @Test
    public void glideReadsGlideConfigurationFromTheManifest() throws Exception {
        // getDecodeFormat is not public, so it is reached by reflection.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);

        // Glide.get builds the instance with the configuration module declared in the manifest,
        // which is expected to choose ARGB_8888 decoding.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
