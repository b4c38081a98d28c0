/*
 * Renders a fixed 1136×640 game layout on an OpenGL ES 1 surface, scaled to the device, and routes
 * input to a chain of models made of the current model and every model reached through
 * getNextModel. Each frame draws the chain's visible, textured sprites in chain order, and touch,
 * gesture and key input is sent along the same chain. Taps and presses start at the last model.
 * Scene changes are deferred: changeScene or returnScene start a 30-frame countdown that
 * onDrawFrame runs down while the white sprite exists. During it the overlay fades in, the model
 * is swapped at frame 15, the overlay fades out, and input is ignored. Queued SimpleTasks and
 * pending texture deletions run on the render thread after drawing, and video is layered over the
 * view through posted runnables.
 */
package syronor.dmlc;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import syronor.dmlc.model.SplashModel;
import syronor.dmlc.model.TitleModel;

/**
 * Acts as its own renderer, so GL callbacks run on the GL thread while touch callbacks arrive on
 * the UI thread; scene methods are synchronized and taskSync is volatile because both threads use
 * them.
 */
public class ViewController extends GLSurfaceView implements GestureDetector.OnGestureListener, GLSurfaceView.Renderer {

	/**
	 * 固定の基準の長さ
	 */
	public static final int BASE_LENGTH = 640;
	/**
	 * 固定のゲーム画面における横幅
	 */
	public static final int SCREEN_WIDTH = 1136;
	public static final int SCREEN_HEIGHT = 640;

	/**
	 * 1136 / 640 = 1.775; onSurfaceChanged compares the device aspect ratio against it to choose
	 * between pillarboxing and cropping.
	 */
	public static final float ASPECT_RATIO = (float) SCREEN_WIDTH / (float) BASE_LENGTH;
	/**
	 * OpenGLのオブジェクトの大きさ
	 */
	public static final float GL_WIDTH = ASPECT_RATIO;
	/**
	 * Half-extents of the orthographic volume: x spans ±1.775 and y spans ±1, so one GL unit
	 * equals 320 game pixels on both axes.
	 */
	public static final float GL_HEIGHT = 1.0f;
	/**
	 * ヒープサイズの最低容量
	 */
	public static final long MINIMUM_HEAP = 24;

	/**
	 * Debounce length in frames: after a press, release, tap or center key, the same input is
	 * ignored until its counter, decremented once per frame, falls to zero or below.
	 */
	private static final int TAP_WAIT = 6;
	/**
	 * Half of the 30-frame transition: the scene swaps when the countdown equals this, with a
	 * fade-in before and a fade-out after.
	 */
	private static final int TRANS_TIME = 15;

	/**
	 * Filled from GL_MAX_TEXTURE_SIZE in onSurfaceCreated and stays 0 until the first surface
	 * exists.
	 */
	public static int maxTextureSize = 0;

	/**
	 * Unit quad in triangle-strip order (bottom-left, bottom-right, top-left, top-right); every
	 * sprite draws these four vertices, sized by glScalef in putSprite.
	 */
	static final float[] squareVertices = { -1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f };



	private GestureDetector gd;

	private NovelGameActivity activity;

	/**
	 * Scenes in visit order, ending with the current one; returnSceneNow drops the last entry and
	 * reactivates the one before it.
	 */
	private LinkedList<ModelBase> sceneHistory;

	/**
	 * Copy-on-write lets onDrawFrame remove a task while iterating, because the loop walks a
	 * snapshot.
	 */
	private CopyOnWriteArrayList<SimpleTask> task = new CopyOnWriteArrayList<SimpleTask>();
	public volatile boolean taskSync = false;

	protected int displayWidth;
	protected int displayHeight;

	protected float scale = 1f;
	private float drawOffsetX = 0f;
	private float drawOffsetY = 0f;

	private float touchOffsetX = 0f;
	private float touchOffsetY = 0f;




	/**
	 * 現在のモデル
	 */
	private ModelBase model;

	/**
	 * 移動先のモデル
	 */
	private ModelBase nextModel;

