/*
 * Shows a logo centred on a white background, turns on SaveData content switches depending on the
 * package name, then moves on to the opening video or TitleModel. Without the notice screen, frame
 * 30 stops the BGM and may start a purchase, and from frame 60 next() runs once the window has
 * focus. With it, a full-screen button appears at frame 60 on black and waits for a click or the
 * center key. next() takes effect only once, through nextFlag.
 */
package syronor.dmlc.model;

import android.content.Context;

import syronor.dmlc.Button;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.Utility;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.SaveData;

public class SplashModel extends ModelBase {
	private Sprite logo;
	private boolean ad;
	private boolean nextFlag;
	private Button adSprite;

	public SplashModel(Context parent, ViewController controller) {
		super(parent, controller);
	}
	@Override
	public void onInitialize() {
		Texture texLogo=Resource.texture("logo_large");
		logo = new Sprite(480 - texLogo.getWidth() / 2, 320 - texLogo.getHeight() / 2, texLogo, 50);
		add(logo);
		controller.setColor(1.0f, 1.0f, 1.0f);
		ad=true;
		// The notice screen is used in about half of launches, and only when SaveData.firstCheck
		// is true.
		if(Math.random()>0.5){
			ad=false;
		}
		if(!SaveData.firstCheck){
			ad=false;
		}
		// Each package-name check is independent, so a name that matches several turns on several
		// switches.
		if(NovelGameActivity.getContext().getPackageName().contains("ausp")){
			SaveData.activateAllExtra();
		}
		if(NovelGameActivity.getActivity().getPackageName().equals("syronor.dmlc")){
			SaveData.activateTrial();
		}
		if(NovelGameActivity.getActivity().getPackageName().contains("teikoku")){
			SaveData.activateAppendix();
		}
		super.onInitialize();
	}
	@Override
	public void onActivate() {
		if(NovelGameActivity.isDebug(NovelGameActivity.getContext())){
			Utility.dmlcInfo(NovelGameActivity.getActivity());
		}
		// 35 MiB, 36,700,160 bytes; a smaller heap limit brings up the low-memory dialog.
		final long MEMORY_LIMIT=35L*1024*1024;
		if(Runtime.getRuntime().maxMemory()<MEMORY_LIMIT){
			NovelGameActivity.showLowmemoryDialog();
		}
		super.onActivate();
	}

	@Override
	public void internalFrame() {
		if(!ad){
			if(currentFrame==30){
				SoundResource.stopBGM();
				if(!SaveData.firstCheck&&!SaveData.isAllExtraActivated()){
					// The purchase starts only when firstCheck is false and not all extras are
					// active.
					NovelGameActivity.post(new Runnable() {
						@Override
						public void run() {
							NovelGameActivity.getActivity().purchase("");
						}
					});
				}

			}
			// Checked every frame from 60 on, so the change waits until the window has focus.
			if (currentFrame >= 60 && controller.hasWindowFocus()) {
				if(!nextFlag){
					next();
				}
			}
		}else{
			if(currentFrame==60){
				adSprite= new Button(-88,0, Resource.texture("attention") , 100) {
					@Override
					public void onClicked() {
						next();
						super.onClicked();
					}
				};
				adSprite.scaleValueX=1.099609375;
				adSprite.scaleValueY=1.25;
				add(adSprite);
				controller.setColor(0.0f,0.0f,0.0f);
			}
		}
		super.internalFrame();
	}
	void next(){
		// Both the button click and the frame check can call this method.
		if(!nextFlag){
			nextFlag=true;
			SoundResource.stopBGM();
			// Common data is loaded before SaveData.opening is read.
			SaveData.loadCommon();
			logo.remove();
			if(adSprite!=null){
				adSprite.remove();
			}
			if(SaveData.opening){
				controller.showVideoView("op.mp4");
			}else{
				controller.changeScene(new TitleModel(context, controller));
			}
		}
	}
	@Override
	public void onCenterKey() {
		// The center key works like a click on the notice button once it exists.
		if(adSprite!=null){
			adSprite.onClicked();
		}
		super.onCenterKey();
	}
}
