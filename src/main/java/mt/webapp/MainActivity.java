/*
 * Hosts one WebView whose start content is read from three encoded raw resources, and exposes this
 * activity to page script as window.webapp so the page can reach shortcuts, picture-in-picture,
 * preferences, files, notifications, settings screens and system intents. onCreate must run
 * initView before the resource reads, because initView builds the cipher they use, and must assign
 * webSettings before initWeb, which sets the cache mode on it. Results go back to the page by
 * evaluating function names the page stored earlier for the back key, permission results, PiP
 * changes and incoming links. Data URLs from the page pass through handleDataUrl, detectExtension,
 * decodeAndSave and base64ToFile into the Downloads folder.
 */
package mt.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.HitTestLongClickListener;
import unnamed.PendingRequestRunnable;
import unnamed.ClearCacheTask;
import unnamed.DebugToggleTask;
import unnamed.LoadHtmlTask;
import unnamed.ClearHistoryTask;
import unnamed.LoadDataTask;
import unnamed.LoadUrlTask;
import unnamed.FullscreenTask;
import unnamed.SetFlagTask;
import unnamed.BrightnessTask;
import unnamed.KeepScreenOnTask;
import unnamed.SaveSuccessTask;
import unnamed.SaveFailureTask;
import unnamed.OpenUrlClickListener;
import unnamed.ReloadOnRefreshListener;
import unnamed.ErrorReloadWebViewClient;
import unnamed.ImmersiveUiListener;
import unnamed.StatusBarColorTask;
import unnamed.FullscreenContainer;
import unnamed.JsBroadcastReceiver;
import unnamed.HexCipher;
import unnamed.MainWebViewClient;
import unnamed.MainChromeClient;
import unnamed.DownloadHandler;
import unnamed.FocusEditTextTask;

/**
 * The activity instance is itself the JavaScript bridge object. Bridge methods are called on a
 * WebView background thread, not the UI thread, so methods here that change views or the window
 * hand a task to runOnUiThread. Many of the others only store a value in a field that a lifecycle
 * callback or UI-thread path reads later.
 */
public class MainActivity extends Activity {

    /**
     * Filled from the second raw resource during onCreate. Page script can overwrite it at any
     * time through script(String).
     */
    public String scriptText;
    public String receiverKey;
    public String receiverScript;
    /**
     * Holds the value half of the most recent block rule whose key matched in matchBlockRule. It
     * is left unchanged when no rule matches.
     */
    public String blockedValue;
    public String errorScript;
    public String lastingData;
    public Intent launchIntent;
    public RelativeLayout webBar;
    public WebView webView;
    public String appName;
    /**
     * Base URL handed to loadDataWithBaseURL. Relative links inside HTML that is loaded as a
     * string therefore resolve against the app's asset folder.
     */
    public String baseUrl = "file:///android_asset/webapp.html";
    /**
     * The last HTML string that loadHtmlString handed to the WebView.
     */
    public String htmlContent;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Pending callback of a multi-file chooser. onActivityResult answers and clears it when a
     * result arrives with fileChooserArrayRequestCode (3).
     */
    public ValueCallback<Uri[]> fileCallbacks;
    public int fileChooserArrayRequestCode = 3;
    /**
     * loadHtmlString clears this when the start content is HTML rather than a URL.
     */
    public boolean pageLoaded  = true;
    public boolean readyFlag = true;
    public boolean unfoldFlag = true;
    public boolean directFlag = true;
    public boolean hiddenFlag = true;
    public boolean visibleFlag = true;
    public boolean sharedFlag = true;
    public boolean circleMode = true;
    public boolean refreshEnabled = true;
    /**
     * Set from page script through forbid(boolean).
     */
    public boolean forbidden = true;

    protected static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private WebSettings webSettings;
    private View customView;
    private FrameLayout customContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TextView statusText;
    private long lastBackTime;
    /**
     * Static network state, set in initWeb and read by updateCacheMode. onDestroy ends the whole
     * process, so the value is recomputed on every start.
     */
    public static boolean online;
    private int cacheDepth = 4;
    /**
     * The number of leading characters that decode(String, int) drops from each resource line
     * before it decodes the rest as Base64.
     */
    private int decodeOffset = 16;
    /**
     * While true, onResume and onConfigurationChanged make the theme follow the system night
     * setting. night(true) sets it false so that a forced choice is kept.
     */
    private boolean nightMode = true;
    /**
     * A snapshot of FLAG_FULLSCREEN taken by updateFullscreenFlag. restoreFullscreen reapplies it
     * after a custom view closes.
     */
    private boolean fullscreenFlag;
    private boolean darkTheme = true;
    /**
     * Mirrors the picture-in-picture state last reported to onPictureInPictureModeChanged.
     * onResume uses a false value here to reset both PiP fields.
     */
    private boolean pipActive = true;
    /**
     * True while no outurl handler is set. In that state parseSendReq asks the user before opening
     * an incoming web link instead of passing it to page script.
     */
    private boolean externalLinkConfirm = true;
    /**
     * gopip clears this so that onPause and onResume leave the WebView running while the activity
     * is shown in picture-in-picture.
     */
    private boolean pipReady = true;
    private boolean loadingFlag = true;

    private String pipScript;
    private String outUrlScript;
    /**
     * The decrypted start content: either a URL or an HTML string, chosen at the end of onCreate.
     */
    private String startupUrl;
    /**
     * The non-web URI from the last VIEW intent. scheme() returns it, and onPause clears it, so
     * page script sees it only while the activity stays in front.
     */
    private String schemeUrl;
    /**
     * Block rules separated by newlines or commas, each written as key|value. They are seeded from
     * the third raw resource and extended by shield().
     */
    private String blockRules;
    /**
     * Name of a page function that takes over the back key completely whenever it is non-empty.
     */
    private String backScript;
    private String permissionScript;
    private String fileExtension;

    /**
     * Doubles as the default appName and as the id of the notification channel.
     */
    private String channelId = "webapp";

    /**
     * Store selected by shared=true in the editor, put and get bridge methods. This store is kept
     * across launches.
     */
    private String prefsNameA = "webspa";

    /**
     * Store selected by shared=false. onCreate clears it first thing, so its values last only
     * until the activity is next created.
     */
    private String prefsNameB = "webspb";

    private Runnable colorRunnable;
    private Handler handler;
    private HexCipher cipher;

    /**
     * Request code for reading the picked content's bytes in onActivityResult.
     */
    private int fileRequestCode = 1;
    /**
     * Request code that makes onActivityResult answer the single-Uri chooser callback.
     */
    private int fileChooserRequestCode = 2;
    private ValueCallback<Uri> fileCallback;

