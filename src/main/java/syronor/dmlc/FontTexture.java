/*
 * Renders lines of text into an OpenGL texture. createTextTexture draws each line with a black
 * shadow onto an ARGB_4444 bitmap of rounded-up size, uploads it with linear filtering, stores the
 * used fraction in endX/endY and then calls createBuffer. TextureLoader wraps that call as a
 * Runnable and sets isActive once it returns. restoreTexture is empty.
 */
package syronor.dmlc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FontTexture extends Texture {
	String[] message;
	Paint usedPaint;
	ArrayList<Float> offset;
	
	public void createTextTexture(String[] lines, int width, int height, Paint paint, ArrayList<Float> centerOffset) {
		try{
			
			message = lines;
			offset = centerOffset;
			usedPaint = paint;
			Paint.FontMetrics metrics = paint.getFontMetrics();
		
			int[] buffers = new int[1];
			
			this.width = width; this.height = height;
			// Forcing at least 1 keeps the bitmap dimensions positive.
			if (width<=0) this.width = 1;
			if (height<=0) this.height = 1;
			int max_size = width < height ? height : width;
			roundup2(max_size);
			// The extra 2 pixels leave room for the shadow, which is drawn 2 pixels right of and
			// below each line.
			roundWidth = roundup2(this.width + 2);
			roundHeight = roundup2(this.height + 2);
			
			Bitmap new_bmp = Bitmap.createBitmap(roundWidth, roundHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(new_bmp);
			
			// 各行を黒い影付きで描画する
			int h;
			for (int i=0;i<lines.length;i++) {
				// The line pitch runs from font top to bottom, and line i has its baseline at
				// -ascent + i*h. Example: with ascent -20, top -22 and bottom 6, h is 28 and the
				// second line's baseline is at 48.
				h = (int) -(metrics.top-metrics.bottom);
				// When centerOffset is given, it must hold one x start per line; otherwise every
				// line starts at x 0.
				if(centerOffset != null){
					int c = paint.getColor();
					// The shadow is drawn first in black, then the paint's own colour is restored
					// for the main text, so the caller's paint keeps its colour.
					paint.setColor(Color.BLACK);
					canvas.drawText(lines[i], centerOffset.get(i)+2, -metrics.ascent+i*(h) + 2, paint);
					paint.setColor(c);
					canvas.drawText(lines[i], centerOffset.get(i), -metrics.ascent+i*(h), paint);
				} else {
					int c = paint.getColor();
					paint.setColor(Color.BLACK);
					canvas.drawText(lines[i], 2, -metrics.ascent+i*(h) + 2, paint);
					paint.setColor(c);
					canvas.drawText(lines[i], 0, -metrics.ascent+i*(h), paint);
				}
				
			}
			// These are texture-coordinate limits computed from the requested width and height,
			// not the clamped ones: if roundWidth is 128, a width of 100 gives 0.78125.
			endX = 1.0f*width/roundWidth;
			endY = 1.0f*height/roundHeight;
			GL10 gl = Resource.getGLInstance();
			gl.glGenTextures(1, buffers, 0);
			
			this.textureId = buffers[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, buffers[0]);
			GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, new_bmp, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// The bitmap can be freed here because texImage2D has already copied its pixels to GL.
			new_bmp.recycle();
			createBuffer();
			
		} catch(Exception e) {
			// Exceptions are printed and not rethrown.
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void restoreTexture(Bitmap bm){}
	
	public Paint getUsedPaint() {
		return usedPaint;
	}
	
	final class TextureLoader implements Runnable{
		String[] lines;
		ArrayList<Float> centerOffset;
		private Paint paint;
		int width;
		int height;
		public TextureLoader(String[] l, int w, int h, Paint p, ArrayList<Float> c) {
			lines = l;
			width = w;
			height = h;
			paint = p;
			centerOffset = c;
		}
		
		@Override
		public void run() {
			createTextTexture(lines, width, height, paint, centerOffset);
			isActive = true;
		}
		
	}
	
}