	public WebView webview = null;

	private boolean returnScene = false;

	private VideoView video;
	private LinearLayout videoLayout;

	private KeyAdapter staticKeyAdapter;

	private static final long ONE_SEC_TO_NANO = TimeUnit.SECONDS.toNanos(1);
	private static final long ONE_MILLI_TO_NANO = TimeUnit.MILLISECONDS.toNanos(1);

	public boolean keyOperate = true;

	/**
	 * Frame pacing: startTime is the intended start of the next frame, and oneCycle is floor(1e9 /
	 * 30) = 33,333,333 ns, a 30 fps target.
	 */
	long startTime = System.nanoTime();
	long oneCycle = (long) Math.floor((double) ONE_SEC_TO_NANO / 30d);
	private long fpsCount = 0;
	long elapsedTime;
	long sleepTime;
	static int count = 0;

	private float red;
	private float blue;
	private float green;

	public boolean pauseDraw;
	/**
	 * Full-screen overlay faded during scene transitions; while it is null the transition
	 * countdown is never decremented.
	 */
	public Sprite white;

	public ViewController(NovelGameActivity cont) {
		super(cont);

		setRenderer(this);

		sceneHistory = new LinkedList<ModelBase>();

		activity = cont;

		gd = new GestureDetector(activity.getApplicationContext(), this);

		staticKeyAdapter = new KeyAdapter();

		taskSync = true;


	}

	/**
	 * Rounds up to a power of two by smearing the highest set bit into every lower bit: 1000
	 * becomes 999, then 1023, then 1024; 1024 stays 1024; 0 gives 0 and negatives give 0.
	 */
	int roundup2(int x) {
		if (x < 0)
			return 0;
		--x;
		x |= x >> 1;
		x |= x >> 2;
		x |= x >> 4;
		x |= x >> 8;
		x |= x >> 16;
		return x + 1;
	}

	public void enableScrollGesture(){

	}

	/**
	 * Requires nextModel to be set. Destroys the old model before activating the new one, then
	 * records it in history unless an equal entry is already there.
	 */
	private synchronized void changeSceneNow(){
		model.onDestroy();
		model = nextModel;

		model.onActivate();
		if(!sceneHistory.contains(nextModel)){
			sceneHistory.add(nextModel);
		}

		if(NovelGameActivity.isDebug(activity)){
			Log.d("changeSceneNow", nextModel.toString());
		}

		nextModel = null;
	}

	public synchronized void changeScene(ModelBase m,boolean wait){

		// A call made while a transition is still counting down is dropped, so only the first of
		// several requests within 30 frames takes effect.
		if (changeSceneWait > 0) return;


		changeSceneWait = 30;

		nextModel = m;
		returnScene = false;


		// With wait, the swap happens at once on the calling thread and the counter becomes -1, so
		// no fade runs and input is accepted immediately.
		if(wait){
			changeSceneNow();
			changeSceneWait = -1;
		}

	}
	/**
	 * Transition countdown in frames: 30 when a change starts; positive values block input and new
	 * changes; once idle it keeps falling below zero.
	 */
	private int changeSceneWait;

	public synchronized void changeScene(ModelBase m){
		changeScene(m, false);
		returnScene = false;
	}

	/**
	 * With fewer than two history entries nothing changes and the current model stays active.
	 */
	private synchronized void returnSceneNow(){

		// 前のシーンがある場合 (the history ends with the current scene, so two entries or more)
		if(sceneHistory.size() >=2){
			model.onDestroy();
			sceneHistory.removeLast();
			model = sceneHistory.getLast();
			model.onActivate();
		}

		if(NovelGameActivity.isDebug(activity)){
			Log.d("ReturnSceneNow", sceneHistory.toString());
		}
	}

	/**
	 * Does not check changeSceneWait, so a call mid-transition restarts the countdown at 30;
	 * returnScene stays true after the swap, so later calls are ignored until changeScene resets
	 * it.
	 */
	public synchronized void returnScene(){

		if(returnScene)return;

		changeSceneWait = 30;
		returnScene = true;

		if(NovelGameActivity.isDebug(activity)){
			Log.d("ReturnScene", sceneHistory.toString());
		}

	}

