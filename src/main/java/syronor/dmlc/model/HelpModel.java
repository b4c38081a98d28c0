/*
 * Runs a two-pane help screen. The left window lists entry titles read from script files, and the
 * right window shows the text and images of the chosen entry. toHelp and toRule rebuild the list,
 * calling helpButton once per title. A released title reaches showWindow through a deferred
 * controller task. nextWindow steps through the shared label list. leftWindow.scrollable acts as
 * the mode flag: true means browsing the list and false means reading an entry, and the back,
 * arrow and show logic all branch on it. waitTime is reset to 10 on activation and counts down
 * each frame, and showWindow does nothing until it reaches 0.
 */
package syronor.dmlc.model;

import android.content.Context;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.dmlc.Button;
import syronor.dmlc.IArrowKeyListener;
import syronor.dmlc.KeyAdapter;
import syronor.dmlc.ModelBase;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.ViewController;
import syronor.dmlc.object.FlagManager;
import syronor.dmlc.object.ScrollBar;

public class HelpModel extends ModelBase{
	ScrollBar leftScrollBar;
	Window leftWindow;
	Window rightWindow;
	private KeyAdapter leftKeyAdapter;
	private KeyAdapter rightKeyAdapter;
	private Button last;
	private Button first;
	/**
	 * Titles currently listed, in on-screen order; nextWindow finds the current entry's position
	 * here.
	 */
	private ArrayList<String> label;
	private String lastLabel;
	private Button back;
	private Script script;
	int waitTime;
	Button helpButton;
	Button ruleButton;
	private boolean isHelp;
	/**
	 * Y position for the next list button; helpButton adds 60 per entry, so after toHelp it ends
	 * at 250 + 60 × entries and sets the scroll range.
	 */
	private int helpY = 250;
	
	public HelpModel(Context context, ViewController controller,boolean isHelp){
		super(context,controller);
		this.isHelp = isHelp;
	}

	@Override
	public void onInitialize() {
		script = new Script(context);
		label = new ArrayList<String>();
		leftWindow = new Window(context,controller);
		// Window.onScroll hides and disables scroll sprites whose y falls outside this 170–570
		// band.
		leftWindow.bound = new RectF(0,170,650,570);
		addLeafModel(leftWindow);

		helpButton = new Button(40,120,Resource
				.texture("b14_off"),120)
		{
			public void onClicked(){
				toHelp();
				super.onClicked();
			}
		};
		leftWindow.add(helpButton);

		ruleButton = new Button(250,120,Resource.texture("b13_off"),120)
		{
			public void onClicked(){
				toRule();
				super.onClicked();
			}
		};
		leftWindow.add(ruleButton);
		
		Sprite spr =new Sprite(0,120,Resource
				.texture("x12"),30);
		leftWindow.add(spr);
		
		Sprite topSprite =new Sprite(0,160,Resource
				.texture("x12_top"),100);
		leftWindow.add(topSprite);

		Sprite bottomSprite =new Sprite(0,540,Resource
				.texture("x12_bottom"),100);
		leftWindow.add(bottomSprite);	
		
		ScrollBar sc = new ScrollBar(578,126, -1, 508, null, 110, leftWindow,false,leftWindow.yMin);
		
		add(sc);
		
		rightWindow = new Window(context,controller);
		rightWindow.bound = new RectF(0,30,960,550);
		addLeafModel(rightWindow);

		rightWindow.onScroll(0, 0, 0, 0, 0, 0, 0, 0);

		
		add(back = new Button(20,20, Resource
				.texture("b01_off"), 30)
		{
			// In list mode this leaves the scene; in reading mode it empties the right pane and
			// re-enables list scrolling, which returns to the list.
			public void onReleased(){
				if(leftWindow.scrollable){
					controller.returnScene();				
				}
				else{
					rightWindow.clear();
					leftWindow.scrollable = true;
				}
				super.onReleased();
			}
		});
		back.setPressedImage( Resource.texture("b01_on"));

		
		Sprite titleBack = new Sprite(0,0,Resource
				.texture("title_back"),0)
		{				
			@Override
			public void internalFrame() {
				// The alpha pulses between 0 and 0.5 as |sin(frame × 0.02)|, repeating about every
				// 157 frames.
				setAlpha((float) Math.abs(Math.sin(currentFrame*0.02) * 0.5));
				super.internalFrame();
			}
		};
		titleBack.scaleValueX=1.109375;
		titleBack.scaleValueY=1.25;
		add(titleBack);
		

		leftKeyAdapter = new KeyAdapter();
		leftWindow.add(leftKeyAdapter);
		
		rightKeyAdapter = new KeyAdapter();
		rightWindow.add(rightKeyAdapter);
		
		super.onInitialize();
	}
	
