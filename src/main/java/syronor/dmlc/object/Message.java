/*
 * Typewriter text box. mes splits a script string on @n into lines, places each visible character
 * as its own sprite on the parent, and records a frame threshold for each one. %-tags in the text
 * are handled by script and set the colour, garbling, extra delay, speed, shaking and ruby
 * readings; a reading is drawn as small sprites above its base text. Each internalFrame advances a
 * frame counter and shows the characters whose thresholds have passed. skip, check and isSkipping
 * compare that counter with the last threshold, and mes returns the plain text with newlines for a
 * backlog.
 */
package syronor.dmlc.object;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import syronor.dmlc.FontTexture;
import syronor.dmlc.Resource;
import syronor.dmlc.Sprite;
import syronor.dmlc.Texture;
import syronor.dmlc.tween.Shake;
import syronor.dmlc.tween.Tween;

public class Message extends Sprite {
	/**
	 * Line height in pixels; row n is drawn at y + n * 50.
	 */
	private static final int VSPACE=50;
	private ArrayList<Sprite> messageSprite = new ArrayList<Sprite>();
	/**
	 * Runs parallel to messageSprite: entry k is the running wait when character k was placed, and
	 * internalFrame uses it to gate character k+1.
	 */
	private ArrayList<Integer> waitArray = new ArrayList<Integer>();
	private ArrayList<Ruby> rubyArray = new ArrayList<Ruby>();
	/**
	 * color is the colour for characters placed next; baseColor is the colour that mes and %coe
	 * restore.
	 */
	private int color = Color.rgb(255, 255, 255);
	private int baseColor=0xffffffff;
	private boolean horror = false;
	private boolean ruby=false;
	/**
	 * True between ( and ) in ruby mode, which sends characters into the reading instead of
	 * creating sprites.
	 */
	private boolean yomi=false;

	private Tween vib = new Tween();
	boolean mesVib = false;
	/**
	 * Frames counted since the last mes; compared against waitArray.
	 */
	int time;
	private int messageLength = 0;
	int speed;
	/**
	 * Running frame total: it grows by speed for each character unless notWaitFlag is set, plus 30
	 * for each unit of a %wt tag.
	 */
	int wait;
	int autoWait;
	int mesY = 0;
	double mesX = 0;

	public Message(int x, int y, Texture tex, int priority) {
		super(x, y, tex, priority);
	}

	public synchronized String mes(String message) {
		return mes(message, false);
	}

	// メッセージを表示
	public synchronized String mes(String message, boolean notWaitFlag) {
		StringBuffer sb = new StringBuffer();// 返却値
		// Speed is reloaded from SaveData on every call, so a %sp tag lasts only within one
		// message.
		speed = SaveData.messageSpeed;

		//activeじゃないときは初期化してないと忠告
		if (!isActive) {
			Log.d("Message", "メッセージが未初期化です");
		}

		//変数のリセットとクリア
		for (Sprite spr : messageSprite) {
			spr.remove();
		}
		time = 0;
		messageLength = 0;
		messageSprite.clear();
		waitArray.clear();
		this.horror = false;
		this.color = baseColor;
		mesVib = false;
		vib.clearAll();
		mesX = 0;
		mesY = 0;
		for (Ruby r : rubyArray) {
			if (r.fontSprite != null) {
				for (Sprite spr : r.fontSprite) {
					spr.remove();
				}
			}
		}
		rubyArray.clear();
		this.rubyObject = null;
		this.ruby = false;
		this.wait = 0;

		//改行で文を切り分ける
		//process：まず改行で文を区切り、次に一文字ずつ画像の座標を計算して生成＆配置する。スクリプトの処理はこの段階で
		//%タグが入っているとその部分はテキストとみなさず、フラグ操作などの処理を行う
		String[] splitLine = message.split("@n");
		for (int j = 0; j < splitLine.length; j++) {
			String m = splitLine[j];
			for (int i = 0; i < m.length(); i++) {
				String s = m.substring(i, i + 1);
				if (s.equals("%")) {
					// A tag is % followed by a two-letter command and a one-character argument;
					// for example, %co1 calls script("co", "1", n), and i then skips the three tag
					// characters. The index passed is the number of character sprites placed so
					// far. A tag must fit inside its line, or substring throws.
					script(m.substring(i + 1, i + 3), m.substring(i + 3, i + 4), messageLength);//　%タグでスクリプトタグ
					i += 3;//%全~4文字
				}else {
					if (horror)
						s = "×";//　恐怖状態なら文字化け
					
					//ふりがなの記号をチェック
					if (ruby && s.equals("(")){//　ふりがなの開始
						yomi=true;
						sb.append(s);
					}else if (ruby && s.equals(")")){//　ふりがなの終了
						yomi=false;
						sb.append(s);
					}else{
						sb.append(s);//　メッセージを付け足す

						if (yomi){
							rubyObject.yomi+=s;//　ふりがなを付け足す
						}else{
							// Every character advances the pen 29 px, whatever its glyph width.
							Sprite spr = Resource.textSprite(x + mesX, y + (mesY * VSPACE), priority, s, 29, color);//文字スプライトの生成
							if(spr.getTexture() instanceof FontTexture){
								((FontTexture)spr.getTexture()).getUsedPaint();
							}
							mesX += 29;//間隔を空ける

							spr.setVisible(false);//現在はメッセージ表示処理を行っていないので
							messageSprite.add(spr);//表示やウェイトの制御に使う
							// The stored value is the wait before this character's speed is added,
							// so with speed 3 the thresholds run 0, 3, 6 and so on.
							waitArray.add(wait);
							if (!notWaitFlag)
								wait += speed;
							// Sprites go onto parent, so this Message must already be in a model;
							// the isActive check above only logs.
							parent.add(spr);

							// A Shake tween is attached only while %qu is non-zero, so only the
							// characters after that tag shake.
							if (mesVib)
								vib.add(new Shake(spr));//揺れのトゥイーンを追加
							messageLength++;
						}
					}
				}

			}
			// Each @n segment becomes a new row, and the backlog gets a newline after every
			// segment, the last one included.
			mesY++;
			mesX = 0;
			sb.append("\n");//改行文字付け足し、バックログ用
		}
		return sb.toString();//バックログ用
	}

