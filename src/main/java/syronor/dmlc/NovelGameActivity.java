/*
 * Hosts the game on one activity. onCreate installs a crash logger, loads resources and the common
 * save data, puts a ViewController inside a FrameLayout and builds the billing object. A purchase
 * runs purchase, then buyDialog, then billingMain.start_Billing; results return through
 * onActivityResult to the billing object, whose callbacks reach onItemGet or onBillingError. The
 * static myInstance, context and handler let other classes post toasts and dialogs, so those
 * helpers work only after onCreate. Store review, survey and share links, plus a web overlay shown
 * after an HTTP status check, hang off the same activity.
 */
package syronor.dmlc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import jp.syronor.activation.SyronorContainer;

import syronor.dmlc.model.MainModel;
import syronor.dmlc.object.SaveData;
import syronor.sample.pac.BillingMain;
import syronor.sample.pac.BillingV3Main;
import syronor.webview.test.syronorAdvPop;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import trial.syronor.dmlc.R;

public class NovelGameActivity extends Activity {
	public static String GPLAY_PACKAGE_NAME="syronor.dmlc";
	public static String GPLAY_TRIAL_PACKAGE_NAME="trial.syronor.dmlc";
	public static String TEIKOKU_TRIAL_PACKAGE_NAME="trial.syronor.dmlc.teikoku";
	/**
	 * Product ids checked by onItemGet against the purchased item list; each one found sets one
	 * SaveData unlock flag.
	 */
	public static final String ITEM_ACTIVATE="kemcoit00480000";
	public static final String ITEM_EXTRA1="kemcoit00480001";
	public static final String ITEM_EXTRA2="kemcoit00480002";
	public static final String ITEM_EXTRA3="kemcoit00480003";
	public static final String ITEM_EXTRA4="kemcoit00480004";
	public static final String ITEM_EXTRA5="kemcoit00480005";
	/**
	 * Created in onCreate on the UI thread, so Runnables posted through post, showToast and
	 * showDialog run there; while it is null, showToast, showDialog and showLowmemoryDialog post
	 * nothing.
	 */
	public static Handler handler;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy, so getActivity and the static dialog
	 * helpers see null after the activity is destroyed.
	 */
	private static NovelGameActivity myInstance;
	/**
	 * Application context, used to build the web overlay views and to start the share intent
	 * outside any activity.
	 */
	private static Context context;
	/**
	 * One progress dialog shared by both showProgress overloads and removeProgress; each new show
	 * dismisses the previous one first, so at most one of them stays on screen.
	 */
	private ProgressDialog pd;
	/**
	 * Spinner shown when a purchase starts; onItemGet, notBilling, onBillingError with a non-null
	 * code, onResume and onActivityResult all dismiss it.
	 */
	private ProgressDialog waitDialog;
	/**
	 * Root view of the activity; the controller is its first child and addFrameView inserts views
	 * below it.
	 */
	FrameLayout layout;
	
	private syronorAdvPop advPop;
	ViewController controller;
	private WebView webView;
	private ImageButton imageButton;
	
