/*
 * Keeps a per-user save blob for the host app on a remote server. A login page in a WebView hands
 * a user ID back through a JavaScript bridge, and that ID, the package name and the WebView user
 * agent go with every later request. cloudLoad, cloudSave, cloudLoadComplete and cloudCheck each
 * show a dialog and stop until both the ID and the user agent are set; otherwise they do their
 * HTTP work in an AsyncTask and report to a caller-supplied callback on the UI thread. Load and
 * save first ask checkSavedata for a status. Static helpers turn SharedPreferences into bytes and
 * back, so a preferences map can be the payload.
 */
package jp.syronor.cloudsave;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CloudSave {
    public static final String CHECK_URL = "http://cloudsave.example/app/savedata_info.php?";
    public static final String DOWNLOAD_URL = "http://cloudsave.example/app/savedata_download.php?";
    public static final String LOGIN_URL = "https://cloudsave.example/app/appset_location.php?";
    private static final String TAG = "CloudSave";
    public static final String UPLOAD_URL = "http://cloudsave.example/app/savedata_upload.php?";
    /**
     * Class names that deserializePrefs lets ObjectInputStream resolve; a stream naming any other
     * class fails and yields an empty map. java.lang.Number is needed because the serialized
     * descriptors of Integer, Float and Long also name their superclass.
     */
    private static final Set<String> PREF_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Integer", "java.lang.Float", "java.lang.Long", "java.lang.Number"));
    private Activity activity;
    /**
     * Set from a fresh WebView's default agent in the constructor and sent as User-Agent on every
     * request; stays empty when the constructor gets a null activity, so every network method then
     * refuses.
     */
    private String uaString = "";
    /**
     * Empty until setSyronorID or the login bridge's send_info sets it; it is sent as the
     * kemcouserid query value.
     */
    private String syronorID = "";

    public CloudSave(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            this.uaString = new WebView(activity).getSettings().getUserAgentString();
        }
    }

    public void setSyronorID(String syronorID) {
        this.syronorID = syronorID;
    }

    public boolean checkLogin() {
        // An ID of null, "" or the literal "error" counts as not logged in.
        return !(this.syronorID == null || this.syronorID.equals("") || this.syronorID.equals("error"));
    }

    /**
     * Runs three GETs in order on a background thread (the server's MD5, the version, then the raw
     * data), but only if the status check allows loading. On the UI thread it hashes the
     * downloaded bytes and compares them with the server's MD5 before handing the data to the
     * callback.
     */
    public synchronized void cloudLoad(final CloudLoadCallback cb) {
        if (!checkLogin()) {
            showDialog("ログインしていません");
        } else if (this.uaString.equals("") || this.uaString == null) {
            showDialog("初期化していません");
        } else {
            new AsyncTask<Void, Void, Void>() {
                int error = 0;
                byte[] data = null;
                String version;
                String md5;

                @Override
                protected Void doInBackground(Void... params) {
                    // Passing false selects the load mapping, where only status 1 means a save
                    // exists to fetch.
                    this.error = CloudSave.this.checkSavedata(false);
                    if (this.error == CloudSaveError.CLOUDSAVE_OK) {
                        // getData yields null on an exception and "" on an HTTP error status; a
                        // null here is reported as NOT_CONNECT below, while "" can never match a
                        // 32-character hash and ends as MD5_ERROR.
                        this.md5 = CloudSave.getData(DOWNLOAD_URL + "mode=getmd5&pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID, CloudSave.this.uaString);
                        this.version = CloudSave.getData(DOWNLOAD_URL + "mode=getversion&pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID, CloudSave.this.uaString);
                        this.data = CloudSave.this.getStream(DOWNLOAD_URL + "mode=getdata&pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID, CloudSave.this.uaString);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    String m = "";
                    // m stays "" when nothing was downloaded, which happens only when the status
                    // check failed and the GETs were skipped.
                    if (this.data != null) {
                        m = CloudSave.md5(this.data);
                    }
                    if (this.error != CloudSaveError.CLOUDSAVE_OK) {
                        // version and md5 are still null here because the GETs never ran.
                        cb.onLoadComplete(this.version, this.md5, this.data, new CloudSaveError(this.error));
                    } else if (this.data == null || this.md5 == null) {
                        cb.onLoadComplete(this.version, this.md5, this.data, new CloudSaveError(CloudSaveError.NOT_CONNECT));
                    } else if (!m.equals(this.md5)) {
                        // The payload is withheld as null on a hash mismatch, so the caller never
                        // receives bytes that failed the check. An empty download ends here too,
                        // since getStream returns an empty array rather than null.
                        cb.onLoadComplete(this.version, this.md5, null, new CloudSaveError(CloudSaveError.MD5_ERROR));
                    } else {
                        cb.onLoadComplete(this.version, this.md5, this.data, null);
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Uploads savedata as the POST body, with its MD5 hex and the caller's version in the query
     * string, after the save-side status check passes. The callback receives the second
     * colon-separated field of the server's reply and an error, or null when all steps succeeded.
     */
    public synchronized void cloudSave(final String version, final byte[] savedata, final CloudSaveCallback cb) {
        if (!checkLogin()) {
            showDialog("ログインしていません");
        } else if (this.uaString.equals("") || this.uaString == null) {
            showDialog("初期化していません");
        } else {
            new AsyncTask<Void, Void, Void>() {
                int error = 0;
                String ret;

                @Override
                protected Void doInBackground(Void... params) {
                    // Passing true selects the save mapping, which also accepts statuses 0 and 2
                    // and the 9:90000001 reply.
                    this.error = CloudSave.this.checkSavedata(true);
                    if (this.error == CloudSaveError.CLOUDSAVE_OK) {
                        this.ret = CloudSave.this.postStream(UPLOAD_URL + "pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID + "&save_md5=" + CloudSave.md5(savedata) + "&version=" + version, savedata, CloudSave.this.uaString);
                        if (this.ret == null) {
                            // postStream returns null on any exception, so a failed upload is
                            // reported as NOT_CONNECT.
                            this.error = CloudSaveError.NOT_CONNECT;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    CloudSaveError e = null;
                    if (this.error != CloudSaveError.CLOUDSAVE_OK) {
                        e = new CloudSaveError(this.error);
                    }
                    String[] arr = {"", ""};
                    try {
                        if (this.ret != null) {
                            arr = this.ret.split(":");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Example: a reply "0:12345" splits into {"0","12345"} and gives "12345"; a
                    // reply without a colon, or no reply at all, gives "".
                    cb.onSaveComplete(arr.length > 1 ? arr[1] : "", e);
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Returns false without starting any work when refused, and true once the background request
     * is queued. The callback gets null only when the server answers with a nonzero integer.
     */
    public synchronized boolean cloudLoadComplete(final CloudCompleteCallback cb) {
        if (!checkLogin()) {
            showDialog("ログインしていません");
            return false;
        } else if (this.uaString.equals("") || this.uaString == null) {
            showDialog("初期化していません");
            return false;
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    int res = 0;
                    String data = CloudSave.getData(DOWNLOAD_URL + "mode=compdata&pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID, CloudSave.this.uaString);
                    try {
                        // A null reply (the request failed) also throws NumberFormatException, so
                        // res stays 0. So do non-numeric text and "", for example after an HTTP
                        // error status.
                        res = Integer.parseInt(data);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // "0", failures and unparsable replies all map to SERVER_ERROR; for example, a
                    // reply "1" reports success.
                    if (result == 0) {
                        cb.onComplete(new CloudSaveError(CloudSaveError.SERVER_ERROR));
                    } else {
                        cb.onComplete(null);
                    }
                    super.onPostExecute(result);
                }
            }.execute();
            return true;
        }
    }

    // Maps the server's "status:code" reply to a CloudSaveError code (0 means OK).
    private int checkSavedata(boolean isSave) {
        // Makes a blocking network call on the calling thread; its only callers are background
        // doInBackground methods.
        int ret = CloudSaveError.CLOUDSAVE_OK;
        String data = getData(CHECK_URL + "pname=" + this.activity.getPackageName() + "&kemcouserid=" + this.syronorID, this.uaString);
        // null means the request threw, and "" means an HTTP status of 400 or more or an empty
        // body; both count as no connection.
        if (data == null || "".equals(data)) {
            ret = CloudSaveError.NOT_CONNECT;
        } else {
            try {
                // Expected form is "status:code"; a missing second field when it is needed throws
                // ArrayIndexOutOfBoundsException and, like a non-numeric status, is caught below
                // as UNKNOWN_ERROR.
                String[] msg = data.split(":");
                int errStat = Integer.parseInt(msg[0]);
                // The save mapping acts on the code only when the status is 9, so "3:90000002" on
                // save is UNKNOWN_ERROR.
                if (isSave) {
                    if (errStat == 0 || errStat == 1 || errStat == 2) {
                        ret = CloudSaveError.CLOUDSAVE_OK;
                    } else if (errStat == 9 && msg[1].equals("90000002")) {
                        ret = CloudSaveError.LIMIT_ERROR;
                    } else if (errStat == 9 && msg[1].equals("99999999")) {
                        ret = CloudSaveError.SERVER_ERROR;
                    } else if (errStat == 9 && msg[1].equals("90000001")) {
                        ret = CloudSaveError.CLOUDSAVE_OK;
                    } else {
                        ret = CloudSaveError.UNKNOWN_ERROR;
                    }
                } else if (errStat == 1) {
                    ret = CloudSaveError.CLOUDSAVE_OK;
                } else if (errStat == 0) {
                    ret = CloudSaveError.NOSAVE_ERROR;
                } else if (errStat == 2) {
                    ret = CloudSaveError.ALREADY_LOAD;
                } else if (msg[1].equals("99999999")) {
                    ret = CloudSaveError.SERVER_ERROR;
                } else if (msg[1].equals("90000001")) {
                    ret = CloudSaveError.EXPIRED_ERROR;
                } else if (msg[1].equals("90000002")) {
                    ret = CloudSaveError.LIMIT_ERROR;
                } else {
                    ret = CloudSaveError.UNKNOWN_ERROR;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = CloudSaveError.UNKNOWN_ERROR;
            }
        }
        return ret;
    }

    /**
     * Passes the raw reply of the check endpoint to the callback unparsed, with a null error every
     * time; the result is null if the request threw and "" on an HTTP error status. Returns false
     * when refused, true once queued.
     */
    public synchronized boolean cloudCheck(final CloudCheckCallback cb) {
        if (!checkLogin()) {
            showDialog("ログインしていません");
            return false;
        } else if (this.uaString.equals("") || this.uaString == null) {
            showDialog("初期化していません");
            return false;
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return CloudSave.getData(CHECK_URL + "pname=" + CloudSave.this.activity.getPackageName() + "&kemcouserid=" + CloudSave.this.syronorID, CloudSave.this.uaString);
                }

                @Override
                protected void onPostExecute(String result) {
                    cb.onCheckComplete(result, null);
                    super.onPostExecute(result);
                }
            }.execute();
            return true;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public WebView createWebview(final Activity activity, final CloudLoginCallback cb) {
        WebView webView = new WebView(activity);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing this marker, matched case-insensitively, is opened by an
                // external activity through ACTION_VIEW rather than in the WebView.
                if (-1 != url.toLowerCase().indexOf("control-auoneidsetting")) {
                    webView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // The back key moves back in the WebView's history; the key event still goes
                    // to the default handling afterwards.
                    view.goBack();
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        };
        webView.setWebViewClient(webViewClient);
        WebChromeClient webChromeClient = new WebChromeClient() {
        };
        webView.setWebChromeClient(webChromeClient);
        // JavaScript must be on for the page to reach the bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page drives webviewObject, so it comes over TLS only.
        String url = LOGIN_URL + "pname=" + activity.getPackageName();
        webView.loadUrl(url);
        WebviewObject webviewObject = new WebviewObject(activity, webView, cb);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        webView.getSettings().setUserAgentString(ua);
        // The page's scripts reach the bridge by this name.
        webView.addJavascriptInterface(webviewObject, "webviewObject");
        webView.requestFocus(View.FOCUS_DOWN);
        return webView;
    }

    /**
     * Bridge object for the page's JavaScript; it writes the login result into the enclosing
     * CloudSave instance.
     */
    public class WebviewObject {
        private Activity activity;
        private CloudLoginCallback callback;
        private WebView webView;

        public WebviewObject(Activity act, WebView webView, CloudLoginCallback callback) {
            this.activity = act;
            this.webView = webView;
            this.callback = callback;
        }

        @JavascriptInterface
        public void send_info(final String id) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CloudSave.this.syronorID = id;
                    WebviewObject.this.webView.setVisibility(View.GONE);
                    if (WebviewObject.this.callback != null) {
                        WebviewObject.this.callback.onLogin(id, null);
                    }
                }
            });
        }
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. cloudSave sends it as save_md5, and
     * cloudLoad compares it with the server's value.
     */
    protected static String md5(byte[] b) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] md5 = m.digest(b);
        return bin2hex(md5);
    }

    protected static String bin2hex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (byte octet : b) {
            // Masking with 255 turns a negative byte such as -1 into 255, giving "ff" rather than
            // a sign-extended string.
            String strHex = Integer.toHexString(octet & 255);
            // Pads single digits so that every byte takes two characters, for example 0x0A becomes
            // "0a".
            if (strHex.length() == 1) {
                buf.append("0");
            }
            buf.append(strHex);
        }
        return buf.toString();
    }

    /**
     * Reads two hex characters per byte, so "0aff" gives {10, -1}; an odd trailing character is
     * ignored.
     */
    protected static byte[] hex2bin(String x) {
        byte[] b = new byte[x.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(x.substring(i * 2, (i + 1) * 2), 16);
        }
        return b;
    }

    /**
     * These callbacks are inner, not static, classes, so an instance needs an enclosing CloudSave,
     * as in cloudSave.new CloudLoadCallback() { ... }. Their methods are called from onPostExecute
     * on the UI thread.
     */
    public abstract class CloudLoadCallback {
        public abstract void onLoadComplete(String version, String md5, byte[] data, CloudSaveError cloudSaveError);

        public CloudLoadCallback() {
        }
    }

    public abstract class CloudSaveCallback {
        public abstract void onSaveComplete(String result, CloudSaveError cloudSaveError);

        public CloudSaveCallback() {
        }
    }

    public abstract class CloudCompleteCallback {
        public abstract void onComplete(CloudSaveError cloudSaveError);

        public CloudCompleteCallback() {
        }
    }

    public abstract class CloudCheckCallback {
        public abstract void onCheckComplete(String result, CloudSaveError cloudSaveError);

        public CloudCheckCallback() {
        }
    }

    public abstract class CloudLoginCallback {
        public abstract void onLogin(String id, CloudSaveError cloudSaveError);

        public CloudLoginCallback() {
        }
    }

    /**
     * Writes the full map from getAll() with Java serialization, for use as a cloud save payload
     * that deserializePrefs and writeAllPrefs can restore. On an IOException it returns whatever
     * bytes were written so far, possibly none.
     */
    public static byte[] serializePrefs(SharedPreferences pref) {
        Map<String, ?> map = pref.getAll();
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(bs);
            os.writeObject(map);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bs.toByteArray();
    }

    /**
     * Reads back a map written by serializePrefs. Any exception, including a class outside
     * PREF_CLASSES, empties the map, so a failure returns an empty map and is not thrown to the
     * caller.
     */
    public static Map<String, ?> deserializePrefs(byte[] byteArray) {
        Map<String, ?> map = new HashMap<>();
        ByteArrayInputStream input = new ByteArrayInputStream(byteArray);
        try {
            ObjectInputStream in = new ObjectInputStream(input) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Checked for every class descriptor in the stream, so for example a stream
                    // holding a TreeMap fails here before any of its data is built.
                    if (!PREF_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in preferences data");
                    }
                    return super.resolveClass(desc);
                }
            };
            map = (Map) in.readObject();
        } catch (StreamCorruptedException e) {
            if (map != null) {
                map.clear();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (map != null) {
                map.clear();
            }
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            if (map != null) {
                map.clear();
            }
            e.printStackTrace();
        } catch (ClassCastException e) {
            if (map != null) {
                map.clear();
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (map != null) {
                map.clear();
            }
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Puts each entry with the setter that matches its runtime type. Keys in the preferences that
     * are missing from the map are kept, because the editor is not cleared first. Set values are
     * stored as string sets. Any other type is logged and skipped, and commit writes everything at
     * once.
     */
    public static synchronized void writeAllPrefs(SharedPreferences pref, Map<String, ?> map) {
        SharedPreferences.Editor edit = pref.edit();
        for (String key : map.keySet()) {
            Object data = map.get(key);
            if (data instanceof Boolean) {
                edit.putBoolean(key, (Boolean) data);
            } else if (data instanceof Integer) {
                edit.putInt(key, (Integer) data);
            } else if (data instanceof Float) {
                edit.putFloat(key, (Float) data);
            } else if (data instanceof Long) {
                edit.putLong(key, (Long) data);
            } else if (data instanceof String) {
                edit.putString(key, (String) data);
            } else if (data instanceof Set) {
                edit.putStringSet(key, (Set<String>) data);
            } else {
                Log.e("writeAllPrefs", String.valueOf(key) + "is invalid class.");
            }
        }
        edit.commit();
    }

    /**
     * Uses 10-second connect and read timeouts. It returns the body with line breaks removed (for
     * example "1:0\n" becomes "1:0"), "" for an HTTP status of 400 or more, and null on any
     * exception; callers tell these three cases apart.
     */
    protected static String getData(String sUrl, String uaString) {
        String sReturn;
        HttpClient objHttp = new DefaultHttpClient();
        HttpParams httpParams = objHttp.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        httpParams.setParameter("http.useragent", uaString);
        try {
            HttpGet objGet = new HttpGet(sUrl);
            HttpResponse objResponse = objHttp.execute(objGet);
            if (objResponse.getStatusLine().getStatusCode() < 400) {
                InputStream objStream = objResponse.getEntity().getContent();
                InputStreamReader objReader = new InputStreamReader(objStream);
                BufferedReader objBuf = new BufferedReader(objReader);
                StringBuilder objSb = new StringBuilder();
                String sLine = "";
                while (sLine != null) {
                    sLine = objBuf.readLine();
                    if (sLine != null) {
                        objSb.append(sLine);
                    }
                }
                sReturn = objSb.toString();
                objStream.close();
            } else {
                sReturn = "";
            }
            return sReturn;
        } catch (IOException e) {
            Log.d(TAG, "IOException occured in getData.");
            return null;
        } catch (Exception e) {
            Log.d(TAG, "FatalException occured in getData.");
            return null;
        }
    }

    /**
     * Reads the raw response body in 1024-byte chunks. On any failure, including an error status
     * that makes getInputStream throw, it returns the bytes read so far, possibly none, and never
     * null.
     */
    public byte[] getStream(String urlString, String uaString) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            URL url = new URL(urlString);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.setRequestProperty("Content-Type", "application/octet-stream");
            http.setRequestProperty("User-Agent", uaString);
            http.setDoInput(true);
            http.setDoOutput(true);
            http.setUseCaches(false);
            http.connect();
            byte[] b = new byte[1024];
            BufferedInputStream in = new BufferedInputStream(http.getInputStream());
            while (true) {
                int available = in.read(b);
                if (available < 0) {
                    break;
                }
                baos.write(b, 0, available);
            }
            in.close();
            http.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * The whole body must be written and flushed before the response is read. Reply lines are
     * joined without breaks, and any exception returns null.
     */
    public String postStream(String urlString, byte[] savedata, String uaString) {
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(urlString);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent", uaString);
            http.setDoInput(true);
            http.setDoOutput(true);
            http.setUseCaches(false);
            http.connect();
            BufferedOutputStream post = new BufferedOutputStream(http.getOutputStream());
            post.write(savedata);
            post.flush();
            BufferedInputStream in = new BufferedInputStream(http.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                String st = reader.readLine();
                if (st == null) {
                    break;
                }
                sb.append(st);
            }
            reader.close();
            in.close();
            post.close();
            http.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * Posts to the UI thread so it can be called from any thread; it does nothing when there is no
     * activity.
     */
    void showToast(final String message) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CloudSave.this.activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Posts to the UI thread, so the refusal paths can call it from any thread. The single OK
     * button only closes the dialog, and nothing is shown when there is no activity.
     */
    void showDialog(final String message) {
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder ab = new AlertDialog.Builder(CloudSave.this.activity);
                    ab.setMessage(message);
                    ab.setNegativeButton("OK", null);
                    AlertDialog ad = ab.create();
                    ad.show();
                }
            });
        }
    }

    /**
     * True only when an active network exists and reports itself connected; false when there is no
     * active network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return manager.getActiveNetworkInfo().isConnected();
        }
        return false;
    }
}