	/**
	 * Leaves the current model as the only history entry, so a following return has nothing to go
	 * back to.
	 */
	public synchronized void clearScene(){
		sceneHistory.clear();

		sceneHistory.add(model);
		Resource.clearCache();
		System.gc();

		Log.d("ViewController","シーン履歴をクリアします");
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// While a transition runs, the event reaches neither the gesture detector nor the models.
		if(changeSceneWait > 0) return false;

		try {
			// Feeding the detector first means onScroll, onFling and onSingleTapUp run inside this
			// call, before the press and release dispatch below.
			gd.onTouchEvent(e);
			PointF p = displayToScreen(e.getX(), e.getY());

			ModelBase tmp = model;

			if(tmp == null)return true;



			CopyOnWriteArrayList<ModelBase> models = new CopyOnWriteArrayList<ModelBase>();
			do{

				models.add(tmp);
				tmp = tmp.getNextModel();

			}while(tmp != null);

			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				if (pressTime > 0) return false;
				// A lower model sees the press only if the model above returned true and is not
				// breakable.
				for (int i = models.size() - 1; i >= 0; i--) {
					if (!models.get(i).onPressed(p.x, p.y)) break;
					if (models.get(i).breakable) break;
				}

				pressTime = TAP_WAIT;
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				if (releaseTime > 0) return false;
				for (int i = models.size() - 1; i >= 0; i--)
				{
					if (!models.get(i).onReleased(p.x, p.y)) break;
					if (models.get(i).breakable) break;
				}

				releaseTime = TAP_WAIT;
			}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;

	}



	/**
	 * Every model in the chain gets the scroll, with no stop rule. Start and end positions are raw
	 * view pixels, the deltas are divided by scale, and the end point is also given in game
	 * coordinates.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {

		if(changeSceneWait > 0) return false;

		if(e1 == null || e2 == null || model == null) return true;

		ModelBase tmp = model;
		do{
			PointF p = displayToScreen(e2.getX(), e2.getY());
			tmp.onScroll(e1.getX(), e1.getY(),e2.getX(), e2.getY(),distanceX / scale, distanceY / scale, p.x,p.y);
			if(tmp.getNextModel() == null) break;

		}while((tmp = tmp.getNextModel()) != null);


		return false;
	}

	public PointF displayToScreen(float x , float y){
		// Converts view pixels to game coordinates: remove the letterbox offset (in view pixels),
		// divide by scale, then subtract 88. Assuming a 1136-wide game screen inside a 960-wide
		// area, that is (1136-960)/2 = 88, which matches the +88 added in putSprite.
		return new PointF((float)(x - drawOffsetX)/scale - 88,(float)(y - drawOffsetY)/scale);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {

		if(changeSceneWait > 0) return false;

		ModelBase tmp = model;

		ModelBase.Dir d = ModelBase.Dir.NEUTRAL;

		// The threshold is 960 pixels per second. A vertical swipe overrides a horizontal one only
		// when it is faster: vx = 1200, vy = 1500 gives DOWN, while vx = 1500, vy = 1200 stays
		// RIGHT. Below the threshold every model gets NEUTRAL.
		if (vx > 960.0f) {
			d = ModelBase.Dir.RIGHT;
		}
		if (vx < -960.0f) {
			d = ModelBase.Dir.LEFT;
		}
		if (vy > 960.0f && Math.abs(vx) < Math.abs(vy)) {
			d = ModelBase.Dir.DOWN;
		}
		if (vy < -960.0f && Math.abs(vx) < Math.abs(vy)) {
			d = ModelBase.Dir.UP;
		}



		do{
			tmp.onFling(d);
			tmp = tmp.getNextModel();
		}while(tmp != null);


		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	public void onShowPress(MotionEvent e) {

	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		try {
			// clickTime is checked before the transition counter and is rearmed only after a tap
			// was actually dispatched.
			if (clickTime <= 0) {

				if(changeSceneWait > 0) return false;

				ModelBase tmp = model;
				PointF p = displayToScreen(e.getX(), e.getY());

				CopyOnWriteArrayList<ModelBase> models = new CopyOnWriteArrayList<ModelBase>();
				do{
					models.add(tmp);
					tmp = tmp.getNextModel();
				}while(tmp != null);


				for (int i = models.size() - 1; i >= 0; i--) {
					if (!models.get(i).onClicked(p.x, p.y)) break;
					if (models.get(i).breakable) break;
				}
				clickTime = TAP_WAIT;


			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}



	private int pressTime;
	private int releaseTime;
	private int clickTime;
	private int centerkeyTime;

	public void onBackKey() {

		if(changeSceneWait > 0) return;

		// Back and menu keys go to every model in the chain when keyOperate is set, with no
		// debounce.
		if (keyOperate) {
			ModelBase tmp = model;

			do{
				tmp.onBackKey();
				tmp = tmp.getNextModel();
			}while(tmp != null);
		}
	}

	public void onMenuKey() {

		if(changeSceneWait > 0) return;

		if (keyOperate) {
			ModelBase tmp = model;

			do{
				tmp.onMenuKey();
				tmp = tmp.getNextModel();
			}while(tmp != null);
		}

	}

	/**
	 *  十字キーの入力
	 * @param direction
	 */
	public void onArrowKey(IArrowKeyListener.Direction direction) {

		if(changeSceneWait > 0) return;

		// The static adapter receives arrows even when keyOperate is false.
		staticKeyAdapter.onArrowKey(direction);

		if(keyOperate){
			ModelBase tmp = model;
			do{
				tmp.onArrowKey(direction);
				tmp = tmp.getNextModel();
			}while(tmp != null);
		}
	}