	BillingMain billingMain;
	boolean pendingRequest;
	/**
	 * Set by goReview and read once by onResume to grant the appendix episode on return.
	 */
	boolean reviewFlag=false;
    static final String applicationId = "YOUR_FACEBOOK_APP_ID"; 
    private static final String ASCT_URL="http://www.studio.example/asct/asct.html";
    /**
     * True from the start of checkAndShowWebview until removeWebview or a failed check; it routes
     * the back, up and down keys to the overlay instead of the controller.
     */
    private boolean showWeb=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The process-wide handler logs the message of an uncaught throwable and hands it on to the
		// handler that was there before, which ends the process. Throwables with a null message
		// leave no log line.
		final Thread.UncaughtExceptionHandler crash=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if(ex.getMessage()!=null)
					Log.e("Uncaught Exception",ex.getMessage());
				if(crash!=null)
					crash.uncaughtException(thread, ex);
			}
		});
    	// The static references are set before the rest of setup so the static helpers can reach
    	// this activity while it runs.
    	myInstance = this;
    	NovelGameActivity.context=getApplicationContext();
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Resource.getInstance(getApplicationContext());
		SoundResource.getInstance(getApplicationContext());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Built here on the UI thread, so posting to it from any thread moves the work onto the UI
        // thread.
        handler = new Handler();
        layout = new FrameLayout(this);
        controller = new ViewController(this);
        layout.addView(controller);
        this.setContentView(layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SaveData has to be initialised and loaded before createBillingMain, which reads
        // SaveData.dlResponse.
        SaveData.init(this);
        SaveData.loadCommon();
        SoundResource.setVolume(-1);
        createBillingMain();
        // Handles the launch intent; onNewIntent handles intents that arrive while the activity
        // already exists.
        debugScript(this.getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		debugScript(intent);
		super.onNewIntent(intent);
	}
	/**
	 * Only when the intent carries a data URI and the app is debuggable does this queue a
	 * controller task that builds a MainModel, jumps to that URI and makes it the current scene on
	 * a black background; otherwise the URI is ignored.
	 */
	private void debugScript(Intent intent){
		Uri uri=intent.getData();
		if(uri!=null&&isDebug(getApplicationContext())){
			Log.d("TAG", uri.toString());
			controller.addTask(controller.new SimpleTask(0) {
				@Override
				public void run(Object self) {
					NovelGameActivity.showToast("デバッグ用スクリプトを読み込みます");
					MainModel m=new MainModel(getApplicationContext(),controller);
					m.jump(uri, "");
					controller.changeScene(m, true);
					controller.setColor(0, 0, 0);
				}
			});
		}
	}
	public boolean isSyronorAd() {
		return advPop != null;
	}
	/**
	 * The ad view is built on the UI thread at x 20 and y displayHeight minus 84 times scale; for
	 * a 1280 pixel display at scale 2.0 that is 1280 - 168 = 1112. If the constructor throws,
	 * advPop stays null and a later call tries again.
	 */
	public void showSyronorAd() {
		if (advPop == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (controller != null) {
						try {
							advPop = new syronorAdvPop(NovelGameActivity.this,"ja");
							advPop.adv_view(20, (int)(controller.displayHeight - 84.0f * controller.scale));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Frees the ad view on the UI thread and clears advPop, so isSyronorAd turns false and
	 * showSyronorAd can build a fresh one.
	 */
	public void removeSyronorAd() {
		if (advPop != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					advPop.freeAdvView();
					advPop = null;
				}
			});
		}
	}
	
	/**
	 * Builds the billing object. Above SDK level 7 it uses BillingV3Main, otherwise BillingMain.
	 * Both subclasses route their callbacks to onItemGet and onBillingError and then call super.
	 * It takes SaveData.dlResponse as it is at the moment of the call, so onItemGet calls this
	 * again after it stores a new response.
	 */
	public void createBillingMain(){
		if(Build.VERSION.SDK_INT>7)
			billingMain = new BillingV3Main(this,SaveData.dlResponse){
				public void item_Get(int p,String[] dlitem,String dlrespons,String[] flagitem){
					onItemGet(p,dlitem,dlrespons,flagitem);
					super.item_Get(p, dlitem, dlrespons, flagitem);
				}
				public void notBilling(){
					showToast("購入情報に更新はありません");
					if(waitDialog!=null){
						waitDialog.dismiss();
					}
					super.notBilling();
				}
				public void biillingError(String err_code){
					onBillingError(err_code);
					super.biillingError(err_code);
				}
			};
		else{
			billingMain = new BillingMain(this,SaveData.dlResponse){
				public void item_Get(int p,String[] dlitem,String dlrespons,String[] flagitem){
					onItemGet(p,dlitem,dlrespons,flagitem);
					super.item_Get(p, dlitem, dlrespons, flagitem);
				}
				public void notBilling(){
					showToast("購入情報に更新はありません");
					if(waitDialog!=null){
						waitDialog.dismiss();
					}
					super.notBilling();
				}
				public void biillingError(String err_code){
					onBillingError(err_code);
					super.biillingError(err_code);
				}
			};
		}
	}
	/**
	 * The purchased ids go into a set, and each known id sets its flag; flags are only ever set to
	 * true here. For dlitem {ITEM_ACTIVATE, ITEM_EXTRA3} this sets activate and episode03. The new
	 * response is then stored and saved, the billing object is rebuilt from it, and the controller
	 * is told the purchase state changed.
	 */
	private void onItemGet(int p,String[] dlitem,String dlrespons,String[] flagitem){
		showToast("お買い上げいただきありがとうございました");
		HashSet<String> hash=new HashSet<String>(Arrays.asList(dlitem));
		if(hash.contains(ITEM_ACTIVATE)){
		    SaveData.activate=true;
		}
		if(hash.contains(ITEM_EXTRA1)){
		    SaveData.episode01=true;
		}
		if(hash.contains(ITEM_EXTRA2)){
			SaveData.episode02=true;
		}
		if(hash.contains(ITEM_EXTRA3)){
			SaveData.episode03=true;
		}
		if(hash.contains(ITEM_EXTRA4)){
			SaveData.episode04=true;
		}
		if(hash.contains(ITEM_EXTRA5)){
			SaveData.episode05=true;
		}
		SaveData.dlResponse=dlrespons;
		SaveData.saveCommon();
		createBillingMain();
		controller.onPurchaseStateChanged();
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
	}
	/**
	 * A null code does nothing at all. matches needs the whole string to fit the pattern, so
	 * "ERR1|ERR2|ERR3" accepts exactly one of those three, and the other patterns hold no regex
	 * metacharacters and act as equality. NOTPAY gets a toast, a user cancel gets no message, and
	 * any other unknown code gets a dialog quoting the code; every non-null code is logged and the
	 * wait spinner is dismissed.
	 */
	private void onBillingError(String err_code){
		if(err_code!=null){
			if(err_code.equals("NOTACCESS")){
				showDialog("通信ができませんでした");
			}else if(err_code.equals("TIMEOUT")){
				showDialog("通信エラーが発生しました(TO)。\n何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。\n通信に時間がかかりすぎているため中断されました。\n何度試してもこのメッセージが出る場合、しばらく間をおいて試してみてください。\n一向に改善されない場合はタイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.equals("ACCESSERROR")){
				showDialog("通信エラーが発生しました。しばらく間をおいて試してみてください。");
			}else if(err_code.equals("SUSPENSION")){
				showDialog("処理が中断されました。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("ERR1|ERR2|ERR3")){
				showDialog("サーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("BILLINGERROR_NOTSUPPORTED")){
				showDialog("Google playマーケットアプリが古い可能性があります。アップデート可能な場合、アップデートをお試し下さい。");
			}else if(err_code.matches("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE")){
				showDialog("マーケットサーバでエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("BILLINGERROR_RESULT_BILLING_UNAVAILABLE")){
				showDialog("重大なエラーが発生しました(BRBU)。サポートよりご連絡下さい。");
			}else if(err_code.matches("BILLINGERROR_RESULT_ITEM_UNAVAILABLE")){
				showDialog("重大なエラーが発生しました(BRIU)。サポートよりご連絡下さい。");
			}else if(err_code.matches("BILLINGERROR_RESULT_DEVELOPER_ERROR")){
				showDialog("重大なエラーが発生しました(BRDE)。サポートよりご連絡下さい。");
			}else if(err_code.matches("BILLINGERRORNOT_SERVER")){
				showDialog("エラーが発生しました（BS)。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("BILLINGERROR_RESULT_ERROR")){
				showDialog("想定しないサーバエラーが発生しました。しばらく間をおいて試してみてください。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("BILLINGERROR_NOTREPUEST")){
				showDialog("通信エラーが発生しました(BN)。何度試してもこのメッセージが出る場合、タイトル画面からサポートにお問い合わせ下さい。");
			}else if(err_code.matches("BILLINGERROR_ITEM_ALREADY_OWNED")){
				showDialog("もうすでに購入済みのアイテムです。(BIAO)");
			}else if(err_code.matches("BILLINGERROR_ITEM_NOT_OWNED")){
				showDialog("アイテム消費のエラーが発生しました。(BINO)");
			}else if(err_code.matches("BILLINGERROR_VERIFICATION_FAILED")){
				showDialog("重大なエラーが発生しました(BVF)。サポートよりご連絡下さい。");
			}else if(err_code.matches("NOTPAY")){
				showToast("購入情報に更新はありません");
			}else if(!err_code.matches("BILLINGERROR_USER_CANCELED")&&err_code!=null){
				showDialog("エラーが発生しました。\n"+err_code+"\nこちらのエラーコードをできるだけ正確にメモし、\nタイトル画面からサポートにお問い合わせ下さい。");
			}
			if(err_code!=null){
				Log.e("NovelGamePurchase",err_code);
			}
			if(waitDialog!=null){
		    	waitDialog.dismiss();
		    }
		}
		
	}
	/**
	 * Common save data is written whenever the activity leaves the foreground, after sound is
	 * suspended and the video view is removed.
	 */
	protected void onPause() {
		SoundResource.onSuspend();
		controller.removeVideoView();
		SaveData.saveCommon();
		Resource.clearCache();
		super.onPause();
	}
	/**
	 * Sound follows window focus, so a dialog that takes focus pauses it and closing the dialog
	 * resumes it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		controller.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			SoundResource.onResume();
		}else{
			SoundResource.onSuspend();
		}
	}
	protected void onResume() {
		myInstance = this;
		super.onResume();
		// Dismissing here covers a return from the billing screen that brought no callback.
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		// Without focus yet, sound stays suspended until onWindowFocusChanged reports focus.
		if(hasWindowFocus()){
			SoundResource.onResume();
		}
		controller.resumeVideo();
		// Any return after goReview grants episodeAppendix and saves it at once, then clears the
		// flag so the thank-you dialog appears only once.
		if(reviewFlag){
			reviewFlag=false;
		    SaveData.episodeAppendix=true;
		    SaveData.saveCommon();
		    showDialog("ありがとうございました！ \n------------------------------\nOPTION画面の「レビュー」ボタンからいつでも閲覧・書き直しができます。 オマケコントはEXTRA画面から閲覧できます。");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
		// Request code 0 is the billing flow: a "RESPONS" extra equal to "RESULT" asks the billing
		// object for the payment info, any other value is passed on as an error, and a null data
		// intent does nothing.
		switch (requestCode) {
			case 0: {
				if(data!=null){
					String res=data.getStringExtra("RESPONS");
					
					if(res.equals("RESULT")){
						billingMain.payInfo();
					}else{
						billingMain.payInfo_error(res);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Stops the controller, drops the static instance, then frees the caches, sounds and container
	 * before the framework teardown.
	 */
	protected void onDestroy() {
		Log.d("novel", "end");
		controller.onPause();
		myInstance=null;
		Resource.clearCache();
		SoundResource.clear();
		SyronorContainer.close();
		super.onDestroy();
	}
	public static void post(Runnable r){
		handler.post(r);
	}
	/**
	 * Index 0 places the view behind the controller, since later FrameLayout children draw on top.
	 */
	public void addFrameView(View v){
		layout.addView(v,0);
	}
	public void removeFrameView(View v){
		layout.removeView(v);
	}
	/**
	 * Callable from any thread; the toast is built on the handler thread with whatever myInstance
	 * is at that moment.
	 */
	public static void showToast(final String str){
		if(handler!=null)handler.post(new Runnable(){
			public void run() {
				Toast.makeText(myInstance, str, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	/**
	 * The builder is made on the calling thread with myInstance; only create and show are posted
	 * to the handler thread.
	 */
	public static void showDialog(final String str){
		final AlertDialog.Builder ab = new Builder(myInstance);
		ab.setMessage(str);
		ab.setTitle("");
		ab.setPositiveButton("OK", null);
		if(handler!=null)handler.post(new Runnable(){
			public void run() {
				AlertDialog ad = ab.create();
				ad.show();
			}
			
		});
	}
	/**
	 * Either button stores the choice in SaveData.lowTexture and saves it at once; the recommended
	 * low-quality choice is the positive button.
	 */
	public static void showLowmemoryDialog(){
		final AlertDialog.Builder ab = new Builder(myInstance);
		ab.setMessage("お使いの端末はメモリ容量が少ないため、 低画質モードでの起動をおすすめします。（高画質を選ぶと、動作が固まるなど挙動が不安定になる場合があります） ");
		ab.setTitle("");
		ab.setPositiveButton("低画質(推奨)", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					SaveData.lowTexture=true;
					SaveData.saveCommon();
			}
		});
		ab.setNegativeButton("高画質", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SaveData.lowTexture=false;
				SaveData.saveCommon();
			}
		});
		if(handler!=null)handler.post(new Runnable(){
			public void run() {
				AlertDialog ad = ab.create();
				ad.show();
			}
			
		});
	}
	/**
	 * The dialog appears in onPreExecute, the Runnable runs on a background thread, and
	 * onPostExecute closes the dialog; execute is posted to the UI thread because AsyncTask must
	 * be started there. The Runnable must not touch views.
	 */
	public void showProgress(final String message,final Runnable post){
		final AsyncTask<Void,Void,Void> aTask=new AsyncTask<Void,Void,Void>(){
			protected void onPreExecute(){
				if(pd!=null){
					pd.dismiss();
				}
				pd=new ProgressDialog(NovelGameActivity.this);
				pd.setMessage(message);
				pd.setCancelable(false);
				pd.show();
				super.onPreExecute();
			}
			protected Void doInBackground(Void... params) {
				post.run();
				return null;
			}
			protected void onPostExecute(Void result) {
				if(pd!=null){
					pd.dismiss();
				}
				pd=null;
				super.onPostExecute(result);
			}
		};
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aTask.execute((Void)null);
			}
		});
	}
	/**
	 * Shows the dialog with no automatic close; removeProgress has to be called afterwards.
	 */
	public void showProgress(final String message){
		runOnUiThread(new Runnable(){
			public void run() {
				if(pd!=null){
					pd.dismiss();
				}
				pd=new ProgressDialog(NovelGameActivity.this);
				pd.setMessage(message);
				pd.setCancelable(false);
				pd.show();
			}
			
		});
	}
	public void removeProgress(){
		runOnUiThread(new Runnable(){
			public void run() {
				if(pd!=null){
					pd.dismiss();
				}
				pd=null;
			}
			
		});
	}
	/**
	 * Clearing the resource cache is the only memory released; the toast appears only in
	 * debuggable builds.
	 */
	@Override
	public void onLowMemory() {
		if(isDebug(getApplicationContext())){
			showToast("メモリ不足です！");
		}
		Resource.clearCache();
		super.onLowMemory();
	}
	/**
	 * Reads the debuggable flag from the installed package's ApplicationInfo; a null context or an
	 * unknown package gives false.
	 */
	public static boolean isDebug(final Context cont){    
	       boolean result = false;
	       if(cont != null){
	                PackageManager manager = cont.getPackageManager();
	                ApplicationInfo applicationInfo = null;
	                try{
	                         applicationInfo = manager.getApplicationInfo(cont.getPackageName(), 0);
	                }catch (PackageManager.NameNotFoundException e){
	                         return result;
	                }
	                result = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	       }
	       return result;
	}	
	/**
	 * Keys handled here leave ret false, and only other keys return what super reports; an
	 * exception from a handler is printed and also gives false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		try{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// With the overlay shown, back closes it; while the check request is still running
				// (showWeb true, webView null) back does nothing.
				if(showWeb&&webView!=null){
					this.removeWebview();
				}else if(controller!=null&&!showWeb)controller.onBackKey();
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				if(controller!=null)controller.onMenuKey();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if(controller!=null)controller.onCenterKey();
			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if(controller!=null)controller.onCenterKey();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Up and down page the overlay when it is shown and go to the controller
				// otherwise.
				if(showWeb&&webView!=null){
					webView.pageUp(false);
				}else if(controller!=null)controller.onArrowKey(IArrowKeyListener.Direction.UPKEY);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if(showWeb&&webView!=null){
					webView.pageDown(false);
				}else if(controller!=null)controller.onArrowKey(IArrowKeyListener.Direction.DOWNKEY);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if(controller!=null)controller.onArrowKey(IArrowKeyListener.Direction.LEFTKEY);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if(controller!=null)controller.onArrowKey(IArrowKeyListener.Direction.RIGHTKEY);
				
			}else {
				ret=super.onKeyDown(keyCode, event);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * An empty id starts billing at once with no dialog or spinner, "check" shows the check text
	 * with an empty id, and any other id gets the dialog text chosen by whether the package name
	 * contains "teikoku".
	 */
	public void purchase(final String id){
		if(id.equals("")){
			billingMain.start_Billing(id);
		}else if(id.equals("check")){
			buyDialog(getString(R.string.check_dialog), "");
		}else if(this.getPackageName().contains("teikoku")){
			buyDialog(getString(R.string.teikoku_dialog), id);
		}else{
			buyDialog(getString(R.string.gplay_dialog), id);
		}
	}
	/**
	 * The confirm button shows the network spinner and then starts billing with the id; the close
	 * button does nothing. Showing is posted to the handler so this can be called off the UI
	 * thread.
	 */
	public void buyDialog(String str,final String id){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("確認").setCancelable(false).setMessage(str).setPositiveButton("進む", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/*
				 * このダイアログで正規の情報で購入へ進みます。
				 */
				Log.d("", "購入開始"+id);
				waitDialog = new ProgressDialog(NovelGameActivity.this);
				waitDialog.setMessage("ネットワーク接続中...");
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.show();
				if(id!=null){
					Log.d("NovelGameActivity:buyDialog", id);
				}
				billingMain.start_Billing(id);
			}
		}).setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		handler.post(new Runnable(){
			public void run() {
				ad.show();
			}
			
		});
	}
	/**
	 * The confirm button opens the notice page in the browser as a new task; cancel does nothing.
	 */
	public void webDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("お知らせページへ").setCancelable(false).setMessage("ブラウザを起動し、『トガビトノセンリツ』のオンラインページに移動します。『移動する』ボタンをタップして、更なる『トガビト』のオンラインコンテンツをお楽しみください！ ").setPositiveButton("移動する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("http://links.studio.example/link/togabito.php?t=sp ");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		runOnUiThread(new Runnable(){
			public void run() {
				ad.show();
			}
			
		});
	}
	/**
	 * The prompt is skipped entirely when the package name contains "teikoku" or "ausp".
	 */
	public void reviewDialog(){
		if(getPackageName().indexOf("teikoku")<0&&getPackageName().indexOf("ausp")<0){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("レビューを書く").setCancelable(false).setMessage("マーケットでレビューを書いてみませんか？\nお寄せいただいたご意見やご感想は、\nより良い作品を作るのにとても役立ちます！）").setPositiveButton("レビューを書く", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goReview();
			}
		}).setNegativeButton("今は書かない", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		runOnUiThread(new Runnable(){
			public void run() {
				ad.show();
			}
			
		});
		}
	}
	public void goReview(){
		// Coming back from the store page (onResume) thanks the player for the review.
		reviewFlag=true;
		// The store URI is built from the running package name, so each package variant opens its
		// own store page.
		Uri uri = Uri.parse("market://details?id="+NovelGameActivity.getActivity().getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	/**
	 * The confirm button calls goEnquete to open the survey page; the back button does nothing.
	 */
	public void enqueteDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("アンケートにご協力を！").setCancelable(false).setMessage("「アンケート」を押すとブラウザを起動し、アンケートページに移動します。より良い作品を作るため、あなたの意見をより詳しく教えてください！").setPositiveButton("アンケート", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goEnquete();
			}
		}).setNegativeButton("もどる", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		runOnUiThread(new Runnable(){
			public void run() {
				ad.show();
			}
			
		});
	}
	public void goEnquete(){
		Uri uri = Uri.parse("http://www.studio.example/sp/games/dmlc/ja/sp_pc/enqu.html?enqu_id=eq0003 ");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	public static NovelGameActivity getActivity(){
		return myInstance;
	}
	public static Context getContext(){
		return context;
	}
	/**
	 * Returns the versionName of the running package.
	 */
	public static String getVersionString(){
		PackageInfo packageInfo = null;
		try {
			packageInfo = NovelGameActivity.getActivity().getPackageManager().getPackageInfo(NovelGameActivity.getActivity().getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}
	
	/**
	 * Reads the "appID" entry from the application's manifest meta-data; the share links send it
	 * as app_code.
	 */
	public String getAppIdString() { 
		  ApplicationInfo info = null;
		  try {
		   info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA
		                                                              );
		  } catch (NameNotFoundException e) {
		   e.printStackTrace();
		  } 
		  return info.metaData.getString("appID");
	}
	/**
	 * The overlay is hidden, detached from its clients and removed from the view tree, so the next
	 * page makes a new one. Calling this again when it is already hidden does nothing.
	 */
	public void removeWebview(){
		if(showWeb){
			showWeb=false;
			webView.setVisibility(View.GONE);
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			imageButton.setVisibility(View.GONE);
			imageButton.setImageDrawable(null);
			((ViewGroup)webView.getParent()).removeView(webView);
			((ViewGroup)imageButton.getParent()).removeView(imageButton);
			webView.destroy();
		}
	}
	/**
	 * Builds a full-screen WebView and a close button on the UI thread and adds them above the
	 * existing content, button last so it draws on top. The page is requested again here,
	 * separately from the status check, and the button closes the overlay through removeWebview.
	 */
	private void showWebview(){
		runOnUiThread(new Runnable(){
			public void run() {
				webView = new WebView(context);
				addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				webView.loadUrl(ASCT_URL);
				imageButton=new ImageButton(context);
				imageButton.setImageResource(R.drawable.close_tab);
				imageButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						NovelGameActivity.this.removeWebview();
					}
					
				});
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				addContentView(imageButton,param);
			}
		});
	}
	/**
	 * showWeb is set before the request starts, so repeated taps do not start a second request.
	 * The page is shown only when its status is below 400. A status of 400 or above shows a dialog
	 * that includes the status code; it and a failed request clear showWeb again. showWebview
	 * moves the view work onto the UI thread because doInBackground runs off it.
	 */
	public void checkAndShowWebview(){
		if(!showWeb){
			showWeb=true;
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected void onPreExecute() {
					showProgress("通信中です・・・");
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(Void result) {
					removeProgress();
					super.onPostExecute(result);
				}
				@Override
				protected Void doInBackground(Void... arg0) {
					HttpClient httpclient=new DefaultHttpClient();
					HttpGet httpget=new HttpGet(ASCT_URL);
					boolean shown=false;
					try {
						// A status of 503, for example, shows the dialog ending in "(503)" and
						// leaves shown false, so the next call tries again.
						int status=httpclient.execute(httpget).getStatusLine().getStatusCode();
						if(status>=400){
							NovelGameActivity.showDialog("通信できませんでした。通信状況をご確認ください。("+status+")");
						}else{
							showWebview();
							shown=true;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					} finally {
						// Runs on every path, so a thrown exception also re-enables the next call,
						// and the connection manager is shut down whether or not the request
						// succeeded.
						showWeb=shown;
						httpclient.getConnectionManager().shutdown();
					}
					return null;
				}
				
			}.execute();
		}
	}
	/**
	 * The tweet button builds a link with the app id and the end value, appends the hashtag to the
	 * message, and URL-encodes both so they can sit inside the query string. The intent starts
	 * from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void twitterDialog(final String adMessage,final String title,final String dialogMessage,final String end) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder ab = new Builder(NovelGameActivity.this);
				ab.setTitle(title);
				ab.setMessage(dialogMessage);
				ab.setNegativeButton("もどる", null);
				ab.setPositiveButton("ツイート",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String url="http://links.studio.example/link/sns.php?app_code="+getAppIdString()+"&platform=tw&end="+end;
						String param=adMessage+" #dmlc_syronor";
						try {
							param=URLEncoder.encode(param,"UTF-8");
							url=URLEncoder.encode(url,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Uri uri = Uri.parse("http://twitter.com/intent/tweet?text="+param+"&url="+url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						NovelGameActivity.getContext().startActivity(i);
					}
				});
				ab.setCancelable(false);
				AlertDialog ad = ab.create();
				ad.show();
			}
		});
	}
	/**
	 * The share button hands the message and end value to postFacebook; the back button just
	 * closes the dialog.
	 */
	public void facebookDialog(final String adMessage,final String title,final String dialogMessage,final String end) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder ab = new Builder(NovelGameActivity.this);
				ab.setTitle(title);
				ab.setMessage(dialogMessage);
				ab.setNegativeButton("もどる", null);
				ab.setPositiveButton("シェア",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						postFacebook("",adMessage,end);
					}
				});
				ab.setCancelable(false);
				AlertDialog ad = ab.create();
				ad.show();
			}
		});
	}
	/**
	 * The link, message and description are URL-encoded before they go into the feed dialog URI
	 * with the fixed app id, picture and redirect; the caption uses adMessage as passed, and the
	 * URI opens in the browser as a new task.
	 */
	private void postFacebook(String message,String adMessage,String end){
		String url="http://links.studio.example/link/sns.php?app_code="+getAppIdString()+"&platform=fb&end="+end;
		String param=adMessage+" #DMLC";
		String descript="告白＝爆死！？　おバカな高校生が恋と超常現象に四苦八苦する、爆笑大長編！";
		try {
			param=URLEncoder.encode(param,"UTF-8");
			url=URLEncoder.encode(url,"UTF-8");
			descript=URLEncoder.encode(descript,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id="+applicationId+"&link="+url+"&picture=http%3a%2f%2fwww%2estudio%2eexample%2fsp%2fgames%2fdmlc%2fja%2fimg%2f512%2epng&description="+descript+"&caption="+adMessage+"&redirect_uri=http%3a%2f%2fwww%2estudio%2eexample%2fsp%2fgames%2fdmlc%2fja%2fshare%2ehtml");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
