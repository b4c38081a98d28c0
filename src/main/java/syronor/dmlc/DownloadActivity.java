/*
 * Makes sure the game's data files exist and match their checksums, downloading any that do not,
 * and then starts NovelGameActivity. onCreate reads "url,crc" lines from an asset, restores the
 * saved storage folder and checks each local file's CRC32 on a background task. If any file fails,
 * it asks the user, saves the folder and calls download(). download() runs one DownloadTask per
 * file, and each task's onPostExecute starts the next one or calls complete(). The activity and
 * the inner task share the fields index, error, retryCount, filePath, external and checkList.
 */
package syronor.dmlc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ダウンロードするアクティビティ
 */
public class DownloadActivity extends FragmentActivity {
  /** ログ用タグ */
  private static final String TAG = "DownloadActivity";
  
  /** セーブの名前 */
  public static final String SAVE_NAME = "DMLC";
  /** ファイルパスのセーブキー */
  public static final String FILE_PATH = "FILE_PATH";
  /** SDカードの可否 */
  public static final String IS_EXTERNAL = "IS_EXTERNAL";
  
  /** 実行カウンタ */
  private int index = 0;
  /**
   * Set to true by dialog(). Once it is set, onPostExecute stops chaining downloads and complete()
   * does not start the game, so the flow ends at the error dialog, whose OK button finishes the
   * activity.
   */
  private boolean error = false;
  
  /** リトライの回数 */
  private int retryCount;
  
  /** ダウンロードするファイルのURL */
  private ArrayList<String> downloadPath;
  /** CRC値 */
  private ArrayList<String> crcList;
  /** チェックした値 */
  private ArrayList<Boolean> checkList;
  
  /** プログレスダイアログ */
  private ProgressDialog pd;
  
  /** ダウンロード先ファイルパス */
  private String filePath;
  
  /** SDの有無 */
  private boolean external;
  
  /** ウェイクロック */
  private PowerManager.WakeLock wakeLock;
  
  /**
   * The task for the file being downloaded, replaced on each download() call and kept so onDestroy
   * can cancel it.
   */
  private DownloadTask dlTask;
  
  //---------------------------------------------------------------------------------
  
/**
 * ファイルをダウンロードするタスク
 */
public class DownloadTask extends AsyncTask<String, Integer, File>
{
    //未完成ファイルの名前
    private final String temporaryName = "temp";
   /**
    * Each task has its own progress dialog. Its value builds up from the byte counts passed to
    * publishProgress.
    */
   private ProgressDialog mProgressDialog;
   private Activity mActivity;
   /**
    * Running CRC32 of everything written to the temporary file. onPostExecute compares it with the
    * expected value.
    */
   private CRC32 crc;
   /**
    * Set only by the IOException handler in doInBackground. It tells onPostExecute to schedule the
    * same index again instead of reporting a result.
    */
   private boolean retry = false;
   
   
   /**
    * コンストラクタ
    * @param activity
    */
    public DownloadTask(Activity activity) {
        mActivity = activity;
    }