	public void onCenterKey() {

		// A center press first dismisses any playing video, even during debounce or a transition.
		if(video != null)removeVideoView();

		if (centerkeyTime > 0) return;

		if(changeSceneWait > 0) return;

		staticKeyAdapter.onCenterKey();


		if(keyOperate){
			ModelBase tmp = model;
			do{
				tmp.onCenterKey();
				tmp = tmp.getNextModel();
			}while(tmp != null);

			// The debounce is armed only when the models received the key.
			centerkeyTime = TAP_WAIT;
		}

	}

	public abstract class ControllerCallBack {

		public abstract void finished();
	}


	public KeyAdapter getStaticKeyAdapter() {
		return staticKeyAdapter;
	}

	/**
	 * Sent to the whole chain without the transition and keyOperate checks used for input.
	 */
	public void onPurchaseStateChanged() {

		ModelBase tmp = model;
		do{
			tmp.onPurchaseStateChanged();
			tmp = tmp.getNextModel();
		}while(tmp != null);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		ModelBase tmp = model;

		if (tmp == null) return;


		do{
			tmp.onWindowFocusChanged(hasFocus);
			tmp = tmp.getNextModel();
		}while(tmp != null);

		if(!hasFocus && video != null){
			video.pause();
		}else if(hasFocus && video != null){
			video.start();
		}

	}

	public void pauseVideo(){
		if(video != null)video.pause();
	}

	public void resumeVideo(){
		if(hasWindowFocus() && video != null)video.start();
	}