	@Override
	public void internalFrame() {
		waitTime--;
		super.internalFrame();
	}
	
	void toHelp(){
		// Ignored while an entry is open, because the list is frozen then.
		if(leftWindow.scrollable){
			leftKeyAdapter.clear();
			first = null;
			label.clear();
			helpY = 250;
			leftWindow.clearScrollSprite();
			// Only toRule creates leftScrollBar; the help tab removes it and adds none.
			if(leftScrollBar!=null){
				leftScrollBar.remove();
			}

			final ArrayList<String> array = script.openFile("help_00");
			 
			script.parseData(array);
			for(final String title:script.labelTitle){
				label.add(title);
				helpButton(title);	
			}
			
			// For example, 10 entries leave helpY at 850, so yMin is −330 and the list can scroll
			// up 330 px.
			leftWindow.yMin = -helpY+520;
			leftWindow.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
			
			// The help tab gives helpButton its off texture and ruleButton its on texture; toRule
			// swaps them.
			if(helpButton!=null){
				helpButton.setTextureAuto(Resource.texture("b14_off"));
			}
			if(ruleButton!=null){
				ruleButton.setTextureAuto(Resource.texture("b13_on"));
			}
			
			// first and last are set by the helpButton calls in the loop above, so these links
			// must come after it.
			leftKeyAdapter.add(helpButton,last,first,ruleButton,ruleButton);
			leftKeyAdapter.add(ruleButton,last,first,helpButton,helpButton);
			leftKeyAdapter.setWithButton(first, IArrowKeyListener.Direction.UPKEY, helpButton);
			leftKeyAdapter.setWithButton(last, IArrowKeyListener.Direction.DOWNKEY, helpButton);
			leftKeyAdapter.setReverseOrder();
			leftKeyAdapter.setFirst(helpButton);
		}

	}
	
	void toRule(){
		if(leftWindow.scrollable){
			leftKeyAdapter.clear();
			first = null;
			label.clear();
			helpY = 280;
			leftWindow.clearScrollSprite();
			if(leftScrollBar!=null){
				leftScrollBar.remove();
			}
		
			final ArrayList<String> array = script.openFile("help_01");
			// Both rule files are joined before parsing, so their labels appear in one list.
			array.addAll(script.openFile("help_02"));
			script.parseData(array);
			for(final String title:script.labelTitle){
				boolean flag = true;
				
				try{
					// a directive right after the label gates the entry on a global flag
					String next = script.parsedData.get(script.labelList.get(title)+1);
					if(next.startsWith("#")){
						String n = next.substring(2, 3);
						int num = Integer.parseInt(n);
						if(!FlagManager.get(FlagManager.FlagType.GLOBAL,num)){flag = false;};
					}
					
					if(flag){
						helpButton(title);
						label.add(title);
					}
				}catch(Exception e){e.printStackTrace();}
			}
			
			// Clamped so a short list does not scroll: 3 entries give helpY 460 and yMin 20, which
			// becomes 0; 10 entries give yMin −400.
			leftWindow.yMin = -helpY+480;
			if(leftWindow.yMin > 0) leftWindow.yMin = 0;
			leftScrollBar = new ScrollBar(584,160, 0, 450, null, 120, leftWindow,false,-leftWindow.yMin);
			leftWindow.add(leftScrollBar);
			// Registering the bar lets Window.onScroll update it.
			leftWindow.bar = leftScrollBar;
			leftWindow.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
			
			if(helpButton!=null){
				helpButton.setTextureAuto(Resource.texture("b14_on"));
			}
			if(ruleButton!=null){
				ruleButton.setTextureAuto(Resource.texture("b13_off"));
			}
			
			leftKeyAdapter.add(helpButton,last,first,ruleButton,ruleButton);
			leftKeyAdapter.add(ruleButton,last,first,helpButton,helpButton);
			leftKeyAdapter.setWithButton(first, IArrowKeyListener.Direction.UPKEY, helpButton);
			leftKeyAdapter.setWithButton(last, IArrowKeyListener.Direction.DOWNKEY, helpButton);
			leftKeyAdapter.setReverseOrder();
			leftKeyAdapter.setFirst(helpButton);
		}

	}
	
