/*
 * Builds a CG gallery screen from the CGs whose global flags 51 to 66 are set, holding the names
 * and texture paths in two index-aligned lists. Three background sprites sit 1136 apart and show
 * the current, previous and next image. Buttons, flings and arrow keys call left() or right(),
 * which start an 8-frame slide. internalFrame() then resets the sprites and calls setPage() to
 * load the new neighbours. Tapping the image area calls hide(), which slides the controls off
 * screen or brings them back.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.graphics.Color;
import android.util.FloatMath;

import java.util.ArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;

public class GalleryModel extends ModelBase{
	/**
	 * Frames left in the current slide; it counts down every frame and is allowed to go negative,
	 * because only the step that reaches exactly 0 starts the reset.
	 */
	private int move=0;
	/**
	 * bg shows the current page at x -88, bgLeft the next page at x 1048, and bgRight the previous
	 * page at x -1224.
	 */
	private Sprite bg,bgRight,bgLeft;
	private Button back;
	private Sprite black;
	private boolean hide=false;
	private Sprite text;
	/**
	 * How far bg may scroll up, taken from the scaled height of the current texture in setPage().
	 */
	private float scrollY;
	private Button left,right,hideButton;
	private ArrayList<String> bgName;
	private ArrayList<String> texturePath;
	/**
	 * Index into bgName and texturePath; left() and right() wrap it around both ends.
	 */
	private int page;
	/**
	 * True from the end of a slide until the queued reset has run, so input in that gap cannot
	 * start a second slide.
	 */
	private boolean moveWait=false;
	private Sprite toast;
	public GalleryModel(Context context, ViewController viewController) {
		super(context, viewController);
	}

	@Override
	public void onActivate() {
		super.onActivate();
		// Number of unlocked CGs, which is always equal to bgName.size() once the flag checks
		// finish.
		int all=0;
		bgName=new ArrayList<String>();
		texturePath=new ArrayList<String>();
		// Dark translucent band at y 540 behind the arrows and the count text; hide() moves it
		// away.
		black=new Sprite(-88, 540, Resource.texture("black"), 20);
		black.scaleValueX=71.0;
		black.scaleValueY=6.25;
		black.setAlpha(0.6f);
		add(black);
		back=new Button(20, 20, Resource.texture("b01_off"), 100) {
			public void onReleased() {
				controller.returnScene();
			}
		};
		back.breakable=true;
		add(back);
		//CG出す
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 51)){
			bgName.add("back_67");
			texturePath.add("background/back_67");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 52)){
			bgName.add("back_68");
			texturePath.add("background/back_68");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 53)){
			bgName.add("back_69");
			texturePath.add("background/back_69");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 54)){
			bgName.add("back_47");
			texturePath.add("background/back_47");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 55)){
			bgName.add("back_46");
			texturePath.add("background/back_46");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 56)){
			// Each unlocked global flag from 51 to 66 appends one CG. The order of these checks is
			// the gallery order, and bgName and texturePath must stay index-aligned.
			bgName.add("back_50");
			texturePath.add("background/back_50");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 57)){
			bgName.add("event_01");
			texturePath.add("background/event_01");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 58)){
			bgName.add("back_45");
			texturePath.add("background/back_45");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 59)){
			bgName.add("event_02");
			texturePath.add("background/event_02");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 60)){
			bgName.add("back_49");
			texturePath.add("background/back_49");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 61)){
			bgName.add("event_04");
			texturePath.add("background/event_04");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL, 62)){
			bgName.add("back_56");
			texturePath.add("background/back_56");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL,  63)){
			bgName.add("event_05");
			texturePath.add("background/event_05");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL,  64)){
			bgName.add("event_03");
			texturePath.add("background/event_03");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL,  65)){
			bgName.add("back_59");
			texturePath.add("background/back_59");
			all++;
		}
		if(FlagManager.get(FlagManager.FlagType.GLOBAL,  66)){
			bgName.add("event_06");
			texturePath.add("background/event_06");
			all++;
		}
		// Shows the unlocked count; its start point is what restoreInitialPoint() returns to after
		// hide().
		text=Resource.splitTextSprite(0, 540, 30, "獲得CG数："+all+"枚", 30, Color.WHITE,960,100,false);
		add(text);
		
		// Each sprite starts without a texture; setPage() fills all three only when at least one
		// CG is unlocked.
		bg = new Sprite(-88, 0, null, 0);
		add(bg);
		bg.scaleValueX=1.109375;
		bg.scaleValueY=1.25;
		bgLeft = new Sprite(1048, 0, null, 0);
		add(bgLeft);
		bgLeft.scaleValueX=1.109375;
		bgLeft.scaleValueY=1.25;
		bgRight = new Sprite(-1224, 0, null, 0);
		add(bgRight);
		bgRight.scaleValueX=1.109375;
		bgRight.scaleValueY=1.25;
		
		// Invisible tap area over the image region above the bottom band; hide() stretches it to
		// 640 while the controls are hidden.
		hideButton=new Button(-88, 0, null, 20) {
			@Override
			public void onClicked() {
				hide();
			}
		};
		hideButton.width=1136;
		hideButton.height=540;
		add(hideButton);
		
		left=new Button(10, 550, Resource.texture("b16_l_off"), 30) {
			@Override
			public void onReleased() {
				left();
				super.onReleased();
			}
			@Override
			public void internalFrame() {
				// Pulses alpha between 0.2 and 1.0; the abs has no effect since 0.6 ± 0.4 never
				// goes below zero.
				setAlpha((float)Math.abs(Math.sin(currentFrame*0.1)*0.4+0.6));
				super.internalFrame();
			}
		};
		right=new Button(870, 550, Resource.texture("b16_r_off"), 30) {
			@Override
			public void onReleased() {
				right();
				super.onReleased();
			}
			@Override
			public void internalFrame() {
				setAlpha((float)Math.abs(Math.sin(currentFrame*0.1)*0.4+0.6));
				super.internalFrame();
			}
		};
		add(left);
		left.breakable=true;
		left.setPressedImage(Resource.texture("b16_l_on"));
		add(right);
		right.breakable=true;
		right.setPressedImage(Resource.texture("b16_r_on"));
		// With nothing unlocked, setPage() would index an empty list, so it is skipped and page
		// stays 0.
		if(all>0){
			setPage();
		}
		
		toast=new Sprite(900, 580, Resource.texture("t03"), 30) {
			public void internalFrame() {
				// Blinks the hint by following sin(0.08 × frame); it is only visible while the
				// controls are hidden.
				float alpha=FloatMath.sin(0.08f*currentFrame);
				setAlpha(alpha);
				super.internalFrame();
			};
		};
		add(toast);
		toast.setVisible(false);
	}
	private void left(){
		// Ignores input while a slide runs (move > 0) or while its reset is still queued
		// (moveWait).
		if(move>0||moveWait){
			return;
		}
		// 142 per frame over 8 frames is 1136, which is the spacing between the sprites, so
		// bgRight (the previous page) ends where bg started.
		bg.vx=142;
		bgRight.vx=142;
		bgLeft.vx=142;
		move=8;
		page--;
		// Wraps from the first page to the last; for example, with 3 CGs and page 0 it becomes 2.
		if(page<0){
			page=bgName.size()-1;
		}
	}
	private void right(){
		if(move>0||moveWait){
			return;
		}
		bg.vx=-142;
		bgRight.vx=-142;
		bgLeft.vx=-142;
		move=8;
		page++;
		// Wraps from the last page to 0, matching the next-page texture that setPage() put in
		// bgLeft.
		if(page>bgName.size()-1){
			page=0;
		}
	}
	public void onScroll(float sx, float sy, float ex, float ey, float distanceX, float distanceY,float canvasX,float canvasY){
		// Only bg scrolls, and it is clamped to [-scrollY, 0]; with scrollY 0 it cannot move.
		bg.y-=distanceY;
		if(bg.y>0){
			bg.y=0;
		}
		if(bg.y<-scrollY){
			bg.y=-scrollY;
		}
		super.onScroll(sx, sy, ex, ey, distanceX, distanceY, canvasX, canvasY);
	}
	void setPage(){
		try {
			// Loads the current page into bg, the previous page (wrapping to the last) into
			// bgRight and the next page (wrapping to 0) into bgLeft; with a single CG all three
			// show it. Any exception is swallowed and leaves the textures as they were.
			int now=page;
			bg.setTextureAuto(Resource.texture(texturePath.get(now),"jpg"));
			if(page<=0){
				now=bgName.size()-1;
			}else{
				now=page-1;
			}
			bgRight.setTextureAuto(Resource.texture(texturePath.get(now),"jpg"));
			if(page>=bgName.size()-1){
				now=0;
			}else{
				now=page+1;
			}
			bgLeft.setTextureAuto(Resource.texture(texturePath.get(now),"jpg"));
			// The display is 640 tall; for example, a scaled height of 750 gives a scrollY of 110.
			if(bg.height*bg.scaleValueY>640){
				scrollY=(float)(bg.height*bg.scaleValueY)-640;
			}else{
				scrollY=0;
			}
		}catch (Exception e) {
		}
	}
	@Override
	public void onFling(Dir d) {
		super.onFling(d);
		// A leftward fling drags the image left to reveal the next page, so it calls right().
		if(d.equals(Dir.LEFT)){
			right();
		}else if(d.equals(Dir.RIGHT)){
			left();
		}
	}
	void hide(){
		if(!hide){
			hide=true;
			// back slides up while the bottom controls slide down, and each keeps moving until the
			// next toggle.
			back.vy=-30;
			black.vy=30;
			left.vy=30;
			right.vy=30;
			text.vy=30;
			hideButton.height=640;
			toast.setVisible(true);
		}else{
			hide=false;
			back.vy=0;
			// Velocity is zeroed before the reset so the sprite does not drift away from its
			// initial point again.
			back.restoreInitialPoint();
			black.vy=0;
			black.restoreInitialPoint();
			left.vy=0;
			left.restoreInitialPoint();
			right.vy=0;
			right.restoreInitialPoint();
			text.vy=0;
			text.restoreInitialPoint();
			hideButton.height=540;
			toast.setVisible(false);
		}
	}
	@Override
	public void internalFrame() {
		// Every frame decrements move; the slide ends on the frame it reaches 0.
		move--;
		if(move==0){
			moveWait=true;
			// The first queued task only stops the sprites; moveWait keeps input blocked until the
			// second task finishes.
			controller.addTask(controller.new SimpleTask(0) {
				@Override
				public void run(Object self) {
					bg.vx=0;
					bgLeft.vx=0;
					bgRight.vx=0;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							// Snaps each sprite back to its start column so the loop can reuse the
							// same three sprites; setPage() then retextures them for the new page.
							bg.restoreInitialPoint();
							bg.vx=0;
							bgLeft.restoreInitialPoint();
							bgLeft.vx=0;
							bgRight.restoreInitialPoint();
							bgRight.vx=0;
							setPage();
							moveWait=false;
						}
					});
				}
			});
		}
		super.internalFrame();
	}
	@Override
	public void onBackKey() {
		controller.returnScene();
		super.onBackKey();
	}
	@Override
	public void onArrowKey(IArrowKeyListener.Direction dir) {
		if(dir==IArrowKeyListener.Direction.LEFTKEY){
			left();
		}else if(dir==IArrowKeyListener.Direction.RIGHTKEY){
			right();
		}
		super.onArrowKey(dir);
	}
	@Override
	public void onCenterKey() {
		// Guards against a center key press arriving before onActivate() has created the button;
		// the press then toggles hide() just like a tap.
		if(hideButton!=null){
			hideButton.onClicked();
		}
		super.onCenterKey();
	}
}