	/**
	 * A different GL instance means a new context whose texture names are gone, so textures are
	 * re-uploaded and the bind cache is reset before drawing.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (Resource.getGLInstance() != gl) {

			Resource.setGLInstance(gl, this);
			Resource.restoreTexture();
			// No texture is bound in the new context yet.
			textureId = -1;

		}



		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Only on the first surface does the splash model become the first scene and history
		// entry; later surfaces keep the existing scene.
		if (model == null) {


			model = new SplashModel(activity.getApplicationContext(),this);
			sceneHistory.add(model);
			model.onActivate();
		}


		// Query the maximum texture size

		int[] maxSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

		Log.i("onSurfaceCreated", "Max Size:"+maxSize[0]);

		maxTextureSize = maxSize[0];

		// A maximum texture size of 1136 or less is rejected. The heap check compares maxMemory in
		// megabytes against 24.
		if(maxSize[0] <= SCREEN_WIDTH) NovelGameActivity.showDialog("お使いの端末は非対応です(GL_MAX_TEXTURE_SIZE)");
		if(Runtime.getRuntime().maxMemory()/1024/1024 < MINIMUM_HEAP) NovelGameActivity.showDialog("お使いの端末は非対応です(HEAP_SIZE)");

	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {

		float deviceAspectRatio = (float) w / (float) h;

		// Example: 1920×1080 gives 1.778, above 1.775, so scale = 1080 / 640 = 1.6875, the drawn
		// width is 1917, and drawOffsetX = (int) 3 / 2 = 1.
		if (deviceAspectRatio > ASPECT_RATIO) {
			//縦に対して横長の場合、横の真ん中に設置する黒い領域ができる
			scale = (h * 1.0f) / SCREEN_HEIGHT;
			drawOffsetX = (int) (w - scale * SCREEN_WIDTH) / 2;
			drawOffsetY = 0;
		} else if (deviceAspectRatio < 1.5) {
			//縦に対して横短の場合、上下に黒い領域ができる
			scale = (w * 1.0f) / (SCREEN_HEIGHT*1.5f);
			// Below 1.5 the scale fits a 960-wide area: 1024×768 gives scale 1.0667, drawOffsetY =
			// 85 / 2 = 42 and drawOffsetX = -187 / 2 = -93, so only the central 960 columns of the
			// 1136 width show.
			drawOffsetY = (int) (h - scale * SCREEN_HEIGHT) / 2;
			drawOffsetX = (int) (w - scale * SCREEN_WIDTH) / 2;
		}else{
			//PCのようにこっちに来ることも
			scale = (h * 1.0f) / SCREEN_HEIGHT;
			drawOffsetX = (int) (w - scale * SCREEN_WIDTH) / 2;
			drawOffsetY = 0;
		}

		displayWidth = w;
		displayHeight = h;

		// A negative offset makes the viewport extend past the view edges, which is what crops the
		// sides.
		gl.glViewport((int) drawOffsetX, (int) drawOffsetY,(int) (w - 2f * drawOffsetX), (int) (h - 2f * drawOffsetY));

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		gl.glOrthof(-GL_WIDTH, GL_WIDTH, -GL_HEIGHT, GL_HEIGHT, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		if (Resource.getGLInstance() != gl) {

			Resource.setGLInstance(gl, this);
		}


		// Set once per surface change and reused by every draw call. GL needs a direct buffer in
		// native byte order, at 4 bytes per float.
		ByteBuffer bb = ByteBuffer.allocateDirect(squareVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(squareVertices);
		((Buffer) vertexBuffer).position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);

	}



	/**
	 * Textures are restored before super.onResume resumes the GL thread.
	 */
	public void onResume(){
		Resource.restoreTexture();
		super.onResume();
	}