	@Override
	public void onActivate() {
		if (isHelp) {
			toHelp();
		} else {
			toRule();
		}
		// Set after the list is built, so taps in the next 10 frames are ignored by showWindow.
		waitTime = 10;
		super.onActivate();
	}
	
	/**
	 * Creates a text button at helpY and chains it into key navigation after the previous button.
	 * It is added as a scroll sprite so it moves with the list. Releasing it queues showWindow as
	 * a controller task instead of calling it inside the touch handler.
	 */
	private Button helpButton(String label){
		final Button btn = new Button(Resource
				.textSprite(50,helpY,50,label,32,0xffffffff)){

			@Override
			public void onReleased() {
				controller.addTask(controller.new SimpleTask(0)
				{
					@Override
					public void run(Object self) {
						showWindow(label);		
					}							
				});
				super.onReleased();
			}};
				if(first ==null){
					first = btn;
				}
				// Uses the previous button before last is moved to this one.
				leftKeyAdapter.add(btn, last, null, null, null);
			last = btn;
			leftWindow.addScrollSprite(btn);
		helpY+=60;

			return btn;
	}
	
	private void showWindow(String label){
		// Does nothing during the wait period or while an entry is already open.
		if(waitTime<=0&&leftWindow.scrollable){
			
		if(label.equals(""))
		{leftWindow.scrollable=true;
		rightWindow.clear();}
		
		// Stored so the left and right arrow keys can page relative to this entry.
		lastLabel = label;
		
		rightWindow.clearScrollSprite();
		Sprite spr =new Sprite(250,20,Resource
				.texture("x13"),60);
		rightWindow.add(spr);
		
		Sprite topSprite =new Sprite(250,84,Resource
				.texture("x13_top"),100);
		rightWindow.add(topSprite);

		Sprite bottomSprite =new Sprite(250,490,Resource
				.texture("x13_bottom"),100);
		rightWindow.add(bottomSprite);

		rightWindow.bound = new RectF(250,100,900,540);
	

		ArrayList<String> array = getScriptText(label);

		// Text lines start at y 180 and step 30; image lines do not advance aY.
		int aY=180;
		for(String text:array){
			if(text.startsWith("*")){
				// lines starting with '*' name an image shown as a zoomable thumbnail
				Texture texture = Resource.texture(text.substring(1));
				Button popup = new Button(868-texture.getWidth()*0.4,100,texture,100)
				{
					public void onClicked(){
						// Toggles between 0.4 and full scale, shifting x by 0.6 × width so the
						// right edge stays put: x+0.4w before equals (x−0.6w)+w after.
						if(scaleValueX<0.5){
							scaleValueX = 1;
							scaleValueY = 1;
							x-=width*0.6f;
						}else{
							scaleValueX = 0.4f;
							scaleValueY = 0.4f;
							x+=width*0.6f;
						}
						super.onClicked();
					}
				};

				popup.scaleValueX=0.4f;
				popup.scaleValueY=0.4f;
				
				rightWindow.add(popup);
			}else{
				rightWindow.addScrollSprite(Resource.textSprite(300,aY, 65, text,24,0xffffffff));
				aY+=30;
			}
		}
		// Switches to reading mode: the list stops scrolling, and back and arrow keys act on this
		// pane.
		leftWindow.scrollable = false;
		// For example, 20 text lines end at aY 780, giving yMin −240.
		if(aY>540){rightWindow.yMin = -(aY-540);}
		else{rightWindow.yMin=0;}
		rightWindow.yMax = 0;
		
		// Drops the previous entry's bar before adding a new one.
		if(rightWindow.bar!=null){
			rightWindow.bar.remove();
		}
		ScrollBar sc = new ScrollBar(878,86, 0 , 474,
				null, 110, rightWindow,false,aY);
		rightWindow.add(sc);
		rightWindow.bar = sc;
		rightWindow.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
		
		
		Button right = new Button(754,20,Resource
				.texture("b15_r_off"),110){

			@Override
			public void onClicked() {
				super.onClicked();
				nextWindow(label,1);
			}
              };
              rightWindow.add(right);
              		// The hit area is enlarged to 3×2 of the image.
              		right.hitScaleValueX = 3;
              		right.offsetX = right.width;
              		right.hitScaleValueY = 2;
              
              
        Button left = new Button(216,20,Resource
				.texture("b15_l_off"),110){

			@Override
			public void onClicked() {
				super.onClicked();
				nextWindow(label,-1);
			}
              };
              rightWindow.add(left);
              	left.hitScaleValueX = 3;
              	left.offsetX = left.width;
              	left.hitScaleValueY = 2;
    
		Sprite titleText = Resource.splitTextSprite(350, 20, 120, label, 32, 0xffffffff, 450, 64, true);
		rightWindow.add(titleText);
              	
		Button black = new Button(0,120,Resource
			.texture("black"),0);   
			  		black.setAlpha(0.6f);
	      black.scaleValueX = 37;
	      black.scaleValueY = 33;
	      
	      rightWindow.add(black);
    
		}
	}
	