    /**
     * Raw application meta-data values read in onCreate. They decide fullscreen, orientation and
     * the user agent.
     */
    private Object metaFullscreen;
    private Object metaOrientation;
    private Object metaUserAgent;

    private JsBroadcastReceiver receiver;
    private Notification.Builder notificationBuilder;

    /**
     * A static script that the next onResume evaluates once and then clears.
     */
    public static String pendingScript;
    /**
     * Shared result slot for decode(String, int). A failed call leaves the previous value in place
     * and returns it.
     */
    private static String decodedText;

    public MainActivity() {
        // The default display name until onCreate replaces it with the application label.
        appName = channelId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wipes the non-shared preference store, so values saved with shared=false never survive
        // into a new activity instance.
        clearPrefs(true, null, prefsNameB);

        PackageManager pm = this.getPackageManager();
        ApplicationInfo ai;

        try {
            // Meta-data is read with GET_META_DATA. If the lookup fails, the exception is
            // swallowed and all three meta fields stay null.
            ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) {
                metaFullscreen = ai.metaData.get("mtqp");
                metaOrientation = ai.metaData.get("mthp");
                metaUserAgent = ai.metaData.get("mtua");
            }
        } catch (Exception e) {
        }

        // Fullscreen and orientation are applied before setContentView, so the first layout
        // already uses them. Each is chosen only when the meta-data value equals the fixed marker
        // string.
        if (metaFullscreen.toString().equals("qpxs")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (metaOrientation.toString().equals("hpxs")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.main);

        // rootLayout must be set before any colour sampling, because applyStatusBarColor draws
        // this view into a bitmap.
        rootLayout = this.findViewById(R.id.activity);

        // This must come before the three resource reads below, because it creates cipher. With
        // cipher null every decrypt call would throw, the exception would be swallowed, and all
        // three fields would stay null.
        initView();
        try {
            InputStream is = getResources().openRawResource(R.raw.mtsza);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            // Each line goes through three steps: drop the offset and decode Base64, shift each
            // byte down, then decrypt. The field keeps the result of the last line that finished
            // without throwing, so a bad line leaves the earlier value in place.
            while (( line = reader.readLine()) != null) {
                try {
                    line = new StringBuffer().append("").append(line).toString();
                    line = decode(line.toString(), decodeOffset);
                    line = decode(line.toString());
                    startupUrl = cipher.decrypt(line.toString());
                } catch (Exception e) {
                }
            }
            reader.close();
        } catch (Exception e1) {
        }

        try {
            // Same three-step pipeline as the first resource; the last line that decodes cleanly
            // becomes scriptText.
            InputStream is = getResources().openRawResource(R.raw.mtszb);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            while (( line = reader.readLine()) != null) {
                try {
                    line = new StringBuffer().append("").append(line).toString();
                    line = decode(line.toString(), decodeOffset);
                    line = decode(line.toString());
                    scriptText = cipher.decrypt(line.toString());
                } catch (Exception e) {
                }
            }
            reader.close();
        } catch (Exception e1) {
        }

        try {
            // Same pipeline again; the result becomes the initial block rule list that
            // matchBlockRule reads.
            InputStream is = getResources().openRawResource(R.raw.mtszc);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            while (( line = reader.readLine()) != null) {
                try {
                    line = new StringBuffer().append("").append(line).toString();
                    line = decode(line.toString(), decodeOffset);
                    line = decode(line.toString());
                    blockRules = cipher.decrypt(line.toString());
                } catch (Exception e) {
                }
            }
            reader.close();
        } catch (Exception e1) {
        }

        try {
            ApplicationInfo appInfo =
                    getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Replaces the default appName with the label from the manifest. If the lookup fails,
            // the channel id stays as the name that getname returns.
            appName = new StringBuffer().append(appInfo.loadLabel(getPackageManager())).append("").toString();
        } catch (Exception e) { }

        webView = findViewById(R.id.webView);
        webBar = findViewById(R.id.webar);
        statusText = findViewById(R.id.bzyqd);
        webSettings = webView.getSettings();
        // webSettings is assigned just above because updateCacheMode, called inside initWeb,
        // writes the cache mode to it.
        initWeb();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Script in pages loaded from file URLs cannot read other file URLs or cross-origin URLs.
        // File and content access for the WebView itself stay enabled.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Remote debugging of web contents starts off here. debug(boolean) hands a toggle task to
        // the UI thread that can change it later.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Every @JavascriptInterface method of this activity becomes callable as
        // window.webapp.name(...) from any page in this WebView. The script built by
        // injectBlobScript relies on this exact name.
        webView.addJavascriptInterface(this, "webapp");
        // HTTPS pages may load HTTP subresources without being blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // A user agent in meta-data replaces the WebView default. decide(String) can replace it
        // again at run time.
        if (metaUserAgent != null) {
            webSettings.setUserAgentString(metaUserAgent.toString());
        }
        webView.setOnLongClickListener(new HitTestLongClickListener(this));
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));
        if (startupUrl != null) {
            if (startupUrl.startsWith("http://") || startupUrl.startsWith("https://")) {
                if (startupUrl.contains("\n") || startupUrl.contains("\r\n")) {
                    loadHtmlString(startupUrl);
                } else {
                    webView.loadUrl(startupUrl);
                }
            } else {
                loadHtmlString(startupUrl);
            }
        } else {
            webView.loadUrl("https://pages.example/app/mtxz");
        }

        // loadHtmlString clears loadingFlag, so this loading text appears only when a URL or the
        // fallback page was loaded.
        if (loadingFlag == true) {
            statusText.setText("正在加载");
        }
    }

    private RelativeLayout rootLayout;

    /**
     * Drops the first a characters, Base64-decodes the rest and turns the bytes into a string with
     * the platform charset. If the string is shorter than a, or is not valid Base64, the call
     * throws inside the try and returns the previous decodedText, which is null before any
     * successful call.
     */
    public static String decode(String str, int a) {
        try {
            String text = str.substring(a, str.length());
            decodedText = new String(Base64.decode(text.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (Exception e) {
        }
        return decodedText;
    }

    /**
     * Reads whether FLAG_FULLSCREEN is set by masking the window's attribute flags.
     * restoreFullscreen reapplies the recorded state later.
     */
    public final void updateFullscreenFlag() {
        Window window = getWindow();
        int flags = window.getAttributes().flags;
        int fullscreenMask = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if ((flags & fullscreenMask) == fullscreenMask) {
            fullscreenFlag = true;
        } else {
            fullscreenFlag = false;
        }
    }

    // Shifts every byte of the string down by 2.
    public static String decode(String data) {
        // The platform default charset is used in both directions. For example, the bytes of "ce"
        // become those of "ac". Byte arithmetic wraps, so an input byte of 0 or 1 becomes
        // negative.
        byte[] decoded = data.getBytes();
        for (int i = 0; i < decoded.length; ++i) {
            decoded[i] -= 2;
        }
        return new String(decoded);
    }

    /**
     * Marks the page as not loaded from a URL and keeps the HTML in htmlContent. It then loads the
     * HTML against the asset base URL as UTF-8 text/html, with no history URL.
     */
    private void loadHtmlString(String content) {
        pageLoaded = false;
        loadingFlag = false;
        htmlContent = content;
        webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
    }

    /**
     * Posts FocusEditTextTask after 200 ms on a Handler tied to the calling thread's looper. The
     * method must therefore be called from a thread that has a looper, such as the UI thread.
     */
    public final void focusEditText(final EditText editText) {
        new Handler().postDelayed(new FocusEditTextTask(MainActivity.this, editText), 200);
    }

    /**
     * Splits the rules on newlines and commas and compares each key with the whole URL for exact
     * equality. For example, with rules "a|x,b|y" and url "b", blockedValue becomes "y" and the
     * result is true. If blockRules is null, the exception is caught and the result is false.
     */
    public final boolean matchBlockRule(String url) {
        boolean matched = false;
        try {
            String[] rules = blockRules.split("\n|,");
            for (int i = 0; i < rules.length; i++) {
                // A rule without "|" makes indexOf return -1, so substring throws. The exception
                // ends the scan, and rules after that entry are not tried.
                String key = rules[i].substring(0, rules[i].indexOf("|"));
                String value = rules[i].substring(key.length() + 1, rules[i].length());
                if (key.equals(url)) {
                    blockedValue = value;
                    matched = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return matched;
    }

    /**
     * Builds and runs page script that fetches the blob URL as a Blob, converts it to a data URL
     * with FileReader, and passes it to window.webapp.storage. That lands in storage(String) and
     * then handleDataUrl. A response with a status other than 200 produces no call back. The URL
     * is placed inside single quotes in the script.
     */
    public final void injectBlobScript(String blobUrl) {
        String script = "";
        script = new StringBuffer().append(script).append("var request = new XMLHttpRequest();").toString();
        script = new StringBuffer().append(script).append("        request.open('GET','").toString();
        script = new StringBuffer().append(script).append(blobUrl).toString();
        script = new StringBuffer().append(script).append("',true);").toString();
        script = new StringBuffer().append(script).append("        request.setRequestHeader('Content-type','text/plain');").toString();
        script = new StringBuffer().append(script).append("        request.responseType = 'blob';").toString();
        script = new StringBuffer().append(script).append("        request.onload = function (e) {").toString();
        script = new StringBuffer().append(script).append("            if (this.status === 200) {").toString();
        script = new StringBuffer().append(script).append("                var mtblob = this.response;").toString();
        script = new StringBuffer().append(script).append("                var reader = new FileReader();").toString();
        script = new StringBuffer().append(script).append("                reader.readAsDataURL(mtblob);").toString();
        script = new StringBuffer().append(script).append("                reader.onloadend = function() {").toString();
        script = new StringBuffer().append(script).append("                var mtdata = reader.result;").toString();
        script = new StringBuffer().append(script).append("                window.webapp.storage(mtdata);").toString();
        script = new StringBuffer().append(script).append("                }").toString();
        script = new StringBuffer().append(script).append("             }").toString();
        script = new StringBuffer().append(script).append("        };").toString();
        script = new StringBuffer().append(script).append("        request.send();").toString();
        String url = new StringBuffer().append("javascript:").append(script).toString();
        webView.evaluateJavascript(url, null);
    }

    /**
     * Replaces the text that was decoded from the second raw resource at startup.
     */
    @JavascriptInterface
    public void script(String content) {
        scriptText = content;
    }

    private ShortcutManager shortcutManager;
    private Icon shortcutIcon;
    private Bitmap shortcutBitmap;
    private String iconData;

    @JavascriptInterface
    public void setcut(String title, String img, String action, int id, boolean sys) {
        // shortcutManager is created only on Android O and later, in initView. The version test
        // must therefore stay before the isRequestPinShortcutSupported call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                shortcutManager.isRequestPinShortcutSupported()) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null, this, MainActivity.class);
            intent.setAction(action);

            try {
                // Strips a data-URL prefix. For "data:image/png;base64,AAAA" only "AAAA" is kept.
                // Input without "base64," throws at index 1 and is used whole.
                iconData = img.split("base64,")[1];
            } catch (Exception e) {
                iconData = img;
            }

            // Valid Base64 is decoded into a bitmap icon; anything else gets the app icon. If
            // decoding throws, shortcutIcon keeps whatever icon an earlier call set.
            if (isBase64(iconData)) {
                try {
                    byte[] bytes = Base64.decode(iconData.getBytes("UTF-8"), Base64.NO_WRAP);
                    for (int i = 0; i < bytes.length; ++i) {
                        if (bytes[i] < 0) {
                            bytes[i] += 256;
                        }
                    }
                    shortcutBitmap =
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    shortcutIcon = Icon.createWithBitmap(shortcutBitmap);
                } catch (Exception e) {
                }
            } else {
                shortcutIcon = Icon.createWithResource(this, R.mipmap.icon);
            }

            // The numeric id becomes the shortcut id. Calling again with the same id targets the
            // same shortcut, and endcut(id) removes it.
            ShortcutInfo info = new ShortcutInfo.Builder(this, String.valueOf(id))
                    .setShortLabel(title)
                    .setIcon(shortcutIcon)
                    .setIntent(intent)
                    .build();
            // sys=true publishes a dynamic shortcut directly. sys=false asks the launcher to pin
            // it, which normally shows a confirmation to the user.
            if (sys) {
                shortcutManager.addDynamicShortcuts(Collections.singletonList(info));
            } else {
                shortcutManager.requestPinShortcut(info, null);
            }
        }
    }

    @JavascriptInterface
    public void endcut(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                shortcutManager.isRequestPinShortcutSupported()) {
            List<String> oStrings = new ArrayList<>();
            oStrings.add(String.valueOf(id));
            shortcutManager.removeDynamicShortcuts(oStrings);
        }
    }

    @JavascriptInterface
    public boolean getcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                shortcutManager.isRequestPinShortcutSupported()) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void lasting(String content) {
        lastingData = content;
    }

    @JavascriptInterface
    public String getsign() {
        return packageSign();
    }

    @JavascriptInterface
    public void gopip(int width, int height, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                pipReady = false;
                PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
                Rational aspectRatio = new Rational(width, height);
                pipBuilder.setAspectRatio(aspectRatio);
                enterPictureInPictureMode(pipBuilder.build());
                pipScript = script;
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public void piply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Uri data = Uri.parse(new StringBuffer().append("package:")
                        .append(getPackageName()).toString());
                startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", data));
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public boolean ifpip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    getApplicationInfo().uid, getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean ispip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void apply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Uri data = Uri.parse(new StringBuffer().append("package:")
                        .append(getPackageName()).toString());
                startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", data));
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public boolean isapp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    @JavascriptInterface
    public void desktop() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @JavascriptInterface
    public void image(boolean allow) {
        webSettings.setBlockNetworkImage(allow);
    }

    @JavascriptInterface
    public void hidden(boolean allow) {
        hiddenFlag = allow;
    }

    @JavascriptInterface
    public void forbid(boolean allow) {
        forbidden = allow;
    }

    @JavascriptInterface
    public void outurl(String script) {
        outUrlScript = script;
        if (TextUtils.isEmpty(outUrlScript)) {
            externalLinkConfirm = true;
        } else {
            externalLinkConfirm = false;
        }
        runOnUiThread(new PendingRequestRunnable(MainActivity.this));
    }

    @JavascriptInterface
    public void intent(String path) {
        try {
            startActivity(new Intent(path));
        } catch (Exception ignored) {

        }
    }

    @JavascriptInterface
    public void blare(String action, String key, String value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    @JavascriptInterface
    public void fetch(String action, String key, String script) {
        radio();
        IntentFilter intentFilter = new IntentFilter();
        receiver = new JsBroadcastReceiver(MainActivity.this);
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
        receiverKey = key;
        receiverScript = script;
    }

    @JavascriptInterface
    public void radio() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void color() {
        scheduleColorSync();
    }

    @JavascriptInterface
    public void video(boolean allow) {
        webSettings.setMediaPlaybackRequiresUserGesture(allow);
    }

    @JavascriptInterface
    public String scheme() {
        return schemeUrl;
    }

    @JavascriptInterface
    public void start(String packageName) {
        try {
            PackageManager packageManager = this.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            this.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @JavascriptInterface
    public boolean exist(String packageName) {
        boolean installed = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                installed = true;
            }
        } catch (Exception ignored) {
        }
        return installed;
    }

    @JavascriptInterface
    public void purge(String packageName) {
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(intent);
    }

    @JavascriptInterface
    public void cache() {
        runOnUiThread(new ClearCacheTask(MainActivity.this));
    }

    @JavascriptInterface
    public void debug(boolean enable) {
        runOnUiThread(new DebugToggleTask(MainActivity.this, enable));
    }

    @JavascriptInterface
    public void browse(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Intent chooser = Intent.createChooser(intent, "选择打开");
            List<ResolveInfo> info = this.getPackageManager().queryIntentActivities(intent, 0);
            List<LabeledIntent> target = new ArrayList<>();
            for (ResolveInfo resolveInfo : info) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (!this.getPackageName().equals(pkg)) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, target.toArray(new LabeledIntent[target.size()]));
                    intent.setClassName(pkg, resolveInfo.activityInfo.name);
                    target.add(new LabeledIntent(intent, pkg, resolveInfo.loadLabel(this.getPackageManager()), resolveInfo.icon));
                }
            }
            this.startActivity(chooser);
        }
    }

    @JavascriptInterface
    public void webmain() {
        runOnUiThread(new LoadHtmlTask(MainActivity.this));
    }

    @JavascriptInterface
    public void record() {
        runOnUiThread(new ClearHistoryTask(MainActivity.this));
    }

    @JavascriptInterface
    public void unfold(boolean enable) {
        unfoldFlag = enable;
    }

    @JavascriptInterface
    public void direct(boolean enable) {
        directFlag = enable;
    }

    @JavascriptInterface
    public void system() {
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(settingsIntent);
        } catch (Exception e) {
            showUnsupported();
        }
    }

    @JavascriptInterface
    public void editor(boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        clearPrefs(true, null, prefsName);
    }

    @JavascriptInterface
    public void editor(String key, boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        clearPrefs(false, key, prefsName);
    }

    @JavascriptInterface
    public void putsave(String key, String value, boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putString(key, value).commit();
    }

    @JavascriptInterface
    public String getsave(String key, String defaultValue, boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        return getSharedPreferences(prefsName, MODE_PRIVATE).getString(key, defaultValue);
    }

    @JavascriptInterface
    public void putinto(String key, boolean value, boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        editor.putBoolean(key, value).commit();
    }

    @JavascriptInterface
    public boolean getinto(String key, boolean defaultValue, boolean shared) {
        String prefsName = shared ? prefsNameA : prefsNameB;
        return getSharedPreferences(prefsName, MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @JavascriptInterface
    public void webpage(String content, String url) {
        runOnUiThread(new LoadDataTask(MainActivity.this, url, content));
    }

    @JavascriptInterface
    public void storage(String data) {
        handleDataUrl(data);
    }

    @JavascriptInterface
    public void decide(String agent) {
        webSettings.setUserAgentString(agent);
    }

    @JavascriptInterface
    public void share(String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享内容"));
    }

    @JavascriptInterface
    public void shield(String rule) {
        if (TextUtils.isEmpty(blockRules)) {
            blockRules = rule;
        } else {
            blockRules = new StringBuffer().append(blockRules).append("\n").toString();
            blockRules = new StringBuffer().append(blockRules).append(rule).toString();
        }
    }

    @JavascriptInterface
    public void wicket(String url) {
        runOnUiThread(new LoadUrlTask(MainActivity.this, url));
    }

    @JavascriptInterface
    public void revert(String script) {
        backScript = script;
    }

    @JavascriptInterface
    public void error(String script) {
        errorScript = script;
    }

    @JavascriptInterface
    public void entire(boolean enable) {
        runOnUiThread(new FullscreenTask(MainActivity.this, enable));
    }

    @JavascriptInterface
    public void screen(boolean enable) {
        if (enable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @JavascriptInterface
    public void erect(boolean enable) {
        if (enable) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @JavascriptInterface
    public void circle(boolean enable) {
        circleMode = enable;
    }

    @JavascriptInterface
    public void renew(boolean enable) {
        runOnUiThread(new SetFlagTask(MainActivity.this, enable));
    }

    @JavascriptInterface
    public int voice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @JavascriptInterface
    public void voice(int level) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    @JavascriptInterface
    public int light() {
        try {
            return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return -1;
    }

    @JavascriptInterface
    public void light(int level) {
        runOnUiThread(new BrightnessTask(MainActivity.this, level));
    }

    @JavascriptInterface
    public void shine(boolean enable) {
        runOnUiThread(new KeepScreenOnTask(MainActivity.this, enable));
    }

    @JavascriptInterface
    public void night(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (enable) {
                nightMode = false;
                setLightTheme();
            } else {
                nightMode = true;
                setDarkTheme();
            }
        } else {
            showUnsupported();
        }
    }

    @JavascriptInterface
    public void storage() {
        try {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            showUnsupported();
        }
    }

    @JavascriptInterface
    public void toast(String text) {
        Toast.makeText(this.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public boolean block() {
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    @JavascriptInterface
    public void unseal() {
        openNotificationSettings();
    }

    @JavascriptInterface
    public void notify(int id, String message, String title, String content) {
        sendSimpleNotify(id, message, title, content);
    }

    @JavascriptInterface
    public void secede() {
        this.finish();
    }

    @JavascriptInterface
    public void details() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        this.startActivity(intent);
    }

    // Builds a digit string from the lengths of several build properties.
    @JavascriptInterface
    public String device() {
        // Each property adds its length modulo 10, so the result always has twelve digits. A
        // six-character value adds "6", and a twelve-character value adds "2".
        String info = "";
        info = new StringBuffer().append(info).append(Build.BOARD.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.BRAND.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.CPU_ABI.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.DEVICE.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.DISPLAY.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.HOST.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.ID.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.MANUFACTURER.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.MODEL.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.TAGS.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.SERIAL.length() % 10).toString();
        info = new StringBuffer().append(info).append(Build.USER.length() % 10).toString();
        return info;
    }

    @JavascriptInterface
    public String getname() {
        return appName;
    }

    @JavascriptInterface
    public String getpage() {
        String version = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    @JavascriptInterface
    public int getcode() {
        int version = 1;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    @JavascriptInterface
    public String packet() {
        return getPackageName();
    }

    @JavascriptInterface
    public boolean getdark() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public boolean night() {
        return darkTheme;
    }

    @JavascriptInterface
    public boolean bestow() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = !lacksPermission(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        } else {
            granted = true;
        }
        return granted;
    }

    @JavascriptInterface
    public void behold(String script) {
        permissionScript = script;
    }

    @JavascriptInterface
    public void rights() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                4);
    }

    @JavascriptInterface
    public String getfile(String fileName) {
        String content = null;
        byte[] buffer = null;
        try {
            InputStream is = getResources().getAssets().open(fileName);
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch (Exception e1) {
        }
        if (buffer != null) {
            content = new String(Base64.encode(buffer, Base64.NO_WRAP));
        }
        return content;
    }

    @JavascriptInterface
    public void givefile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                Uri uri = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            this.startActivity(Intent.createChooser(intent, "分享文件"));
        }
    }

    @JavascriptInterface
    public void openfile(String filePath) {
        Uri uri;
        String type = "";
        File file = new File(filePath);
        if (file.isFile()) {
            String fileSuffix = null;
            try {
                fileSuffix = file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()).split("\\.")[1].toLowerCase();
            } catch (Exception e1) {
            }
            type = "*/*";
            final Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSuffix);
            if (!TextUtils.isEmpty(mimeType)) {
                type = mimeType;
            }
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type);
            this.startActivity(intent);
        }
    }

    @JavascriptInterface
    public String getdira() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @JavascriptInterface
    public String getdirb() {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    @JavascriptInterface
    public String getdirc() {
        return getFilesDir().getAbsolutePath();
    }

    @JavascriptInterface
    public void namefile(String fileName, String filePath) {
        File file = new File(fileName);
        String newName = new StringBuffer().append(file.getParent()).append("/").append(filePath).toString();
        file.renameTo(new File(newName));
    }

    @JavascriptInterface
    public boolean stayfile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public String gainfile(String fileName) {
        String content = null;
        byte[] buffer = null;
        try {
            File file = new File(fileName);
            FileInputStream is = new FileInputStream(file);
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch (Exception e1) {
        }
        if (buffer != null) {
            content = new String(Base64.encode(buffer, Base64.NO_WRAP));
        }
        return content;
    }

    @JavascriptInterface
    public void savefile(String fileName, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                content = content.split("base64,")[1];
            } catch (Exception ignored) {
            }
            byte[] base64 = null;
            if (isBase64(content)) {
                try {
                    base64 = Base64.decode(content.getBytes("UTF-8"), Base64.NO_WRAP);
                    for (int i = 0; i < base64.length; ++i) {
                        if (base64[i] < 0) {
                            base64[i] += 256;
                        }
                    }
                } catch (Exception e1) {
                }
            } else {
                base64 = content.getBytes();
            }

            try {
                // An existing file is deleted and rewritten; for a new file, its parent
                // directories are created first.
                File file = new File(fileName);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutStream = new BufferedOutputStream(outputStream);
                bufferedOutStream.write(base64);
                bufferedOutStream.close();
                outputStream.close();
            } catch (Exception e) {
            }
        } else {
            File file = new File(fileName);
            if (!file.exists()){
                file.mkdirs();
            }
        }
    }

    @JavascriptInterface
    public void awayfile(String fileName) {
        File file = new File(fileName);
        if (file.isDirectory()) {
            deleteFolderFile(file);
        } else if (file.isFile()) {
            file.delete();
        }
    }

    @JavascriptInterface
    public String listfile(String fileName) {
        String fileList = "";
        String result = null;
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                try {
                    File[] array = file.listFiles();
                    if (array.length > 0) {
                        for (int i = 0; i < array.length; i++) {
                            if (array[i].isDirectory()) {
                                fileList = new StringBuffer().append(fileList).append(array[i].getName()).append("/\\").toString();
                            } else {
                                fileList = new StringBuffer().append(fileList).append(array[i].getName()).append("\\").toString();
                            }
                        }
                        // Drops the trailing backslash that the loop adds after the last entry.
                        return fileList.substring(0, fileList.length() - 1);
                    } else {
                        return "/";
                    }
                } catch (Exception e) {
                }
            } else {
                return "\\";
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Depth-first: deletes files, recurses into subdirectories, then deletes the now-empty
     * directory itself. listFiles returns null for a directory it cannot read; the exception this
     * causes stops the walk at that level.
     */
    private void deleteFolderFile(File file) {
        try {
            File[] childFile = file.listFiles();
            for (int i = 0; i < childFile.length; i++) {
                File fileTemp = childFile[i];
                if (fileTemp.isFile()) {
                    fileTemp.delete();
                } else if (fileTemp.isDirectory()) {
                    deleteFolderFile(fileTemp);
                }
            }
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * clear=true empties the whole store and ignores keyName; otherwise only keyName is removed.
     * commit() writes before the method returns.
     */
    private void clearPrefs(boolean clear, String keyName, String prefsName) {
        SharedPreferences.Editor editor = this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
        if (clear == true) {
            editor.clear();
        } else {
            editor.remove(keyName);
        }
        editor.commit();
    }

    /**
     * Android O and later take the documented package extra. Lollipop through Nougat use the older
     * app_package and app_uid extras.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    private void sendSimpleNotify(int type, String message, String title, String content) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id only updates its name, so
            // calling this on every notification is allowed.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "消息通知", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(this, channelId);
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        // The content text becomes the action of the broadcast intent. Intents that differ in
        // action are distinct PendingIntents, so each content gets its own pending intent even
        // though the request code is always 0.
        Intent intent = new Intent(this, formation.class);
        intent.setAction(content);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setColor(Color.RED);
        notificationBuilder.setContentTitle(message);
        notificationBuilder.setContentText(title);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        // Posting again with the same id replaces the earlier notification.
        manager.notify(type, notification);
    }

    /**
     * Takes the MIME type between the first ":" and ";". For example, "data:image/png;base64,..."
     * gives "image/png" and the extension ".png". Unknown types, or input this parsing cannot
     * handle, go to detectExtension instead. Either way the payload ends in decodeAndSave.
     */
    public final void handleDataUrl(String url) {
        try {
            String mimeType = url.split(":")[1].split(";")[0];   //get mimetype from url
            if (hasMimeType(mimeType)) {
                MimeTypeMap type = MimeTypeMap.getSingleton();
                String extension = type.getExtensionFromMimeType(mimeType);
                fileExtension = new StringBuffer().append(".").append(extension).toString();
                decodeAndSave(url);
            } else {
                detectExtension(url);
            }
        } catch (Exception e) {
            detectExtension(url);
        }
    }

    public String packageSign() {
        String sign = "-1";
        Signature[] signatureArray = null;
        PackageManager manager = getPackageManager();
        try {
            // Above P means Android 10 and later use the signing-certificate API. Earlier versions
            // use the signatures array.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatureArray = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                signatureArray = packageInfo.signatures;
            }
        } catch (Exception e) {
        }
        if (signatureArray != null && signatureArray.length > 0) {
            sign = md5Hex(signatureArray[0].toByteArray()).toUpperCase();
        }
        return sign;
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte. For example, byte 0x0A
     * gives "0a" and byte -1 becomes 255, giving "ff". If MD5 is unavailable, the result is an
     * empty string.
     */
    private static String md5Hex(byte[] plainText) {
        StringBuffer buf = new StringBuffer();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(plainText);
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (Integer.toHexString(i).length() == 1) {
                    buf.append(0).append(Integer.toHexString(i));
                } else {
                    buf.append(Integer.toHexString(i));
                }
            }
        } catch (Exception e) {
        }
        return buf.toString();
    }

    /**
     * Guesses an extension from the data-URL prefix, and for text and application types from the
     * start of the Base64 payload. Anything that is not a data URL gets ".bin". If an exception
     * occurs, the previous fileExtension stays. The method always ends in decodeAndSave.
     */
    private void detectExtension(String url) {
        try {
            if (url.startsWith("data:")) {
                if (url.startsWith("data:text")) {
                    // For text and application types, payload prefixes that the code maps to image
                    // formats win over the declared subtype. So "data:text/plain;base64,R0l..." is
                    // saved as ".gif".
                    if (url.split("base64,")[1].startsWith("R0l")) {
                        fileExtension = ".gif";
                    } else if (url.split("base64,")[1].startsWith("iVB") || url.split("base64,")[1].startsWith("AAA")) {
                        fileExtension = ".png";
                    } else if (url.split("base64,")[1].startsWith("/9j")) {
                        fileExtension = ".jpg";
                    } else if (url.startsWith("data:text/javascript")) {
                        fileExtension = ".js";
                    } else if (url.startsWith("data:text/css")) {
                        fileExtension = ".css";
                    } else if (url.startsWith("data:text/html")) {
                        fileExtension = ".html";
                    } else {
                        fileExtension = ".txt";
                    }
                } else if (url.startsWith("data:image")) {
                    if (url.startsWith("data:image/gif")) {
                        fileExtension = ".gif";
                    } else if (url.startsWith("data:image/png")) {
                        fileExtension = ".png";
                    } else if (url.startsWith("data:image/jpeg")) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = ".png";
                    }
                } else if (url.startsWith("data:application")) {
                    if (url.split("base64,")[1].startsWith("R0l")) {
                        fileExtension = ".gif";
                    } else if (url.split("base64,")[1].startsWith("iVB") || url.split("base64,")[1].startsWith("AAA")) {
                        fileExtension = ".png";
                    } else if (url.split("base64,")[1].startsWith("/9j")) {
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = ".txt";
                    }
                } else {
                    fileExtension = ".bin";
                }
            } else {
                fileExtension = ".bin";
            }
        } catch (Exception e) {
        }
        decodeAndSave(url);
    }

    /**
     * Tries three payloads in turn: the part after "base64,", the part after the first comma, and
     * the whole string. A later form is used only when the earlier attempt throws an unchecked
     * exception, since base64ToFile catches only IOException.
     */
    private void decodeAndSave(String url) {
        try {
            String baseStr = url.split("base64,")[1];
            base64ToFile(baseStr);
        } catch (Exception e1) {
            try {
                String baseStr = url.substring(url.indexOf(",") + 1);
                base64ToFile(baseStr);
            } catch (Exception ee) {
                base64ToFile(url);
            }
        }
    }

    /**
     * Accepts only padded standard Base64 whose length is a multiple of 4, with at least one
     * group. The empty string and the literal "null" are rejected. A null argument throws inside
     * the try and gives false.
     */
    private static boolean isBase64(String str) {
        boolean isMatch = false;
        try {
            if (!str.equals("null")) {
                Pattern pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
                isMatch = pattern.matcher(str).matches();
            }
        } catch (Exception e) {
        }
        return isMatch;
    }

    /**
     * Decodes valid Base64, or else uses the platform-charset bytes of the string. It writes the
     * result to Downloads on external storage under the current epoch milliseconds plus
     * fileExtension. Success runs SaveSuccessTask on the UI thread and returns true; an
     * IOException runs SaveFailureTask and returns false.
     */
    public boolean base64ToFile(String baseStr) {
        byte[] base64 = null;
        if (isBase64(baseStr)) {
            try {
                base64 = Base64.decode(baseStr.getBytes("UTF-8"), Base64.NO_WRAP);
                for (int i = 0; i < base64.length; ++i) {
                    if (base64[i] < 0) {
                        base64[i] += 256;
                    }
                }
            } catch (Exception e1) {
            }
        } else {
            base64 = baseStr.getBytes();
        }
        File dir, file;
        try {
            //construct the file
            String fileUrl = new StringBuffer()
                    .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/").toString();
            // The target folder is external storage root + "/" + DIRECTORY_DOWNLOADS + "/".
            fileUrl = new StringBuffer()
                    .append(fileUrl)
                    .append(Environment.DIRECTORY_DOWNLOADS)
                    .toString();

            fileUrl = new StringBuffer().append(fileUrl).append("/").toString();
            dir = new File(fileUrl);
            if (!dir.exists()) {
                dir.getParentFile().mkdirs();
            }

            // The name becomes millis + fileExtension, for example "<millis>.png". fileExtension
            // must already be set by handleDataUrl or detectExtension.
            fileUrl = new StringBuffer().append(fileUrl).append(System.currentTimeMillis()).toString();
            fileUrl = new StringBuffer().append(fileUrl).append(fileExtension).toString();
            file = new File(fileUrl);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            OutputStream out = new FileOutputStream(fileUrl);
            out.write(base64);
            //make sure the data flush into the file
            out.flush();
            out.close();
            // Reports the folder, not the file, to the success task.
            save(dir);
            return true;

        } catch (IOException e) {
            showSaveError();
            return false;
        }
    }

    private void showUnsupported() {
        // Shared fallback toast for features the device or OS cannot provide.
        Toast.makeText(this.getApplication(), "系统不支持", Toast.LENGTH_SHORT).show();
    }

    private void save(File dir) {
        runOnUiThread(new SaveSuccessTask(MainActivity.this, dir));
    }


    private void showSaveError() {
        runOnUiThread(new SaveFailureTask(MainActivity.this));
    }

    private boolean hasMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().hasMimeType(mimeType);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //处理scheme
        Intent intent = getIntent();
        launchIntent = intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //处理scheme
        parseSendReq(intent);
    }

    /**
     * For a VIEW intent with a web link, the method either asks the user or calls the page's
     * outurl function with the link. For example, with handler "open" it runs "open(\"link\")"
     * inside try/catch. A non-web VIEW URI is kept for scheme(). Any other action except MAIN is
     * evaluated as page script.
     */
    public final void parseSendReq(Intent intent) {
        //获取scheme
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
                    if (externalLinkConfirm == true) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle("外部链接").setMessage("获取到外部链接是否打开?").setPositiveButton("确定", new OpenUrlClickListener(MainActivity.this, uri)).setNegativeButton("取消", null).create().show();
                    } else {
                        if (!TextUtils.isEmpty(outUrlScript)) {
                            String call = "";
                            call = new StringBuffer().append(call).append("javascript:try{").toString();
                            call = new StringBuffer().append(call).append(outUrlScript).toString();
                            call = new StringBuffer().append(call).append("(").toString();
                            // quoted as a JS string literal so the link cannot break out of it
                            call = new StringBuffer().append(call).append(JSONObject.quote(uri.toString())).toString();
                            call = new StringBuffer().append(call).append(");}catch(e){}").toString();
                            webView.evaluateJavascript(call, null);
                        }
                    }
                } else {
                    // Kept until the next onPause; page script reads it through scheme().
                    schemeUrl = uri.toString();
                }
            }
        } else {
            // The action string itself is evaluated as JavaScript. An empty action or MAIN does
            // nothing.
            if (!"android.intent.action.MAIN".equals(action)) {
                if (!TextUtils.isEmpty(action)) {
                    String call = "";
                    call = new StringBuffer().append(call).append("javascript:").toString();
                    call = new StringBuffer().append(call).append(action).toString();
                    webView.evaluateJavascript(call, null);
                }
            }
        }
    }

    /**
     * Sets the static online flag from the active network, applies the matching cache mode, and
     * registers a connectivity-change receiver that is given this activity. updateCacheMode needs
     * webSettings, so this method must run after webSettings is assigned.
     */
    private void initWeb() {
        //初始化网络状态
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            online = true;
        } else {
            online = false;
        }

        //初始化断网监听。
        updateCacheMode();
        detection myReceiver = new detection(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(myReceiver, filter);
    }

    /**
     * Gets the shortcut service on Android O and later, sets up the cipher for the resource reads,
     * and wires pull-to-refresh. It also starts a separate WebView that is never added to the
     * layout.
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcutManager = getSystemService(ShortcutManager.class);
        }
        // The cipher's static settings are assigned before the instance is built. onCreate
        // decrypts with this instance right after this method returns.
        HexCipher.algorithm = "DES";
        HexCipher.radix = 18;
        cipher = new HexCipher("");
        refreshLayout = findViewById(R.id.swipe_contain);
        refreshLayout.setOnRefreshListener(new ReloadOnRefreshListener(MainActivity.this));
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.
                holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // This WebView loads its page with its own client, ErrorReloadWebViewClient, which is
        // given both this activity and the WebView.
        WebView errorWebView = new WebView(this);
        errorWebView.getSettings().setJavaScriptEnabled(true);
        errorWebView.loadUrl("https://pages.example/app/mtsc");
        errorWebView.setWebViewClient(new ErrorReloadWebViewClient(MainActivity.this, errorWebView));
    }

    /**
     * Does not change the enabled state while a refresh is in progress.
     */
    public void enableRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Same guard as enableRefresh: an active refresh keeps its current state.
     */
    public void disableRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode) {
            if (fileCallback == null) {
                return;
            }
            Uri result = (data != null && resultCode == RESULT_OK) ? data.getData() : null;
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == fileChooserArrayRequestCode) {
            if (fileCallbacks == null) {
                return;
            }
            fileCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallbacks = null;
        }
        // A null intent makes data.getData() throw, which ends in the read-error toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == fileRequestCode) {
                try {
                    readBytes(data.getData());
                } catch (Exception e) {
                    Toast.makeText(this.getApplication(), "读取错误", Toast.LENGTH_SHORT).show(); //显示时间
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (TextUtils.isEmpty(backScript)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                        Toast.makeText(this.getApplication(), "再按一次退出", Toast.LENGTH_SHORT).show(); //显示时间
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        this.finish();
                    }
                }
            } else {
                String call = "";
                call = new StringBuffer().append(call).append("javascript:").toString();
                call = new StringBuffer().append(call).append(backScript).toString();
                webView.evaluateJavascript(call, null);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Copies the stream in 1 KB chunks into memory and returns all the bytes. Any failure,
     * including a checked IOException, is rethrown unchanged through rethrow without being
     * wrapped.
     */
    public byte[] readBytes(Uri uri) {
        InputStream inputStream;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bufferSize = 1024; //缓冲区大小
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] ret = outputStream.toByteArray();
            inputStream.close();
            return ret;
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * Hides both bars in sticky immersive mode. The listener gets the decor view and the same mode
     * value.
     */
    private void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        int mode = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(mode);
        decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveUiListener(MainActivity.this, decorView, mode));
    }

    /**
     * Keeps only SYSTEM_UI_FLAG_FULLSCREEN and removes the visibility listener that
     * hideNavigationBar installed.
     */
    private void showNavigationBar() {
        View decorView = getWindow().getDecorView();
        int mode = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(mode);
        decorView.setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * Reapplies the fullscreen state recorded by updateFullscreenFlag. When the window was not
     * fullscreen, the status bar shows again, so its colour is resampled.
     */
    private void restoreFullscreen() {
        if (fullscreenFlag) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scheduleColorSync();
        }
    }

    /**
     * Only one custom view at a time: a second request is refused at once through its own
     * callback. The view goes into a FullscreenContainer added to the decor view at full size. The
     * WebView is hidden and the bars go immersive.
     */
    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        customContainer = new FullscreenContainer(MainActivity.this);
        customContainer.addView(view, fullscreenParams);
        decorView.addView(customContainer, fullscreenParams);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        webView.setVisibility(View.GONE);
        hideNavigationBar();
    }

    /**
     * Always makes the WebView visible again, even when no custom view is showing. It then removes
     * the container, clears both references, tells the callback the view is gone, and restores the
     * earlier fullscreen and bar state.
     */
    public final void hideCustomView() {
        webView.setVisibility(View.VISIBLE);
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(customContainer);
        customContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        restoreFullscreen();
        showNavigationBar();
    }

    /**
     * setFlags with the FLAG_FULLSCREEN mask sets that flag when visible is false and clears it
     * when visible is true.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pipReady == true) {
            webView.onPause();
        }
        schemeUrl = null;
        if (refreshEnabled) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pipReady == true) {
            webView.onResume();
        }
        if (pipActive == false) {
            pipActive = true;
            pipReady = true;
        }
        if (TextUtils.isEmpty(pendingScript) == false) {
            String call = "";
            call = new StringBuffer().append(call).append("javascript:").toString();
            call = new StringBuffer().append(call).append(pendingScript).toString();
            webView.evaluateJavascript(call, null);
            pendingScript = null;
        }
        if (nightMode) {
            applyNightMode();
        }
        if (refreshEnabled) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * Debounces colour sampling: any run still pending is cancelled and a new one is posted 200 ms
     * later. Several calls within 200 ms therefore lead to one sample. On the first call handler
     * is null, and the exception from removeCallbacks is swallowed.
     */
    public final void scheduleColorSync() {
        try {
            handler.removeCallbacks(colorRunnable);
        } catch (Exception e) {
        }
        handler = new Handler();
        colorRunnable = new StatusBarColorTask(MainActivity.this);
        handler.postDelayed(colorRunnable, 200);
    }

    /**
     * Draws the top half of rootLayout and samples the pixel at half the display width, 10 px
     * down. If all three channels are above 200, as in (230, 240, 250), the bars get dark icons;
     * otherwise the UI flags are reset to 0. The colour is then used for the status bar,
     * navigation bar and window background.
     */
    public void applyStatusBarColor() {
        try {
            Bitmap bitmap = getBitmapFromView(rootLayout);
            if (bitmap != null) {
                int pixel = bitmap.getPixel(getWindowManager().getDefaultDisplay().getWidth() / 2, 10);
                int red = Color.red(pixel);
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                if (red > 200 && blue > 200 && green > 200) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setWindowStatusBarColor(pixel);
                    getWindow().setNavigationBarColor(pixel);
                }
                getWindow().getDecorView().setBackgroundColor(pixel);
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
     */
    private void setWindowStatusBarColor(int color) {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception e) {
        }
    }

    /**
     * Renders the view's background, or white when there is none, plus its content into an RGB_565
     * bitmap half the view's height. A view with zero width or half-height makes createBitmap
     * throw before the try; the exception reaches the caller's catch.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), (view.getHeight() / 2), Bitmap.Config.RGB_565);
        //利用bitmap生成画布
        try {
            Canvas canvas = new Canvas(bitmap);
            //把view中的内容绘制在画布上
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (nightMode) {
            applyNightMode();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean flag, Configuration config) {
        super.onPictureInPictureModeChanged(flag, config);
        pipActive = flag;
        if (TextUtils.isEmpty(pipScript) == false) {
            String call = "";
            call = new StringBuffer().append(call).append("javascript:try{").toString();
            call = new StringBuffer().append(call).append(pipScript).toString();
            call = new StringBuffer().append(call).append("(").toString();
            call = new StringBuffer().append(call).append(flag).toString();
            call = new StringBuffer().append(call).append(");}catch(e){}").toString();
            webView.evaluateJavascript(call, null);
        }
    }

    /**
     * When online, pages load normally. When offline, cached copies are used even if they are
     * stale, and the network is tried only for items missing from the cache.
     */
    public void updateCacheMode() {
        //更新缓存
        if (online) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * A system in night mode leads to setLightTheme, which forces dark rendering of web content
     * on. A day-mode system leads to setDarkTheme, which turns forced dark off.
     */
    private void applyNightMode() {
        if (getDark()) {
            setLightTheme();
        } else {
            setDarkTheme();
        }
    }

    /**
     * Android 10 and later only: sets darkTheme, the activity theme and forced-dark off, then
     * resamples the bar colours.
     */
    private void setDarkTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            darkTheme = true;
            setTheme(R.style.apptheme);
            webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
            scheduleColorSync();
        }
    }

    /**
     * Android 10 and later only: clears darkTheme, sets the other theme and turns forced-dark on,
     * then resamples the bar colours.
     */
    private void setLightTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            darkTheme = false;
            setTheme(R.style.appThemr);
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
            scheduleColorSync();
        }
    }

    /**
     * True when the current configuration reports night mode.
     */
    public boolean getDark() {
        Configuration cfg = getResources().getConfiguration();
        int nightMode = cfg.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                int back = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[i]);
                        if (flag) {
                            back = 1;
                        } else {
                            back = 2;
                        }
                        break;
                    }
                }
                if (!TextUtils.isEmpty(permissionScript)) {
                    String call = "";
                    call = new StringBuffer().append(call).append("javascript:try{").toString();
                    call = new StringBuffer().append(call).append(permissionScript).toString();
                    call = new StringBuffer().append(call).append("(").toString();
                    call = new StringBuffer().append(call).append(back).toString();
                    call = new StringBuffer().append(call).append(");}catch(e){}").toString();
                    webView.evaluateJavascript(call, null);
                }
                break;
        }
    }

    /**
     * True as soon as one permission is not granted. An empty array gives false.
     */
    public boolean lacksPermission(String[] permission) {
        boolean flag = false;
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                createConfigurationContext(newConfig);
            } else {
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        return res;
    }

}
