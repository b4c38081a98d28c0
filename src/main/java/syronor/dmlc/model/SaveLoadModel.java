/*
 * Runs a screen that lists save slots six per page over five pages, and either writes the current
 * game to a chosen slot or loads one, depending on the saveload flag given to the constructor.
 * onActivate builds the fixed sprites and page buttons; movePage rebuilds the six slot buttons
 * inside a queued controller task and rewires keyAdapter's key grid for them. Page buttons, swipes
 * and arrow keys all lead to movePage, while dialogLock blocks paging and key input while a
 * confirmation Dialog is open. Loading is delayed: loadCount counts down in internalFrame, which
 * loads the slot and changes scene when it reaches 1. The menu key starts a cloud backup or
 * restore through CloudSave, first adding a login WebView when not logged in.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Map;

import jp.syronor.cloudsave.CloudSave;
import jp.syronor.cloudsave.CloudSaveError;

import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.NovelGameActivity;
import syronor.dmlc.Resource;
import syronor.dmlc.SoundResource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.Dialog;
import syronor.dmlc.object.ResourceDef;
import syronor.dmlc.object.SaveData;

public class SaveLoadModel extends ModelBase {

	private Button closeButton;
	private WebView webView;
	private CloudSave cloudSave;
	private MainModel main;
	private KeyAdapter keyAdapter;
	/**
	 * Current page, 0 to 4; it shows slots page*6 to page*6+5.
	 */
	private int page=0;
	/**
	 * One indicator per page at x = i*100+260; ball sits over the current one.
	 */
	private Sprite pageButton[]=new Sprite[5];
	/**
	 * Holds both the slot Buttons and their label sprites for the shown page, so movePage can
	 * remove them all; only the Button entries go into the key grid.
	 */
	ArrayList<Sprite> saveButtons =new ArrayList<Sprite>();
	Sprite ball;
	/**
	 * move counts frames left in the ball's slide and moveDir is pixels per frame; 5 frames of 20
	 * px cover the 100 px between indicators.
	 */
	int move=0;
	int moveDir=0;
	/**
	 * Set to 5 in onActivate and decremented each frame; slot clicks are ignored until it is below
	 * zero, so for the first frames after activation.
	 */
	private int wait;
	boolean dialogLock=false;
	/**
	 * -1 when idle; loadDialog sets 30. While it is above 0, the return button and the back, arrow
	 * and center keys do nothing.
	 */
	int loadCount=-1;
	int loadSlot;
	/**
	 * True for the save screen, false for the load screen.
	 */
	boolean saveload;
	public SaveLoadModel(Context parent, ViewController controller,boolean saveload,MainModel main) {
		super(parent, controller);
		this.saveload=saveload;
		this.main=main;
		cloudSave = new CloudSave(NovelGameActivity.getActivity());
	}
	@Override
	public void onActivate() {
		// Created before movePage runs, because the queued task fills this adapter.
		keyAdapter=new KeyAdapter();
		add(keyAdapter);
		syronor.dmlc.Button ret=new syronor.dmlc.Button(10, 10, Resource.texture("b01_off") , 50) {
			
			@Override
			public void onReleased() {
				if(loadCount<=0){
					controller.returnScene();
				}
			}
		};
		add(ret);
		ret.setPressedImage(Resource.texture("b01_on"));

		Texture t;
		if(saveload){
			t=Resource.texture("l02");
		}else{
			t=Resource.texture("l01");
		}
		// Centres the banner on x = 480; a 400 px wide texture gives x = 280.
		Sprite banner=new Sprite(-t.getWidth()/2+480, 10, t, 60);
		add(banner);
		ball=new Sprite(260, 580, Resource.texture("p01"), 60);
		add(ball);
		for(int i=0;i<5;i++){
			// The hit box starts 25 px left of its indicator and is 100 px square.
			syronor.dmlc.Button b=new syronor.dmlc.Button(i*100+260-25, 535, null, 50){
				int index;
				@Override
				public void onClicked() {
					movePage(index,true);
					super.onClicked();
				}
				// The loop variable cannot be used in the anonymous class, so the index is set
				// after construction; returning this allows the chained call.
				syronor.dmlc.Button setIndex(int i){
					index=i;
					return this;
				}
			}.setIndex(i);
			add(b);
			b.width=100;
			b.height=100;
			Sprite s=new Sprite(i*100+260,580, Resource.texture("p02"),50);
			add(s);
			pageButton[i]=s;
		}
		movePage(0, true);
		wait=5;
		Sprite back=new Sprite(-88, 0, Resource.texture("title_back"),0){
			public void internalFrame() {
				// Alpha follows |sin(frame*0.02)|*0.7, so it pulses between 0 and 0.7 about every
				// 157 frames.
				setAlpha((float)Math.abs(Math.sin(currentFrame*0.02) * 0.7));
				super.internalFrame();
			}
		};
		back.scaleValueX=1.109375;
		back.scaleValueY=1.25;
		add(back);
		// Switches to the page with the newest save without moving the ball directly;
		// internalFrame snaps the ball to page*100+260 while move is 0.
		movePage(newestPage(), false);
		super.onActivate();
	}

	/**
	 * Does nothing while dialogLock is set. isMessage true moves the ball at once; false leaves
	 * the ball to the slide that onFling starts.
	 */
	void movePage(final int p,boolean isMessage){
		if(!dialogLock){
			controller.addTask(controller.new SimpleTask(0) {
				@Override
				public void run(Object self) {
					int select=-1;
					int buttonIdx=0;
					// Records the position of the selected button, counting only Button entries,
					// so the same position is selected again on the new page.
					for(Sprite s:saveButtons){
						s.remove();
						if(keyAdapter.getSelect()==s){
							select=buttonIdx;
						}
						if(s instanceof syronor.dmlc.Button){
							buttonIdx+=1;
						}
					}
					saveButtons.clear();
					page=p;
					for(int row=0;row<3;row++){
						for(int col=0;col<2;col++){
							// E.g. page 2, row 1, col 0 gives slot 14 at x = 15, y = 250.
							saveSlot(row*2+col+page*6, col*480+15, row*160+90);
						}
					}
					// saveSlot adds exactly one Button per slot, so six calls fill this array.
					syronor.dmlc.Button[] arr=new syronor.dmlc.Button[6];
					int i=0;
					for(Sprite s:saveButtons){
						if(s instanceof syronor.dmlc.Button){
							arr[i]=(syronor.dmlc.Button) s;
							i+=1;
						}
					}
					keyAdapter.clear();
					// The task named flingRight calls onFling(Dir.LEFT), which advances a page;
					// flingLeft goes back a page.
					ViewController.SimpleTask flingRight = controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							onFling(Dir.LEFT);
						}
					};
					ViewController.SimpleTask flingLeft = controller.new SimpleTask(0) {
						@Override
						public void run(Object self) {
							onFling(Dir.RIGHT);
						}
					};
					// Each button is linked to its neighbours in the 2×3 grid with vertical wrap
					// (0 and 4, 1 and 5); the outer side of the left column goes back a page and
					// that of the right column goes forward.
					keyAdapter.add(arr[0], arr[4], arr[2], flingLeft, arr[1]);
					keyAdapter.add(arr[1], arr[5], arr[3], arr[0], flingRight);
					keyAdapter.add(arr[2], arr[0], arr[4], flingLeft, arr[3]);
					keyAdapter.add(arr[3], arr[1], arr[5], arr[2], flingRight);
					keyAdapter.add(arr[4], arr[2], arr[0], flingLeft, arr[5]);
					keyAdapter.add(arr[5], arr[3], arr[1], arr[4], flingRight);
					keyAdapter.setFirst(arr[0]);
					if(select>=0){
						keyAdapter.select(arr[select]);
					}
			}}

					);
			if(isMessage){
				ball.x=p*100+260;
			}
		}
	}
	/**
	 * Scans slots 1 to 29, leaving out the auto save in slot 0, for the latest saved time and
	 * returns its page. E.g. slot 13 gives 13/6 = 2; with no saves the default slot 1 gives page
	 * 0.
	 */
	int newestPage(){
		long time=0;
		int slot=1;
		for(int i=1;i<30;i++){
			long t=SaveData.getSavedTime(i);
			if(t>time){
				time=t;
				slot=i;
			}
		}
		return slot/6;
	}
	void saveSlot(final int slot,int x,int y){
		syronor.dmlc.Button button =new syronor.dmlc.Button(x,y,Resource.texture("c02_off") ,30 ) {
			@Override
			public void onClicked() {
				// In save mode slot 0 cannot be overwritten; in load mode only active slots open a
				// dialog, and only while no load is pending.
				if(wait<0){
					if(saveload){
						if(slot!=0){
							saveDialog(slot);
						}
					}else{
						if(SaveData.isActive(slot)&&loadCount<0){
							loadDialog(slot);
						}
					}
				}
				super.onReleased();
			}
		};
		add(button);
		saveButtons.add(button);
		String text="";
		if(SaveData.isActive(slot)){
			// Active label: "DATA"+slot, or AUTO SAVE for slot 0, then the script title if
			// ResourceDef.scriptTitle has one, then @n and the saved date and time, drawn in
			// 0xff00ffff instead of the white used for empty slots.
			text="DATA"+slot;
			if(slot==0){
				text="AUTO SAVE";
			}
			String str=SaveData.getScriptName(slot);
			String title="";
			if(ResourceDef.scriptTitle.containsKey(str)){
				title=ResourceDef.scriptTitle.get(str);
			}
			Sprite s=Resource.splitTextSprite(x,y , 40, text+title+"@n "+DateUtils.formatDateTime(context, SaveData.getSavedTime(slot), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME), 30, 0xff00ffff, 450, 140, true);
			add(s);
			saveButtons.add(s);
		}else{
			text="DATA"+slot+"@n" + "NO DATA";
			// For an empty slot 0 the label is only AUTO SAVE, without NO DATA.
			if(slot==0){
				text="AUTO SAVE";
			}
			Sprite s=Resource.splitTextSprite(x,y , 40, text, 30, 0xffffffff, 450, 140, true);
			add(s);
			saveButtons.add(s);
		}

	}
	void cloudSaveDialog() {
		Dialog d = new Dialog(100, "\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u3092@n\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u3057\u307e\u3059\u3002@n\u65e2\u5b58\u306e\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u306f\u4e0a\u66f8\u304d\u3055\u308c\u307e\u3059") {
			@Override
			public void onYes() {
				// When not logged in, onYes only adds the login web view and does not call
				// super.onYes.
				if (!cloudSave.checkLogin()) {
					addWebView();
				} else {
					dialogLock = false;
					// The game is written through main.save and saveCommon first, so the
					// serialized preference store includes the current state; the app's version
					// number is sent as the version string.
					main.save();
					SaveData.saveCommon();
					byte[] data = CloudSave.serializePrefs(SaveData
							.getPreference());
					cloudSave.cloudSave(
							SaveData.getVersionNumber(context) + "", data,
							cloudSave.new CloudSaveCallback() {
								@Override
								public void onSaveComplete(String version,
										CloudSaveError error) {
									if (error == null) {
										NovelGameActivity.showDialog("\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u3057\u307e\u3057\u305f\u3002\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306e\u6709\u52b9\u671f\u9650\u306f"
												+ version + "\u3067\u3059\u3002");
									} else {
										NovelGameActivity.showDialog("\u30bb\u30fc\u30d6\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002("
												+ error.info + ")");
									}
								}
							});
					// Redraws the page after the backup request is sent, without waiting for the
					// callback.
					movePage(page, true);
					super.onYes();
				}
			}

			@Override
			public void remove() {
				// Clears the lock however the dialog is closed.
				dialogLock = false;
				super.remove();
			}
		};
		add(d);
		dialogLock = true;
	}
	/**
	 * Adds a full-size login WebView with a 120×60 native close button as extra content views;
	 * both are taken off their parents when the close button is clicked or login reports back.
	 */
	void addWebView() {
		webView=cloudSave.createWebview(NovelGameActivity.getActivity(),cloudSave.new CloudLoginCallback() {
			@Override
			public void onLogin(String SyronorId, CloudSaveError error) {
				// CloudSave has hidden the web view already; both leave the screen.
				closeButton.setVisibility(View.GONE);
				((ViewGroup)webView.getParent()).removeView(webView);
				((ViewGroup)closeButton.getParent()).removeView(closeButton);
			}
		});
		NovelGameActivity.getActivity().addContentView(webView,new ViewGroup.LayoutParams(controller.getWidth(),controller.getHeight()));
		closeButton=new Button(NovelGameActivity.getActivity());
		closeButton.setText("\u9589\u3058\u308b");
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				((ViewGroup)webView.getParent()).removeView(webView);
				((ViewGroup)v.getParent()).removeView(v);
			}
		});
		NovelGameActivity.getActivity().addContentView(closeButton,new ViewGroup.LayoutParams(120,60));
	}
	void cloudLoadDialog() {
		Dialog d = new Dialog(
				100,
				"\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u304b\u3089\u30c7\u30fc\u30bf\u3092\u5fa9\u5143\u3057\u307e\u3059\u3002@n\u73fe\u5728\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306f@n\u300c\u5168\u3066\u300d\u4e0a\u66f8\u304d\u3055\u308c\u3001@n\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u30c7\u30fc\u30bf\u306f@n\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u6d88\u3048\u307e\u3059\u304c@n\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f") {
			@Override
			public void onYes() {
				if (!cloudSave.checkLogin()) {
					addWebView();
				} else {
					dialogLock = false;
					cloudSave.cloudLoad(cloudSave.new CloudLoadCallback() {
						@Override
						public void onLoadComplete(String version, String date,
								byte[] prefs, CloudSaveError error) {
							if (error == null) {
								// Restored data replaces the stored preferences only when the map
								// is not empty; an empty map writes nothing and shows no message.
								Map<String, ?> data = CloudSave
										.deserializePrefs(prefs);
								if (data.size() > 0) {
									CloudSave.writeAllPrefs(
											SaveData.getPreference(), data);
									cloudSave.cloudLoadComplete(cloudSave.new CloudCompleteCallback() {
										@Override
										public void onComplete(
												CloudSaveError error) {
											if(error!=null){
												NovelGameActivity.showDialog("\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f" + error.error);
											}else{
												NovelGameActivity.showDialog("\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u304b\u3089\u5fa9\u5143\u3057\u307e\u3057\u305f");
											}
											// Common data is reloaded whether or not
											// cloudLoadComplete reports an error.
											SaveData.loadCommon();
										}
									});
								}
							} else {
								NovelGameActivity.showDialog("\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f("
										+ error.info + ")");
							}
						}
					});
					super.onYes();
				}
			}

			@Override
			public void remove() {
				dialogLock = false;
				super.remove();
			}
		};
		add(d);
		dialogLock = true;
	}
	void saveDialog(final int slot){
		Dialog d=new Dialog(100, "\u30bb\u30fc\u30d6\u3057\u3066\u3082\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f") {
			@Override
			public void onYes() {
				dialogLock=false;
				// main.save captures the running game before saveSlot copies it into the chosen
				// slot; movePage then redraws the labels.
				main.save();
				SaveData.saveCommon();
				SaveData.saveSlot(slot);
				NovelGameActivity.showToast("\u30bb\u30fc\u30d6\u3057\u307e\u3057\u305f");
				movePage(page, true);
				super.onYes();
			}
			public void remove() {
				dialogLock=false;
				super.remove();
			}
		};
		add(d);
		dialogLock=true;
	}
	void loadDialog(final int slot){
		Dialog d=new Dialog(100, "\u30ed\u30fc\u30c9\u3057\u3066\u3082\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f") {
			@Override
			public void onYes() {
				SoundResource.stopBGM();
				// After this, internalFrame loads the slot on the 30th frame: it loads when the
				// value is 1, after 29 decrements.
				loadCount=30;
				loadSlot=slot;
				super.onYes();
			}
			public void remove() {
				dialogLock=false;
				super.remove();
			}
		};
		add(d);
		dialogLock=true;
	}
	@Override
	public void internalFrame() {
		wait-=1;
		if(move>0){
			move-=1;
			// Moves the ball 20 px per frame in moveDir's direction until move reaches 0.
			ball.x+=moveDir;
		}
		if(move==0){
			ball.x=page*100+260;
		}
		// loadCount keeps falling below 1 after this, so the load runs once.
		if(loadCount==1){
			SaveData.loadSlot(loadSlot);
			main.load();
			NovelGameActivity.showToast("\u30ed\u30fc\u30c9\u3057\u307e\u3057\u305f");
			controller.changeScene(main);
		}
		loadCount-=1;
		super.internalFrame();
	}
	@Override
	public void onBackKey() {
		if(loadCount<=0){
			// webView stays set after its first creation, even after it has been taken off the
			// screen.
			if(webView!=null){
				webView.goBack();
			}
			super.onBackKey();
			// The screen closes only when no dialog is open.
			if(!dialogLock){
				controller.returnScene();
			}
		}
	}
	@Override
	public synchronized void onFling(Dir d) {
		super.onFling(d);
		if (!dialogLock) {
			if (d.equals(Dir.LEFT)) {
				if (page < 4 && move == 0) {
					page += 1;
					move = 5;
					moveDir = 20;
					movePage(page, false);
				}
			} else if (d.equals(Dir.RIGHT)) {
				if (page > 0 && move == 0) {
					page -= 1;
					move = 5;
					moveDir = -20;
					movePage(page, false);
				}
			}
		}
	}
	/**
	 * The menu key offers the cloud backup on the save screen and the restore on the load screen.
	 */
	@Override
	public void onMenuKey() {
		if(!dialogLock){
			if(saveload){
				cloudSaveDialog();
			}else{
				cloudLoadDialog();
			}
		}
		super.onMenuKey();
	}
	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		// While a load is pending these keys are dropped; while a dialog is open they go only to
		// the base class, not to the slot grid.
		if(loadCount<=0){
			if(!dialogLock){
				keyAdapter.onArrowKey(direction);
			}
			super.onArrowKey(direction);
		}
	}
	@Override
	public void onCenterKey() {
		if(loadCount<=0){
			if(!dialogLock){
				keyAdapter.onCenterKey();
			}
			super.onCenterKey();
		}
	}
}