	//スクリプト解釈
	private void script(String body, String arg, int index) {
		// %hos and %hoe take effect only while global flag 41 is set; otherwise they are ignored.
		if (body.equals("ho") && FlagManager.get(FlagManager.FlagType.GLOBAL, 41)) {//　ho＝恐怖。グローバルフラグ41が立っているときのみ有効
			if (arg.equals("s"))//恐怖開始
				horror = true;
			else if (arg.equals("e"))//恐怖終了
				horror = false;
		} else if (body.equals("co")) {//　co＝色
			if (arg.equals("0"))//色白に
				color = 0xffffffff;
			else if (arg.equals("1"))//色赤
				color = 0xffff0000;

			else if (arg.equals("e"))//基本色に戻す
				color = baseColor;
		} else if (body.equals("wt")) {//　wt＝待機時間
			try {
				int w = Integer.parseInt(arg);//タグの解釈
				int s = waitArray.size() - 1;
				// Adds w*30 frames both to the previous character's threshold and to the running
				// wait; for example, %wt2 holds the text for 60 frames before the next character.
				waitArray.set(s, waitArray.get(s) + w * 30);//直前の文字のウェイトにフレーム数を加算
				wait += w * 30;
			} catch (NumberFormatException e) {
				Log.e("Togabito:Message", "WTタグの解釈失敗");
			}
		} else if (body.equals("sp")) {//　sp:メッセージ生成速度
			if (arg.equals("e"))//　基本速度に戻す
				speed = SaveData.messageSpeed;//SaveDataから参照
			else {
				try {
					// The argument is one character, so the speed set here is limited to 0 to 9
					// frames per character.
					int w = Integer.parseInt(arg);//スクリプトの解釈
					speed = w;
				} catch (NumberFormatException e) {
					Log.e("Togabito:Message", "SPタグの解釈失敗");
				}
			}
		} else if (body.equals("qu")) {//　qu=動き
			if (arg.equals("e"))//動きなし
				mesVib = false;
			else {
				try {
					// Any non-zero digit turns shaking on.
					int w = Integer.parseInt(arg);//　動きあり
					if (w == 0)
						mesVib = false;
					else
						mesVib = true;
				} catch (NumberFormatException e) {
					Log.e("Togabito:Message", "QUタグの解釈失敗");
				}
			}
		}else if (body.equals("rb")) {//　rb:ルビモード
			if (arg.equals("s")) {//　ルビ開始
				// Records the current pen position and wait so the reading can be placed over the
				// text that follows.
				rubyObject=new Ruby();
				ruby = true;
				rubyObject.startIndex=index;
				rubyObject.startX=x + mesX;
				rubyObject.startY=y + (mesY * VSPACE);
				rubyObject.wait=wait;

			}else{//ルビ終了
				// Any argument other than s ends the ruby, records the end pen position and draws
				// the reading.
				rubyArray.add(rubyObject);
				ruby = false;//ふりがなモード終了
				rubyObject.endIndex=index;
				rubyObject.endX=x + mesX;
				rubyObject.endY=y + (mesY * VSPACE);
				// Spreads the reading evenly over the base span, with glyph i centred at startX +
				// (i + 0.5) * len. For example, a 58 px span with a 2-character reading gives len
				// 29 and centres at +14.5 and +43.5, drawn 28 px above the row. An empty reading
				// makes len non-finite, but the loop then draws nothing.
				double len=(rubyObject.endX-rubyObject.startX)/rubyObject.yomi.length();
				for (int i=0;i<rubyObject.yomi.length();i++){//字数の計算結果から描画座標をそれぞれ調整
					Sprite sp=Resource.textSprite(rubyObject.startX+((double)i+0.5)*len, rubyObject.startY-16-12, priority+1, rubyObject.yomi.substring(i,i+1), 14 ,Color.WHITE, false);
					// Shifts left by half the glyph width so the computed point becomes the
					// glyph's centre.
					sp.x-=sp.width/2;
					rubyObject.fontSprite.add(sp);
					parent.add(sp);
				}
				rubyObject=null;
			}
		}
	}