	public void onDrawFrame(GL10 gl) {

		try {

			if (pauseDraw) return;
			gl.glClearColor(red, green, blue, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			ModelBase current = model;

			// Later models in the chain draw on top, and each model's internalFrame runs before
			// its sprites are drawn.
			do {

				current.internalFrame();
				//モデルの更新

				CopyOnWriteArrayList<Sprite> objs = current.getChildren();

				for (Sprite obj : objs) {

					if (!obj.isVisible()) continue;
					if (obj.getTexture() == null) continue;
					if (pauseDraw) continue;
					putSprite(gl, obj, current);

				}

				if (current.getNextModel() != null) {
					current = current.getNextModel();
				} else {
					break;
				}
			} while (true);


			// From 30 down to 16 the overlay fades in (at 25 alpha is 5/15). At exactly 15 the
			// scene is swapped or returned. From 14 to 1 it fades out with alpha wait/15.
			if (white != null) {

				if (changeSceneWait > TRANS_TIME) {
					white.setAlpha((30 - changeSceneWait) / (float) TRANS_TIME);
				} else if (changeSceneWait == TRANS_TIME && !returnScene) {
					changeSceneNow();
				} else if (changeSceneWait == TRANS_TIME && returnScene) {
					returnSceneNow();
				} else if (changeSceneWait < TRANS_TIME && changeSceneWait > 0) {
					white.setAlpha(changeSceneWait / (float) TRANS_TIME);
				}

				if (white.isVisible() && white.getTexture() != null && !pauseDraw) {
					// Placed with the root model's offsets and scale and drawn after every model,
					// so it covers the whole chain.
					putSprite(gl, white, model);
				}

				changeSceneWait--;
			}

			pressTime--;
			releaseTime--;
			clickTime--;
			centerkeyTime--;

			if (taskSync) {

				// Each task runs once with its self value and is then removed; tasks added during
				// this loop are outside the snapshot and wait for the next frame.
				for (SimpleTask t : task) {
					t.run(t.self);
					task.remove(t);
				}
			}


			// Texture names can only be deleted on the thread owning the GL context, so queued
			// destructions are carried out here.
			for (Texture t : Resource.getInstance(getContext()).getDestroyTexture()) {
				synchronized (t) {
					int[] tex = new int[1];
					tex[0] = t.textureId;
					gl.glDeleteTextures(1, tex, 0);
					Resource.getInstance(getContext()).getDestroyTexture().remove(t);
				}

			}


		} catch (Exception e) {
			e.printStackTrace();

		}

		fpsCount++;

		if (fpsCount > 30) {
			fpsCount = 0;

		}

		// If the frame took 10 ms, sleepTime is 23.3 ms and Thread.sleep gets 23. A frame over
		// 32.3 ms still sleeps the 1 ms minimum. startTime becomes the intended wake-up time.
		elapsedTime = System.nanoTime() - startTime;

		sleepTime = (oneCycle - elapsedTime);

		if (sleepTime < ONE_MILLI_TO_NANO) {
			sleepTime = ONE_MILLI_TO_NANO;
		}

		startTime = System.nanoTime() + sleepTime;
		try {
			Thread.sleep(sleepTime / 1000 / 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private int textureId;
	/**
	 * The two 180° rotations combine to (x, -y, -z), so game y grows downward.
	 */
	private void putSprite(GL10 gl, Sprite obj, ModelBase current) {

		Texture tex;

		if ((tex = obj.getTexture()) == null) return;

		if (!tex.isActive) return;

		gl.glLoadIdentity();

		gl.glRotatef(180 + obj.yRotate, 0, 1, 0);
		gl.glRotatef(180, 0, 0, 1);
		// Maps game pixels to GL units: ((x + offsets + modelX + 88) × model scale − 568) / 568 ×
		// 1.775, which is (px − 568) / 320. A sprite at x = 0 in a model at 0 with scale 1 lands
		// at −1.5.
		gl.glTranslatef((float) (((double) obj.x + obj.offsetX + current.modelX + 88.0) * (double) current.scaleValue - (double) SCREEN_WIDTH / 2.0) / (float) (SCREEN_WIDTH / 2f) * GL_WIDTH , (float) (((double) obj.y + obj.offsetY + current.modelY) * (double) current.scaleValue  - (double) BASE_LENGTH / 2.0) / (float) (BASE_LENGTH / 2f), 0.0f);
		// Shifts by half the scaled size (width / 640 GL units is width / 2 pixels), so x and y
		// name the sprite's top-left corner, not its center.
		gl.glTranslatef( (float) (obj.scaleValueX * current.scaleValue * obj.width) / (SCREEN_WIDTH) * GL_WIDTH, (float)(obj.scaleValueY * obj.height * current.scaleValue) / BASE_LENGTH * GL_HEIGHT, 0);

		// Only positive angles are applied, turning about the sprite center after the corner
		// shift.
		if (obj.rotate > 0) {
			gl.glRotatef(obj.rotate, 0, 0, 1);
		}

		if ( obj.xRotate > 0 ) {
			gl.glRotatef(obj.xRotate, 1, 0, 0);
		}



		// Scales the ±1 quad to width/640 by height/640 GL units, which is width by height game
		// pixels.
		gl.glScalef((float)(obj.width*1f/BASE_LENGTH * (float)obj.scaleValueX), (float)(obj.height*1f/BASE_LENGTH * (float)obj.scaleValueY), 1.0f);



		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tex.texcoordsBuffer );
		// The last bound id is cached in a field; a new context clears it in onSurfaceCreated.
		if(this.textureId != tex.textureId) {
			// 直前と異なるテクスチャの場合のみバインドする
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
			this.textureId = tex.textureId;
		}

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, obj.colorBuffer);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	}


	/**
	 * OpenGlViewを付けたままFrameLayoutにVideoViewをアタッチ
	 */
	public void showVideoView(final String name){


		// The path is the stored download folder plus name; without a stored folder the prefix is
		// "/".
		final String filepath = activity.getSharedPreferences(DownloadActivity.SAVE_NAME, Context.MODE_PRIVATE).getString(DownloadActivity.FILE_PATH, "/");
		NovelGameActivity.post(new Runnable(){
			public void run() {


				video = new VideoView(activity){
					@Override
					public boolean onTouchEvent(MotionEvent e){
						// タッチで動画を終了する
						removeVideoView();
						return super.onTouchEvent(e);
					}
				};

				if (Build.VERSION.SDK_INT >= 14){
					// バーチャルボタンを消す。
					video.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}

				video.setVideoPath(filepath+name);
				Log.d("VideoView", "動画を再生します"+filepath+name);
				File f = new File(filepath+name);
				// A missing file is only logged, and playback is still attempted.
				if(!f.exists()){
					Log.e("VideoView", filepath+name +"は存在しません");
				}
				video.setFocusable(true);
				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer arg0) {
						removeVideoView();
					}

				});

				videoLayout = new LinearLayout(activity);

				videoLayout.addView(video, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				videoLayout.setGravity(Gravity.CENTER);
				//OpenGLViewの手前にする処理
				activity.addFrameView(videoLayout);

				// The black clear color and the hidden GL view leave only the video visible.
				setColor(0,0,0);
				video.start();
				setVisibility(View.INVISIBLE);
				SoundResource.stopBGM();

			}});


	}

