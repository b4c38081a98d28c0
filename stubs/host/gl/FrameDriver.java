package host.gl;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the part of Android's GL thread that calls a renderer: the surface is created,
 * sized to 1136x640, and then one frame is drawn per call, on the caller's thread, with FakeGL.
 */
public class FrameDriver {
	public static final int WIDTH = 1136;
	public static final int HEIGHT = 640;

	private final GLSurfaceView.Renderer renderer;
	private final GL10 gl = FakeGL.create();
	private boolean started;

	public FrameDriver(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public void start() {
		if (!started) {
			started = true;
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
		}
	}

	/** Draws n frames, starting the surface first if needed. */
	public void frames(int n) {
		start();
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gl);
		}
	}
}