	private void nextWindow(String current,int sub)
	{
		// index ends at label.size() when current is not in the list.
		int index=0;
		for(String title:label){
			if(title.equals(current)){break;}
			index++;
		}
		// Wraps around at both ends: with 5 labels, index 4 + 1 goes to 0, and index 0 − 1 becomes
		// 5 − 1 = 4. An unknown current goes to 0 when moving forward and to the last entry when
		// moving back.
		if(index+sub>label.size()-1){
			index=0;
			sub=0;
		}
		if(index+sub<0){
			index=label.size();;
			sub=-1;
		}
		final int next = index+sub;
		controller.addTask(controller.new SimpleTask(0)
		{
			@Override
			public void run(Object self) {
				rightWindow.clear();
				// showWindow's guard needs scrollable true, so this must run before it.
				leftWindow.scrollable = true;
				// With an empty list, next is 0 and nothing opens, which leaves the list shown.
				if(label.size()>next&&next>=0){showWindow(label.get(next));};
			}
		});	
	}
	
	/**
	 * Gathers the lines after the label until the next "#L" line or the end of the data. A "#F"
	 * line whose single-digit global flag is unset cuts off the rest, and "//" lines are skipped.
	 * An unknown label yields an empty list.
	 */
	private  ArrayList<String> getScriptText(String label){
		ArrayList<String> array = new ArrayList<String>();
		
		if(script.labelList.containsKey(label)){
			int index = script.labelList.get(label);
			while(true){
				index++;
				if(index>=script.parsedData.size()){break;}
				String str = script.parsedData.get(index);

				if(str.startsWith("#L")){
					break;
				}else
				if(str.startsWith("#F")){
					String n = str.substring(2, 3);
					int num = Integer.parseInt(n);
					if(!FlagManager.get(FlagManager.FlagType.GLOBAL,num)){break;};
				}else
				if(str.startsWith("//")){
				}else{
				array.add(str);
				}
			}
		}
		return array;
}
	
	@Override
	public void onBackKey() {
		super.onBackKey();
		if(back!=null){
			// Routes the hardware back key through the same branch as the on-screen back button.
			back.onReleased();
		}
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		if(leftWindow.scrollable){
			leftKeyAdapter.onArrowKey(direction);
			if(leftKeyAdapter.getSelect()!=null){
				Button b =leftKeyAdapter.getSelect();
				// Scrolls so the newly selected list button sits in the middle of the window.
				leftWindow.scrollToSprite(b);
				leftKeyAdapter.selectFrame();
			}
		}else{
			rightKeyAdapter.onArrowKey(direction);
			
			// In reading mode, up and down scroll 20 px, and left and right page to the
			// neighbouring entry.
			if(direction == IArrowKeyListener.Direction.DOWNKEY){
				rightWindow.onScroll(0, 0, 0, 0, 0, 20, 0, 0);
			}
			else
			if(direction == IArrowKeyListener.Direction.UPKEY){
				rightWindow.onScroll(0, 0, 0, 0, 0, -20, 0, 0);
			}else
			if(direction == IArrowKeyListener.Direction.LEFTKEY){
				nextWindow(lastLabel, -1);
			}else
			if(direction == IArrowKeyListener.Direction.RIGHTKEY){
				nextWindow(lastLabel, 1);
			}
		}
		super.onArrowKey(direction);
	}