	public void showVideo(String path){

		MediaPlayer m = new MediaPlayer();
		String filePath = activity.getSharedPreferences(DownloadActivity.SAVE_NAME, Context.MODE_PRIVATE).getString(DownloadActivity.FILE_PATH, "/");


		try {
			m.setDataSource(filePath+path);

			m.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		m.setDisplay(getHolder());


		m.start();

	}


	public void removeVideoView(){



		// The runnable checks video again because a touch and a completion can both post before
		// the first run clears it.
		if(video != null){
			NovelGameActivity.post(new Runnable(){
				public void run() {

					if(video != null){
						video.stopPlayback();
						video.setOnCompletionListener(null);
						video = null;
					}

					setVisibility(View.VISIBLE);
					if(videoLayout != null)activity.removeFrameView(videoLayout);
					// Queued so that changeScene runs on the render thread during the next frame;
					// it is dropped if a transition is already counting down.
					addTask(new SimpleTask(0){
						@Override
						public void run(Object self){
							changeScene(new TitleModel(activity, ViewController.this));
						}
					});

				}
			});

			SoundResource.stopBGM();

		}

	}

	public void addTask(SimpleTask t){
		task.add(t);
	}

	/**
	 * run receives the object given through setSelf, which is null unless set.
	 */
	public abstract class SimpleTask extends GameObject{

		Object self;
		int time;

		public SimpleTask(int time){
			this.time = time;
		}

		public SimpleTask setSelf(Object s){
			self = s;
			return this;
		}
		public abstract void run(Object self);
	}

	/**
	 * The stored values become the clear color at the start of every frame.
	 */
	public void setColor(float r, float g, float b) {
		red = r;
		blue = b;
		green = g;

	}

}
