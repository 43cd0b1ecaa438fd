/*
 * Stand-in for the device's display. Under Robolectric a SurfaceView's holder has no Surface;
 * this one hands out a valid Surface (over a SurfaceTexture) and that Surface's Canvas, so that
 * the software view can draw.
 */
package hr.zalritro.dp.stubs;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
	private final DisplayHolder holder = new DisplayHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public DisplayHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** The GL view on the same display; its GL thread is not paused or resumed here. */
	@Implements(GLSurfaceView.class)
	public static class GL extends ShadowDisplaySurfaceView {
		@Implementation
		protected void onPause() {
		}

		@Implementation
		protected void onResume() {
		}
	}

	public static class DisplayHolder extends FakeSurfaceHolder {
		private Surface surface;
		/** Frames posted to the display. */
		public int posted;

		@Override
		public Surface getSurface() {
			if (surface == null) {
				surface = new Surface(new SurfaceTexture(0));
			}
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return getSurface().lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return getSurface().lockCanvas(dirty);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			getSurface().unlockCanvasAndPost(canvas);
			posted++;
		}
	}
}
