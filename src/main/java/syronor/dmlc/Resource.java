/*
 * Loads image and text assets and keeps them in static state that every caller shares. getInstance
 * must run first to store the Context. setGLInstance must have supplied the ViewController before
 * text sprites are built, and close clears both. Image textures are cached by path in a byte-sized
 * LRU cache. Text sprites get a FontTexture whose rendering is queued to the controller as a
 * TextureLoader. Bitmaps can be decoded whole and cut into a grid of equal tiles, and textures
 * marked for disposal are collected in a list for other code to read.
 */
package syronor.dmlc;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Resource {
	private static Resource instance = null;
	private static Context context = null;
	private static GL10 gl = null;
	private static ViewController controller = null;
	private static final Paint p = new Paint();

	private static CopyOnWriteArrayList<Texture> destroyTextureList = new CopyOnWriteArrayList<Texture>();

	/**
	 * The smaller of 50*1024*1024 and a sixth of Utility.availNativeMemory; a reading of
	 * 120*1024*1024 gives 20*1024*1024.
	 */
	private final static int cacheSize = (50 * 1024 * 1024) >= (int) (Utility.availNativeMemory(NovelGameActivity
			.getContext()) / 6) ? (int) (Utility.availNativeMemory(NovelGameActivity.getContext()) / 6) : 50 * 1024 * 1024;
	private static final LruCache<String, Texture> cache = new LruCache<String, Texture>(cacheSize) {
		@Override
		protected int sizeOf(String key, Texture value) {
			// Charges four per pixel of the rounded dimensions, so a 512x256 texture costs 524288
			// against the limit above.
			return value.roundHeight * value.roundWidth * 4;
		}

		// Eviction only drops the cache's reference; nothing is released here.
		@Override
		protected void entryRemoved(boolean evicted, String key, Texture oldValue, Texture newValue) {
		}
	};

	/**
	 * With the default entry size of one, this holds at most 300 font textures keyed by their
	 * text.
	 */
	private final static LruCache<String, FontTexture> fontCache = new LruCache<String, FontTexture>(300) {
		@Override
		protected void entryRemoved(boolean evicted, String key, FontTexture oldValue, FontTexture newValue) {
		}
	};

	private Resource(Context context) {
		Resource.context = context;
	}

	public synchronized static Resource getInstance(Context context) {
		// Only the first call uses its context and later calls return the same instance. The
		// disposal list is reset only when the instance is created.
		if (instance == null) {
			try {
				instance = new Resource(context);
				destroyTextureList = new CopyOnWriteArrayList<Texture>();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Caches are not cleared here; use clearCache for that.
	 */
	public static void close() {
		// After this, texture and loadBitmap return null until getInstance runs again.
		instance = null;
		context = null;
		gl = null;
		controller = null;
	}

	public synchronized static void setGLInstance(GL10 gl, ViewController controller) {
		Resource.gl = gl;
		Resource.controller = controller;
	}

	public synchronized static GL10 getGLInstance() {
		return gl;
	}

	public synchronized static void clearCache() {
		cache.evictAll();
		fontCache.evictAll();
	}

	public static void destroyTexture(Texture t) {
		destroyTextureList.add(t);
	}

	public synchronized static void restoreTexture() {
	}

	public synchronized static Texture texture(String path, String ext) {
		if (context == null) {
			Log.e("Resource", "初期化されてない場合は画像を読み込めません");
			return null;
		} else {
			if (path != null) {
				// The cache key is the path alone, so the same path with another extension returns
				// whichever entry was cached first.
				if (cache.get(path) != null) {
					return cache.get(path);
				}
			}
			AssetManager am = context.getAssets();
			Texture t = null;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// Only the header is decoded, to get the width and height; the Texture is built
				// from path, extension and size without pixels being loaded here.
				options.inJustDecodeBounds = true;
				InputStream in = am.open(path + "." + ext);
				BitmapFactory.decodeStream(in, new Rect(), options);
				in.close();

				t = new Texture(path, ext, options.outWidth, options.outHeight, controller);
				t.path = path;
				t.ext = ext;

				// A load that throws skips this line, returns null and caches nothing, so a later
				// call tries again.
				cache.put(path, t);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return t;
		}
	}

	public static Texture texture(String path) {
		return texture(path, "png");
	}

	/**
	 * 画像を分割して返します。
	 */
	public synchronized static Texture[] splitTexture(String path, int x, int y) {
		// An empty path yields an empty array without touching the assets.
		if (!path.equals("")) {
			Bitmap b = loadBitmap(path, "png");
			Bitmap[] ba = splitBitmap(b, x, y);
			// Each piece is created as its own bitmap, so recycling the source is allowed. When no
			// split happens the piece is the source itself, which is kept.
			if (x > 1 || y > 1) {
				b.recycle();
			}

			ArrayList<Texture> t = new ArrayList<Texture>();

			// Tiles arrive in row-major order: a 2 by 2 split of a 200x100 image gives four 100x50
			// textures, top row first, each tagged with the split counts.
			for (Bitmap bit : ba) {
				Texture tex = new Texture(bit, controller);
				tex.path = path;
				tex.ext = "png";
				tex.splitX = x;
				tex.splitY = y;
				t.add(tex);
			}
			return t.toArray(new Texture[0]);
		} else {
			return new Texture[0];
		}
	}

	/**
	 * Decodes an app resource with the stored context, then splits it like the static versions.
	 */
	public Bitmap[] splitBitmap(int res, int x, int y) {
		return splitBitmap(BitmapFactory.decodeResource(context.getResources(), res), x, y);
	}

	public synchronized static Sprite textSprite(double x, double y, int priority, String str, int fontsize, int color) {
		return textSprite(x, y, priority, str, fontsize, color, true);
	}

	public synchronized static Sprite textSprite(double x, double y, int priority, String str, int fontsize, int color,
			boolean cache) {
		// Text is drawn white; the requested colour is applied later as a tint on the sprite.
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(fontsize);
		p.setAntiAlias(true);
		Paint.FontMetrics fm = p.getFontMetrics();

		String[] s = { str };
		FontTexture t = new FontTexture();
		t.usedPaint = p;

		// Rendering is queued to the controller, so the texture is filled in later while the
		// sprite is returned now. The size is the measured text width by the top-to-bottom line
		// height.
		controller.queueEvent(t.new TextureLoader(s, (int) p.measureText(s[0]), (int) (fm.bottom - fm.top), p, null));
		if (cache) {
			// Stored under the text alone, replacing any earlier entry for the same string.
			fontCache.put(str, t);
		}
		// fm.ascent is negative, so y acts as the baseline and the sprite starts above it.
		Sprite sprite = new Sprite(x, y + fm.ascent, t, priority);

		sprite.width = (int) p.measureText(s[0]);
		sprite.height = (int) (fm.bottom - fm.top);

		// Only the RGB bytes are used, each scaled to 0..1, and alpha is dropped: 0xFF8040 gives
		// 1.0, about 0.502 and about 0.251.
		sprite.setColor(((color >> 16) & 0xff) / 255.0f, ((color >> 8) & 0xff) / 255.0f, ((color >> 0) & 0xff) / 255.0f);

		return sprite;
	}

	public synchronized static Sprite splitTextSprite(int x, int y, int priority, String text, int fontsize, int color,
			int w, int h, boolean center) {
		if (center) {
			return splitTextSprite(x, y, priority, text, fontsize, color, w, h, TextAlign.CENTER);
		} else {
			return splitTextSprite(x, y, priority, text, fontsize, color, w, h, TextAlign.AUTO);
		}
	}

	public enum TextAlign {
		AUTO, CENTER, LEFT, RIGHT, JUSTIFY
	};

	/**
	 * テキストを指定範囲内で改行してスプライトを生成します。
	 * 
	 * @param x
	 *            表示X座標
	 * @param y
	 *            表示Y座標
	 * @param priority
	 *            優先度
	 * @param text
	 *            文字列
	 * @param fontsize
	 *            フォントサイズ
	 * @param color
	 *            テキストカラー
	 * @param w
	 *            領域の幅
	 * @param h
	 *            領域の高さ
	 * @param align
	 *            テキストの配置
	 */
	public synchronized static Sprite splitTextSprite(int x, int y, int priority, String text, int fontsize, int color,
			int w, int h, TextAlign align) {
		Paint p = new Paint();
		p.setTextSize(fontsize);
		p.setColor(color);
		p.setAntiAlias(true);

		// @n marks forced line breaks; each piece is then wrapped to width w.
		String[] array = text.split("@n");
		List<String> split = Arrays.asList(array);
		ArrayList<String> splitAndCut = new ArrayList<String>();
		for (String str : split) {
			int s = 0;
			do {
				// Taking at least one character keeps the loop moving when w is narrower than a
				// character. An empty piece gives l = 1, which is clipped back to 0, so the piece
				// becomes one empty line and the loop ends.
				int l = Math.max(1, p.breakText(str, s, str.length(), true, w, null));
				if ((s + l) > str.length()) {
					l = (str.length() - s);
				}
				// 行頭禁則: punctuation that would start the next line stays on this one
				if (s + l < str.length() && "、。,.".indexOf(str.charAt(s + l)) >= 0) {
					// Only one punctuation mark is pulled up, and the line may then be wider than
					// w.
					l++;
				}
				String line = str.substring(s, s + l);
				splitAndCut.add(line);
				s += l;
			} while (s < str.length());
		}

		float maxWidth = 0;
		Paint.FontMetrics metrics = p.getFontMetrics();
		// Block height is the full line height times the line count; h plays no part in wrapping.
		float maxHeight = (metrics.bottom - metrics.top) * splitAndCut.size();

		for (String str : splitAndCut) {
			float textWidth = p.measureText(str);
			if (maxWidth < textWidth) {
				maxWidth = textWidth;
			}
		}

		ArrayList<Float> widthArray = null;
		if (align != TextAlign.LEFT) {
			widthArray = new ArrayList<Float>();
			for (String str : splitAndCut) {
				// CENTER, and AUTO with a single line, centre each line within the block. RIGHT
				// pushes each line to the right edge, while JUSTIFY and multi-line AUTO start each
				// line at 0. LEFT passes null instead of offsets.
				if ((align == TextAlign.CENTER) || ((align == TextAlign.AUTO) && splitAndCut.size() == 1)) {
					widthArray.add((maxWidth - p.measureText(str)) / 2.0f);
				} else if (align == TextAlign.RIGHT) {
					widthArray.add(maxWidth - p.measureText(str));
				} else {
					widthArray.add(0.0f);
				}
			}
		}

		FontTexture tex = new FontTexture();
		controller.queueEvent(tex.new TextureLoader(splitAndCut.toArray(new String[0]), (int) maxWidth,
				(int) maxHeight, p, widthArray));

		if (align != TextAlign.LEFT) {
			// Centres the whole block in the w by h area, truncating toward zero: w = 300 with
			// maxWidth = 200 moves x by 50, and a block taller than h moves y up.
			y = (int) (y + (1.0 * (h - maxHeight)) / 2.0);
			x = (int) (x + (1.0 * (w - maxWidth)) / 2.0);
		}

		Sprite spr = new Sprite(x, y, tex, priority);
		spr.width = (int) maxWidth;
		spr.height = (int) maxHeight;

		return spr;
	}

	public static Bitmap loadBitmap(String path, String ext) {
		if (context == null) {
			Log.e("Resource", "初期化されてない場合は画像を読み込めません");
			return null;
		} else {
			Bitmap bitmap = null;
			AssetManager am = context.getAssets();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				InputStream in = am.open(path + "." + ext);
				// Decodes the full image; returns null when the context is missing or decoding
				// fails.
				bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	public static Bitmap[] splitBitmap(Bitmap res, int x, int y) {
		// Tile size uses integer division, so leftover pixels on the right and bottom are dropped:
		// width 205 with x = 2 gives 102-pixel tiles. An x or y of zero throws ArithmeticException
		// here.
		return splitBitmap(res, x, y, res.getWidth() / x, res.getHeight() / y);
	}

	public static Bitmap[] splitBitmap(Bitmap res, int x, int y, int width, int height) {
		ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
		try {
			// When neither x nor y exceeds 1, the source bitmap itself is returned as the only
			// element.
			if (x > 1 || y > 1) {
				for (int j = 0; j < y; j++) {
					for (int i = 0; i < x; i++) {
						bitmapArray.add(Bitmap.createBitmap(res, i * width, j * height, width, height));
					}
				}
			} else {
				// 分割の必要なし
				bitmapArray.add(res);
			}
		} catch (Exception e) {
			// An exception ends the loop, and the tiles made so far are returned.
			e.printStackTrace();
		}
		return bitmapArray.toArray(new Bitmap[0]);
	}

	// 破棄するテクスチャーのリストを返す
	public CopyOnWriteArrayList<Texture> getDestroyTexture() {
		// Returns the live list that destroyTexture and addDestroyTexture append to.
		return destroyTextureList;
	}

	public static void addDestroyTexture(Texture t) {
		destroyTextureList.add(t);
	}

	// 低メモリタイプの端末か判定する
	public static boolean isLowMemoryDevice() {
		// メモリ判定
		Runtime runtime = Runtime.getRuntime();
		Log.v("Runtime", "maxMemory[KB] = " + (int) (runtime.maxMemory() / 1024));

		// Compares the heap limit in KB against 16000. A 16 MiB limit is 16384 KB and does not
		// count as low, while a 12 MiB limit is 12288 KB and does.
		return (runtime.maxMemory() / 1024) <= 16 * 1000;

	}
}