   /**
    * 前処理
    */
    @Override
    protected void onPreExecute() {
        // Starts with an empty checksum. doInBackground replaces it with the checksum of a
        // leftover temporary file, so resumed bytes extend that checksum.
        crc = new CRC32();
        mProgressDialog = new ProgressDialog(mActivity);
        // The position shown is one-based: index 0 of a three-entry list displays "(1/3)".
        mProgressDialog.setMessage("ファイルをダウンロードしています。(" + (index + 1) + "/" + downloadPath.size() + ")");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Placeholder maximum until the HEAD request reports the real size in doInBackground.
        mProgressDialog.setMax(1);
        mProgressDialog.setCancelable(false);
        DialogInterface.OnClickListener nega = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //ダウンロードを中止する
                cancel(true);
            }
        };
        // Cancelling only sets the task's cancelled flag. The copy loop in doInBackground checks
        // it after each chunk and then kills the process.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", nega);
        mProgressDialog.show();
    }

   /**
    * パラメータとして渡されたURLからファイルをダウンロードする。
    */
    @Override
    protected File doInBackground(String... params) {
      String path = params[0];
      File read = null;
      File temporaryFile = null;
      HttpClient client = null;
      boolean complete = false;
      try{
        URI url = new URI(path);
        
        //フルの大きさ
        int fileSize = getContentSize(path);
        // The last path segment of the URL becomes the local name, e.g. ".../data/a.zip" gives
        // "a.zip".
        String fileName = new File(url.getPath()).getName();//ダウンロードするファイル名
        
        read = new File(filePath, fileName);
        // Every download writes to the same file named "temp" in filePath, which is renamed to its
        // real name only after a complete transfer. A leftover "temp" is therefore partial data
        // from an earlier attempt that ended early.
        temporaryFile = new File(filePath, temporaryName);
        long existFileSize = 0;
        // Resume point: if "temp" holds 4096 bytes, its CRC is reloaded and the request asks for
        // "bytes=4096-<size>".
        if (temporaryFile.exists()) {
          crc = getCRCFile(temporaryFile);
          existFileSize = (int)temporaryFile.length();
        }
        else{
          try{
            temporaryFile.createNewFile();
          }
          catch(IOException io){
            io.printStackTrace();
          }
        }
        client = new DefaultHttpClient();
        
        HttpGet get = new HttpGet(url);
        get.addHeader("Range", String.format("bytes=%d-%d", existFileSize, fileSize));
        HttpParams param = client.getParams();
        // 20-second limits for connecting and for each socket read.
        HttpConnectionParams.setConnectionTimeout(param, 20000);//サーバーとの
        HttpConnectionParams.setSoTimeout(param, 20000);              // タイムアウト
        HttpResponse response = client.execute(get);
        int code = response.getStatusLine().getStatusCode();
        // The bar is scaled to the full size, and bytes already on disk are published first, so a
        // resumed download starts part-way along.
        mProgressDialog.setMax(fileSize);
        if(existFileSize > 0){
          publishProgress((int)existFileSize);
        }
        // 正常にレスポンスを受け取った時の処理
        // ストリームから読取と書込
        if (code >= 200 && code < 300 || code == 304) {
          // (存在しなくても)フォルダを作成
          File dir = new File(filePath);
          dir.mkdir();
          //読み込み
          InputStream in = response.getEntity().getContent();
          BufferedInputStream bi = new BufferedInputStream(in, 1024 * 10);
          BufferedOutputStream bo;
          //範囲指定が無視されたら最初から書き直す
          boolean append = code == 206;
          if(!append){
            crc = new CRC32();
          }
          // Both branches open the same "temp" file. On internal storage, filePath is the app
          // files folder, which is where openFileOutput(temporaryName) writes, with MODE_APPEND
          // added when resuming.
          if(external){
            bo = new BufferedOutputStream(new FileOutputStream(temporaryFile, append), 1024*10);
          }
          else{
            bo = new BufferedOutputStream(mActivity.openFileOutput(temporaryName, Context.MODE_WORLD_READABLE | (append ? Context.MODE_APPEND : 0)), 1024*10);
          }
          byte[] buffer = new byte[1024 * 10];
          // Copies in chunks of up to 10 KB, and each chunk updates the file, the checksum and the
          // progress by its own length.
          for (int current = 0; -1 != (current = bi.read(buffer)); ) {
            //書き込み
            bo.write(buffer, 0, current);
            crc.update(buffer, 0, current);
            publishProgress(current);
            // The cancel check runs after each chunk. Killing the process ends the app at once, so
            // the return below is not reached.
            if(isCancelled()){
              //中断
              Process.killProcess(Process.myPid());
              return null;
            }
          }
          //フラッシュ
          bo.flush();
          //クローズ
          bo.close();
          bi.close();
          //HTTP通信が完了したことを確認
          complete = true;
        }
        else{
          // 404 and 408 show a specific error, which also sets error. Other failure codes are only
          // logged and leave complete false, so onPostExecute shows the generic failure dialog.
          if(code == 404){
            dialog("ダウンロードするためのファイルが見つかりません。しばらく時間をおいてお試しください。");
            return null;
          }
          else if(code == 408){
            dialog("通信がタイムアウトしました。アプリを再起動してください。");
            return null;
          }
          else{
            Log.e(TAG, "通信失敗。エラーコード"+code);
          }
        }
      }
      catch (URISyntaxException e) {
        e.printStackTrace();
      }
      catch (ClientProtocolException e) {
        e.printStackTrace();
      }
      catch (UnknownHostException e) {
        dialog("通信エラーです。しばらく時間をおいてお試しください。");
        e.printStackTrace();
      }
      catch (IOException e) {
        // retryCount is an activity field set to zero only in onCreate, so these five retries are
        // counted across all files in one run. The partial "temp" file is kept, and the next
        // attempt resumes from its length.
        if(retryCount < 5){
          retry = true;
          retryCount++;
          Log.e(TAG, "通信失敗。リトライします(" + retryCount + ")");
          return null;
        }
        else{
          dialog("ファイルが書き込めませんでした\n十分な空き容量があるか、また通信できる環境か確認してください。");
          e.printStackTrace();
        }
      }//通信で発生した不明なエラー
      catch(Exception e){
        // Any other exception ends the run through an error dialog.
        dialog("通信中不明なエラーが発生しました。再起動してください。");
        e.printStackTrace();
      }finally {
        // HTTP 接続を中断
        if(null != client){
          // Releases the HTTP connection on every exit path, including the early returns.
          client.getConnectionManager().shutdown();
        }
        // The rename to the real name happens only when the whole body was copied. Otherwise
        // "temp" stays, either for resuming or for the checks.
        if(complete){
          if(external){
            temporaryFile.renameTo(read);
          }
          else{
            mActivity.getFileStreamPath(temporaryName).renameTo(read);
          }
        }
      }
      // A null result means failure, retry or cancel; onPostExecute tells these apart through
      // error and retry.
      return complete ? read : null;
    }
    /**
     * 進捗更新
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values are increments, so they are added to the current progress rather than replacing
        // it.
        mProgressDialog.setProgress(mProgressDialog.getProgress()+values[0]);
    }

  
  
  /**
   * ダウンロード終了時
   * @param read
   */
    @Override
    protected void onPostExecute(File read) {
        mProgressDialog.dismiss();//ダイアログを消す
        // When error is set, a dialog is already showing and nothing further runs.
        if(!error){    //エラーがないなら
          if(retry){
            // The retry delay grows with the count: after the third failure, retryCount is 3 and
            // the wait is 3 × 1000 + 1000 = 4000 ms. index is unchanged, so the same URL is
            // fetched again by a new task.
            handler.postDelayed(new Runnable(){
              @Override
              public void run() {
                //ファイルをダウンロードする
                if (index < downloadPath.size()) {
                  download();
                }
              }
            }, (retryCount * 1000) + 1000);
          }
          else if (read == null) {
            ShowDialog dialog = new ShowDialog("ファイルのダウンロードに失敗しました");
            FragmentManager fm = getSupportFragmentManager();
            dialog.show(fm, "TAG");
          }
          else{
            // The list holds the CRC as hex without a prefix, e.g. "1a2b3c4d" is read as
            // Long.decode("0x1a2b3c4d"). On a mismatch, both the final and temporary files are
            // deleted and an error dialog sets error.
            if (crc.getValue() != Long.decode("0x" + crcList.get(index))) {
              if (read != null) {
                if (read.exists()) {
                  read.delete();
                }
                File out = new File(filePath, temporaryName);
                if (out.exists()) {
                  out.delete();
                }
                dialog("ファイル" + read.getName() + "が壊れています。\nアプリを再起動すると再ダウンロードされます。");
              }
            }
            // index moves forward only once a download has finished, which is why a retry fetches
            // the same entry.
            index++; //カウントを増やす
            //解凍
            if(read.getName().contains(".zip")){
              try {
                unzip(read);
              }
              catch (ZipException e) {
                dialog("ファイル" + read.getName() + "が展開できませんでした。\nアプリを再起動すると再ダウンロードされます。");
                e.printStackTrace();
              }
              catch (IOException e) {
                dialog("ファイル" + read.getName() + "が展開できませんでした。\n十分な空き容量があるか確認してください。");
                e.printStackTrace();
              }
            }
            // Chains the next entry; download() itself skips entries already marked valid.
            if (index < downloadPath.size()) {
              //次のファイルをダウンロード
              download();
            }
            else{
              //ゲームへ
              complete();
            } //ダウンロード完了時
            }// リトライなしなら
      } //エラーがないなら
    }
    @Override
    protected void onCancelled() {
        // Dismissing may fail if the window is already gone, so the error is only printed.
        try{
          if(mProgressDialog != null){
            mProgressDialog.dismiss();
          }
        }catch(Exception e){
          e.printStackTrace();
        }
        super.onCancelled();
    }
    
    
}
  
  //---------------------------------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    //未処理の例外をキャッチしてログに出力し、それまでのハンドラに渡す
    final Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
    // Logs the message of any uncaught exception, then hands it to the previous default handler so
    // normal crash handling still runs.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      
      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        if(ex.getMessage() != null){
          Log.e("Uncaught Exception", ex.getMessage());
        }
        if(crash != null){
          crash.uncaughtException(thread, ex);
        }
      }
    });
    // ダイアログ
    pd = new ProgressDialog(this);
    pd.setMessage("ファイルをチェックしています。");
    pd.setCancelable(false);
    pd.show();

    //リトライ回数
    retryCount = 0;
    //ハンドラ
    handler = new Handler();
      //URL/CRC
    downloadPath = new ArrayList<String>();
    crcList = new ArrayList<String>();
    checkList = new ArrayList<Boolean>();
    ArrayList<String> list = openFile();
    // Each line must hold a URL and a hex CRC separated by a comma. Any further fields are
    // ignored, and a line without a comma throws.
    for (String s : list) {
      //CSVデータとして分ける
      String [] array = s.split(",");
      downloadPath.add(array[0]);
      crcList.add(array[1]);
    }
    // Restores the folder chosen on an earlier launch before setFilePath, which chooses a new
    // folder only when none was saved.
    load();

    setFilePath();
    
    // Reading every file for its CRC happens off the UI thread. A false result asks the user
    // before downloading; true goes straight to the game.
    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        return checkFiles();
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
        // ダイアログを消す
        if (pd != null) {
          pd.dismiss();
        }
        // ダウンロードする
        if (!result) {
          startDialog();
        } else {
          // ゲーム起動
          complete();
        } // ダウンロード完了時
        super.onPostExecute(result);
      }
      
    };
    task.execute((Void) null);
    
    super.onCreate(savedInstanceState);
  }
  @SuppressLint("Wakelock")
  @Override
  protected void onDestroy() {
    // Releases the wake lock and cancels any running download when the activity is destroyed.
    if(wakeLock != null && wakeLock.isHeld()){
      wakeLock.release();
    }
    if(dlTask != null){
      dlTask.cancel(true);
    }
    Log.d(TAG, "WakeLockを解放します");
    // ダイアログを消す
    if (pd != null) {
      pd.dismiss();
    }
    super.onDestroy();
  }
  
  /**
   * 保存先フォルダを決める。
   */
  private void setFilePath() {
    // Runs only when no folder is known yet (load gives "" on first launch, and checkFiles resets
    // it on a read error). The trailing "/" matters because checkFiles builds paths as filePath +
    // fileName.
    if(filePath.equals("")){
      if (checkSD()) {
        // App-specific folder on external storage, used when the card is mounted read-write.
        filePath = getExternalFilesDir(null).getAbsolutePath() + "/";
        external = true;
        Log.d(TAG, "SDカードがあるのでSDに保存" + filePath);
      }
      else{
        filePath = getFileStreamPath("").getAbsolutePath() + "/";
        external = false;
        Log.d(TAG, "SDカード利用不可" + filePath);
      }
    }
  }
  
  /**
   * ダウンロード開始前のダイアログ表示
   */
  private  void startDialog(){
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);                   
    dialog.setTitle("ダウンロード");
    dialog.setMessage("アプリに必要なデータをダウンロードします。"+"\n"+"ダウンロードは必ず電波の安定した場所で行って下さい。");
    dialog.setCancelable(false);
    dialog.setNegativeButton("終了",new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Declining closes this activity without downloading.
        finish();//アクティビティの終了
      }
    });
    dialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        //とりあえずセーブ
        save();
        //ダウンロード
        download();
      }
    });
    dialog.show();
  }

  /**
   * SDカードをチェック
   */
  boolean checkSD() {
    //状態を取得
    String state = Environment.getExternalStorageState(); 
    //マウントされてるか
    if( state.equals( Environment.MEDIA_MOUNTED )){
      // Only MEDIA_MOUNTED counts as usable. Every other state is logged and gives false,
      // including read-only.
      return true;
    }else if( state.equals( Environment.MEDIA_UNMOUNTED )){
      Log.d("ActivationDebugActivity", "SDカードがマウントされていません");
    }else if( state.equals( Environment.MEDIA_BAD_REMOVAL )){
      Log.d("ActivationDebugActivity", "SDカードが正しく取り外されませんでした" );
    }else if( state.equals( Environment.MEDIA_CHECKING )){
      Log.d("ActivationDebugActivity", "SDカードのチェック中です");
    }else if( state.equals( Environment.MEDIA_MOUNTED_READ_ONLY )){    
      Log.d("ActivationDebugActivity", "SDカードが読み込み専用になっています");
    }else if( state.equals( Environment.MEDIA_NOFS )){
      Log.d("ActivationDebugActivity", "SDカードのファイルシステムが不正です");
    }else if( state.equals( Environment.MEDIA_REMOVED )){
      Log.d("ActivationDebugActivity", "SDカードが取り外されてしまいました");
    }else if( state.equals( Environment.MEDIA_SHARED )){
      Log.d("ActivationDebugActivity", "SDカードがPCにマウントされています");
    }else if( state.equals( Environment.MEDIA_UNMOUNTABLE )){
      Log.d("ActivationDebugActivity", "SDカードがマウントできませんでした" );
    }
    return false;
  }//end checkSD
  
  /**
   * ファイルのCRCチェックをする
   * 
   * @return 結果が悪いものがないならtrue
   */
  boolean checkFiles() {
    Log.d(TAG, "ファイルの整合性をチェック中・・・。");
    boolean result = true;
    //ファイルの整合性のチェック
    for (int i = 0; i < downloadPath.size(); i++) {
      // Fills the list with false so set(i, ...) below has a slot for each URL.
      checkList.add(false);
    }
    for (int i = 0; i < downloadPath.size(); i++) {
      try {
        URI url = new URI(downloadPath.get(i));
        String fileName = new File(url.getPath()).getName();  //ダウンロードするファイル名
        // A missing file throws FileNotFoundException, which is an IOException and so is handled
        // below as needing a download.
        long value = getCRCValue(new File(filePath + fileName));
        // Entries that match are marked true so download() skips them.
        if (value != Long.decode("0x" + crcList.get(i))) {
          Log.d(TAG, "チェックNG。ダウンロードを行います。" + value + "/" + Long.decode("0x" + crcList.get(i)));
          checkList.set(i, false);
          result = false;
        }
        else{
          checkList.set(i, true);
        }
      }
      catch (IOException e) {
        e.printStackTrace();
        Log.d(TAG, "ダウンロードを行います。");
        //ダウンロード処理
        result = false;
        //もう一度試す
        filePath = "";
        setFilePath();
      }
      catch (URISyntaxException e) {
        e.printStackTrace();
        result = false;
      } //ローカルファイルのチェック
    } //全URLのチェック
    return result;
  }
  public ArrayList<String> openFile() {
    ArrayList<String> list = new ArrayList<String>();
    BufferedReader br = null;
    InputStream is = null;
    try {
      //アセットの読み込み
      is = getAssets().open("script/download.txt");
      br = new BufferedReader(new InputStreamReader(is,"SJIS"));
      String line = null;
      while ((line = br.readLine()) != null) {
        list.add(line);
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
    } if(is != null){
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return list;
  }
  
  private Handler handler;
  /**
   * ダウンロードする
   */
  void download(){
    // Valid entries are skipped recursively: with checkList [true, true, false] and index 0, index
    // moves to 2 and that entry is downloaded.
    if(checkList.get(index)){
      index++;
      if (index < downloadPath.size()) {
        download();
      }
      else{
        //ダウンロード完了時
        complete();
      } 
    }
    else{
      Log.d(TAG, "ダウンロードを開始します・・・");
      // A partial wake lock keeps the CPU running during the download. It is created once,
      // acquired if not held, and released in complete() or onDestroy.
      PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
      if(wakeLock == null){
        wakeLock =  pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);  
      }
      if(!wakeLock.isHeld()){
        wakeLock.acquire();
      }
      //ファイルをダウンロードする
      dlTask = new DownloadTask(this);
      // Only one task runs at a time; the next starts from that task's onPostExecute.
      dlTask.execute(downloadPath.get(index));
    } 
  }
  
  /**
   * _sizeに対象ファイルの大きさを格納して返す。
   */
  private int getContentSize(String path) {
    // Stays -1 unless the server answers 200. getContentLength also gives -1 when no length is
    // sent.
    int _size = -1;
    HttpURLConnection httpcon = null;
    URL url;
    try {
      url = new URL(path);
      httpcon =
          (HttpURLConnection) url.openConnection();
      // HEAD gets the headers without downloading the body.
      httpcon.setRequestMethod("HEAD");
      //コネクション接続
      httpcon.connect();
      if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
        _size = httpcon.getContentLength();
      }
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally{
      if(httpcon != null){
        httpcon.disconnect();
      }
    }
    return _size;
  }

  
  /**
   * ダウンロード完了時
   */
  void complete(){
    // Runs both after a successful check and after the last download. It saves the settings and
    // starts the game only when no error was reported.
    if(wakeLock != null && wakeLock.isHeld()){
      wakeLock.release();
    }
    if(pd != null){
      pd.dismiss();
    }
    if(!error){
      //とりあえずセーブ
      save();
      Intent intent = new Intent();
      intent.setClass(getApplicationContext(), NovelGameActivity.class);
      startActivity(intent);
      finish();
      Log.d(TAG, "ダウンロード完了。ゲームを起動します");
    }
  }
  /**
   * セーブ
   */
  void save(){
    // Stores the folder and storage type that load() reads back. Their defaults are "" and false.
    SharedPreferences pref = getSharedPreferences(SAVE_NAME, Context.MODE_WORLD_READABLE);
    SharedPreferences.Editor editor = pref.edit();
    //ファイルのセーブ
    editor.putString(FILE_PATH, filePath);
    editor.putBoolean(IS_EXTERNAL, external);
    editor.commit();
  }
  /**
   * ロード
   */
  void load(){
    SharedPreferences pref = getSharedPreferences(SAVE_NAME, Context.MODE_WORLD_READABLE);
    filePath = pref.getString(FILE_PATH, "");
    external = pref.getBoolean(IS_EXTERNAL, false);
  }

  /*
   * ZIP展開
   */
  public void unzip(File zipFile)throws ZipException,IOException{
    //拡張子
    String zipName = zipFile.getName();
    // Strips the extension: "a.zip" gives the folder "a". Callers pass names containing ".zip", so
    // a dot is always present.
    int count = zipName.lastIndexOf(".");
    String fileName = zipName.substring(0, count);
    File zipdir = new File(zipFile.getParent(), fileName);
    //ZIPと同じ場所に拡張子を抜いた名前でフォルダを作る
    if(!zipdir.mkdir() && !zipdir.isDirectory()){
      throw new FileNotFoundException(zipdir+"の生成に失敗しました。");
    }
    // The canonical folder path plus a separator is the prefix that every extracted path must
    // start with.
    String zipdirPath = zipdir.getCanonicalPath() + File.separator;
    ZipFile zf = new ZipFile(zipFile);//ZIPファイル
    Enumeration<? extends ZipEntry> ze = zf.entries();//ZIP中のエントリ（ファイル)
    ZipEntry entry;//ZIPの中身
    while (ze.hasMoreElements()) {
      entry = ze.nextElement();
      File file = new File(zipdir, entry.getName());
      //展開先フォルダの外を指すエントリは展開しない
      if(!file.getCanonicalPath().startsWith(zipdirPath)){
        throw new ZipException(entry.getName()+"は展開先フォルダの外を指しています。");
      }
      if(entry.isDirectory()){
        file.mkdirs();
      }
      else{
        //入力する
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
          in = new BufferedInputStream(zf.getInputStream(entry));
          // Parent folders are created here because an archive may list files without separate
          // directory entries.
          if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
          }
          out = new BufferedOutputStream(new FileOutputStream(file));
          int avail = 0;
          byte[] buffer = new byte[1024 * 10];
          while((avail = in.read(buffer)) != -1){
            out.write(buffer, 0, avail);
          }
        }
        finally{
          // Errors while closing are ignored so that both streams get closed.
          if(in != null){
            try {
              in.close();
            } catch (IOException e) {}
          }
          if(out != null){
            try {
              out.close();
            } catch (IOException e) {}
          }
        }
      }
    }
    zf.close();
  }

  
  private long getCRCValue(File file) throws IOException {
    return getCRCFile(file).getValue();
  }
  /**
   * Reads the file in 100 KB chunks and returns the CRC32 object itself, so doInBackground can
   * keep updating it when resuming.
   */
  private CRC32 getCRCFile(File file) throws IOException {
    CRC32 crc32 = new CRC32();
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
    final byte[] buf = new byte[100*1024];
    while (true) {
      final int len = in.read(buf);
      if (len < 0) {
        in.close();
        break;
      }
      crc32.update(buf, 0, len);
    }
    return crc32;
  }
  
  /**
   * Called from background threads, so it sets error at once and posts the dialog to the UI
   * thread.
   */
  void dialog(final String message){
    try {
      error = true;
      runOnUiThread(new Runnable(){
        @Override
        public void run() {
          FragmentManager fm = getSupportFragmentManager();
          ShowDialog dialog = new ShowDialog(message);
          dialog.show(fm, "dialog");
        }
      });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Keeps the message in the fragment arguments, so a fragment rebuilt through the no-argument
   * constructor still shows it. Its OK button finishes the activity.
   */
  public static class ShowDialog extends DialogFragment{
    private String message;

    public ShowDialog(){
    }

    public ShowDialog(String message){
      Bundle args = new Bundle();
      args.putString("message", message);
      setArguments(args);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
      message = getArguments().getString("message");
      View fl = getActivity().getLayoutInflater().inflate(android.R.layout.select_dialog_item, null, false);
      
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle("エラーが発生しました");
      builder.setMessage(message);
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          getActivity().finish();
        }
      });
      builder.setView(fl);
      return builder.create();
    }
  }
  
  /**
   * バックキーの処理
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    switch ( e.getKeyCode() )
    {
      // Neither key action is passed to super, so the back key never reaches the default handling
      // that would close the activity.
      case KeyEvent.KEYCODE_BACK: // バックキーの処理
          if ( e.getAction() == KeyEvent.ACTION_DOWN )
          { // キーダウン時の処理
            return false;
          }
          else
          { // キーアップ時の処理
            return true;
          }
    }
    return super.dispatchKeyEvent(e);
  }
  
}