	@Override
	public void onCenterKey() {
		// Both adapters receive the center key whatever the mode.
		leftKeyAdapter.onCenterKey();
		rightKeyAdapter.onCenterKey();
		super.onCenterKey();
	}
	
	/**
	 * A pane whose registered scroll sprites are offset by scrollY, kept within yMin..yMax. When
	 * scrollable is false, onScroll does nothing, so the pane stays frozen.
	 */
	class Window extends ModelBase implements ScrollBar.Scrollable{

		int yMax,yMin;
		/**
		 * Empty, so moving the bar itself does not move the content.
		 */
		@Override
		public void scroll(double percent) {
			
		}
		
		@Override
		public void onScroll(float sx, float sy, float ex, float ey,
				float distanceX, float distanceY, float canvasX, float canvasY) {
			if(scrollable){
				// Subtracting distanceY moves content up on an upward drag. For example, scrollY
				// −300 with distanceY 50 gives −350, which clamps to a yMin of −330.
				scrollY = (int) (scrollY-distanceY);
				if(scrollY >yMax)scrollY = yMax;
				if(scrollY <yMin)scrollY = yMin;
				for(Sprite spr:scrollSprite){		
					spr.y = spr.initY + scrollY;
					// sprites outside the visible bound are hidden and disabled
					if((spr.y < bound.top)||(spr.y > bound.bottom)){
						spr.setVisible(false);
						if(spr instanceof Button){
							((Button) spr).setEnabled(false);
						}
					}else{
						spr.setVisible(true);
						if(spr instanceof Button){
							((Button) spr).setEnabled(true);
						}
					}
				}
				if(bar!=null){
					// Passes a fraction that is 0 at the top and 1 when scrollY reaches yMin.
					bar.scroll(scrollY/(double)yMin);
				}
				if(leftKeyAdapter!=null){
					// The outer leftKeyAdapter is updated whichever window scrolls.
					leftKeyAdapter.moveFrame();
				}
				super.onScroll(sx, sy, ex, ey, distanceX, distanceY, canvasX, canvasY);
			}
		}

		public Window(Context context, ViewController controller) {
			super(context, controller);
		}
		
		public void scrollToSprite(Sprite spr){
			if(scrollSprite.contains(spr)){
				// Places the sprite's initial y at the vertical centre of the bound; the
				// zero-distance onScroll then clamps it. For example, initY 850 with bound 170–570
				// gives −480, clamped to yMin.
				scrollY = -(int) (spr.initY-(bound.top + bound.bottom)/2);
				this.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
			}
		}

		CopyOnWriteArrayList<Sprite> scrollSprite = new CopyOnWriteArrayList<Sprite>();
		ScrollBar bar ;
		int scrollY;
		RectF bound = new RectF(0,200,200,600);
		boolean scrollable = true;
		
		/**
		 * Only sprites added here follow scrolling; plain add leaves them fixed.
		 */
		void addScrollSprite(Sprite spr){
			add(spr);
			scrollSprite.add(spr);
		}
		
		/**
		 * Removes the sprites and empties the list; the scroll range and offset are reset to zero.
		 */
		void clearScrollSprite(){
			for(Sprite spr:scrollSprite){
				spr.remove();
			}
			scrollSprite.clear();
			 yMax=yMin=0;
			 scrollY=0;
		}
		
		void clear(){
			// Removes every child, bars included, but leaves the scrollSprite list and the bar
			// reference; showWindow calls clearScrollSprite and replaces the bar before reuse.
			for(Sprite spr:getChildren()){
				spr.remove();
			}
		}
		
	}
	
	
}