	/**
	 * Removes only the character sprites; waitArray and the ruby sprites remain, so check and skip
	 * still see the old thresholds.
	 */
	public void clearMessage() {// 画面からスプライト消去
		for (Sprite s : messageSprite) {
			s.remove();
		}
		messageSprite.clear();
	}
	@Override
	public void remove() {
		// The character and ruby sprites were added to parent, so they are removed here one by one
		// before the box itself.
		for (Sprite s : messageSprite) {
			s.remove();
		}
		messageSprite.clear();
		for (Ruby r : rubyArray) {
			if (r.fontSprite != null) {
				for (Sprite spr : r.fontSprite) {
					spr.remove();
				}
			}
		}
		super.remove();
	}

	/**
	 * Sets time to the last threshold so the next frame shows every character; returns true only
	 * if characters were still appearing.
	 */
	public boolean skip() {
		if (waitArray.size()<1) return false;
		if (time < (int) waitArray.get(waitArray.size() - 1)) {
			time = waitArray.get(waitArray.size() - 1);//設定
			return true;
		}
		return false;
	}

	/**
	 * True while characters remain to appear; false for an empty message.
	 */
	public boolean check() {
		if (waitArray.size()<1) return false;
		if (time < (int) waitArray.get(waitArray.size() - 1))
			return true;
		return false;
	}

	/**
	 * Extends the busy period past the last threshold by 30 + 0.5 * (autoSpeed + 1) *
	 * messageLength frames; for example, autoSpeed 1 with 20 characters adds 50 frames.
	 */
	public boolean isSkipping() {
		if (waitArray.size()<=0) return false;
		if (time < (int) waitArray.get(waitArray.size() - 1))
			return true;
		if (time < (int) waitArray.get(waitArray.size() - 1) + 30 + 0.5 * (SaveData.autoSpeed + 1) * messageLength)
			return true;
		return false;
	}

	@Override
	public void internalFrame() {
		int s = 0;
		int n = 0;
		// n文字目は直前の文字のウェイトを過ぎたら表示
		for (; n < messageSprite.size() && time >= s && visible && time >= 0; s = waitArray.get(n), n++) {
			Sprite spr = messageSprite.get(n);
			spr.setVisible(true);//n文字目までを文章中に表示していく
		}
		for (; n < messageSprite.size(); n++) {//残りの文字は非表示
			Sprite spr = messageSprite.get(n);
			spr.setVisible(false);
		}
		// Rubies are revealed in order; the first one whose wait has not been reached stops the
		// loop, and the loop below hides it and every later one.
		for (n = 0; n < rubyArray.size(); n++) {//同じように、charmessageと同じ梯子で表示
			Ruby spr = rubyArray.get(n);
			s = spr.wait;
			if (!(time >= s && visible && time >= 0))
				break;
			if (spr.fontSprite!=null){
				for (Sprite s1 : spr.fontSprite){
					s1.setVisible(true);
				}
			}
		}
		for (;n < rubyArray.size(); n++) {//残りのルビは非表示
			Ruby spr =  rubyArray.get(n);
			if (spr.fontSprite!=null){
				for (Sprite s1 : spr.fontSprite){
					s1.setVisible(false);
				}
			}
		}
		time++;
		vib.internalFrame();
		super.internalFrame();
	}

	/**
	 * mes resets color to baseColor when it starts, so a value set here does not carry into the
	 * next mes call; setBaseColor is the one that lasts.
	 */
	public void setColor(int c) {
		color = c;
	}

	public void setBaseColor(int c) {
		this.baseColor = c;
		color = baseColor;
	}

	/**
	 * Returns the live list, which mes and clearMessage empty in place.
	 */
	public ArrayList<Sprite> getMessageSprite() {
		return messageSprite;
	}
	/**
	 * The ruby being built between %rbs and the closing rb tag; null at other times.
	 */
	private Ruby rubyObject;

	/**
	 * Holds the positions and wait recorded at the rb tags, plus the sprites for the reading's
	 * glyphs.
	 */
	private class Ruby {
		protected String text = "";
		protected String yomi = "";
		protected int startIndex;
		protected int endIndex;
		protected int wait;
		protected double startX;
		protected double startY;
		protected double endX;
		protected double endY;
		protected ArrayList<Sprite> fontSprite = new ArrayList<Sprite>();
	}
}
