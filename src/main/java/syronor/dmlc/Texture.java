package syronor.dmlc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import syronor.dmlc.object.SaveData;

/**
 * An image in GL memory. width and height are the image's own size; the pixels go to a texture
 * whose sides are rounded up to powers of two, and endX/endY are the part that the image fills.
 * The upload runs on the GL thread through controller.queueEvent; isActive is set once it is done.
 */
public class Texture {
	public String path;
	public String ext;
	public int width, height;
	public int roundWidth, roundHeight;
	public int splitX, splitY;
	public int textureId;
	public float endX, endY;
	/**
	 * volatile because the GL thread sets it and other threads read it.
	 */
	public volatile boolean isActive = false;
	public FloatBuffer texcoordsBuffer;

	public Texture() {
	}

	/** An asset image path.ext of the given size, decoded and uploaded on the GL thread. */
	public Texture(String path, String ext, int w, int h, final ViewController controller) {
		this.path = path;
		this.ext = ext;
		setSize(w, h);
		if (controller != null) {
			controller.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Decoding runs on the GL thread too, just before the upload.
					restoreTexture(decode(controller));
				}
			});
		}
	}

	/** A bitmap already in memory, such as a piece cut by Resource.splitTexture. */
	public Texture(final Bitmap bm, ViewController controller) {
		setSize(bm.getWidth(), bm.getHeight());
		if (controller != null) {
			controller.queueEvent(new Runnable() {
				@Override
				public void run() {
					restoreTexture(bm);
				}
			});
		}
	}

	private void setSize(int w, int h) {
		width = w;
		height = h;
		// Example: 300 x 200 gives 512 x 256.
		roundWidth = roundup2(w);
		roundHeight = roundup2(h);
	}

	/** The low-texture option decodes at half resolution; the sprite keeps the full size. */
	private Bitmap decode(ViewController controller) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (SaveData.lowTexture) {
				// Halves each side. The upload below works from the bitmap's own size, so endX and
				// endY still cover the whole image.
				options.inSampleSize = 2;
			}
			InputStream in = controller.getContext().getAssets().open(path + "." + ext);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("Texture", path + "." + ext + " cannot be read", e);
			return null;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The next power of two at or above x; 0 and below give 0. */
	public int roundup2(int x) {
		if (x <= 0)
			return 0;
		int r = 1;
		// 1 gives 1, 100 gives 128, and 128 stays 128.
		while (r < x)
			r <<= 1;
		return r;
	}

	/** Texture coordinates of the quad's four corners, in ViewController's vertex order. */
	public void createBuffer() {
		// The order is top-left, top-right, bottom-left, bottom-right, with (endX, endY) as the
		// image's far corner.
		float[] coords = { 0.0f, 0.0f, endX, 0.0f, 0.0f, endY, endX, endY };
		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(coords);
		((Buffer) fb).position(0);
		texcoordsBuffer = fb;
	}

	/** Uploads the pixels; runs on the GL thread. */
	public void restoreTexture(Bitmap bm) {
		GL10 gl = Resource.getGLInstance();
		// A failed decode, or no GL context yet, leaves isActive false and textureId unset.
		if (bm == null || gl == null)
			return;
		int[] buffers = new int[1];
		gl.glGenTextures(1, buffers, 0);
		textureId = buffers[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		int w = roundup2(bm.getWidth());
		int h = roundup2(bm.getHeight());
		Bitmap upload = bm;
		if (w != bm.getWidth() || h != bm.getHeight()) {
			// The image is copied into the top-left of a power-of-two bitmap; the rest stays
			// transparent.
			upload = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new android.graphics.Canvas(upload).drawBitmap(bm, 0, 0, null);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, upload, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// A 300 x 200 image on a 512 x 256 texture gives endX = 300/512, about 0.586, and endY =
		// 200/256 = 0.78125.
		endX = 1.0f * bm.getWidth() / w;
		endY = 1.0f * bm.getHeight() / h;
		// Only the padded copy is recycled; the caller's bitmap is left alone.
		if (upload != bm)
			upload.recycle();
		createBuffer();
		isActive = true;
	}
}
