/*
 * Main WebViewClient for the activity's web view: it runs activity-supplied scripts at page start
 * and on errors, shows a login dialog for HTTP auth, and replaces requests that match the
 * activity's block rules. It sends non-web links to other apps, either at once or through a popup
 * that asks first, depending on unfoldFlag and directFlag. The useIfNeeded field carries the
 * launch mode from shouldOverrideUrlLoading through openOtherApp to startOtherApp, which the
 * popup's OK listener may call later. When a page finishes, it handles a pending share request and
 * schedules a color sync.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import mt.webapp.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import mt.webapp.MainActivity;

public class MainWebViewClient extends WebViewClient {
    /**
     * Holds all the shared state this client reads: web view, scripts, block rules and flags. Each
     * callback reads the current values from here.
     */
    private final MainActivity activity;
    /**
     * Set just before each openOtherApp call and read by startOtherApp, possibly later from the
     * popup's OK button.
     */
    private boolean useIfNeeded; //是否使用startActivityIfNeeded方法启动活动
    /**
     * App name with a leading space, shown in the popup text; empty until the first popup is
     * built.
     */
    private String requestLabel;


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // scriptText runs on every page start and is skipped only when null, so an empty string
        // still runs an empty script.
        if (activity.scriptText != null) {
            String call = "javascript:" + activity.scriptText;
            activity.webView.evaluateJavascript(call, null);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String call;
        // Without a custom errorScript, the page is replaced by a built-in notice that appears
        // after 30 ms and reloads the page when tapped.
        if (TextUtils.isEmpty(activity.errorScript)) {
            // Each \\\" in the Java source becomes \" in the JavaScript, which document.write
            // outputs as a plain quote around the setTimeout code.
            call = "javascript:document.write(\"<meta charset=utf-8>"
                    + "<meta content='width=device-width,initial-scale=1,user-scalable=no'name=viewport>"
                    + "<title>无法显示</title><div onclick='bzydg()' id=bzyxs style=display:none;height:100%;width:100%;"
                    + "z-index:999;position:fixed;background:#fff>"
                    + "<span style=font-size:20px;text-align:center;display:block;position:relative;top:48%;color:#505050>"
                    + "加载失败</span></div>"
                    + "<script>setTimeout(\\\"document.getElementById('bzyxs').style.display='block'\\\",30);function bzydg(){"
                    + "setTimeout(\\\"location.reload()\\\",30);}</script>\");document.close();";
            activity.webView.evaluateJavascript(call, null);
        } else {
            call = "javascript:" + activity.errorScript;
            activity.webView.evaluateJavascript(call, null);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // A null view gets no dialog and no call on handler.
        if (view == null) {
            return;
        }
        final EditText accountInput = new EditText(activity);
        accountInput.setHint("请输入账号");
        accountInput.setLines(1);
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditText passwordInput = new EditText(activity);
        passwordInput.setHint("请输入密码");
        passwordInput.setLines(1);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both fields share one LayoutParams instance, so the margins set after setLayoutParams
        // still apply to both.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        accountInput.setLayoutParams(lp);
        passwordInput.setLayoutParams(lp);
        lp.setMargins(40, 0, 40, 0);
        ll.addView(accountInput);
        ll.addView(passwordInput);

        // The dialog is not cancelable, so it closes only through its buttons: OK proceeds with
        // the typed credentials, and Cancel stops loading.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("登录验证")
                .setView(ll)
                .setCancelable(false)
                .setPositiveButton("确定", new AuthOkClickListener(this, handler, accountInput, passwordInput))
                .setNegativeButton("取消", new AuthCancelClickListener(this, view));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Called only after show, once the account field is part of the dialog on screen.
        activity.focusEditText(accountInput);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // A host of null covers URLs that URL cannot parse. matchBlockRule is called with that null.
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
            host = null;
        }

        try {
            // The non-short-circuit | means matchBlockRule is called for both the URL and the host.
            if (activity.matchBlockRule(url) | activity.matchBlockRule(host)) {
                // After a block match, blockedValue picks the substitute. An http(s) URL is
                // fetched and streamed, any other string is opened as an asset path, and null
                // gives an empty response.
                if (activity.blockedValue != null) {
                    if (activity.blockedValue.startsWith("http://")
                            || activity.blockedValue.startsWith("https://")) {
                        // The substitute is fetched synchronously inside shouldInterceptRequest,
                        // which WebView calls off the UI thread, and its stream is handed to
                        // WebView to read.
                        URL httpValue = new URL(activity.blockedValue);
                        URLConnection httpsConn = httpValue.openConnection();
                        InputStream is = httpsConn.getInputStream();
                        // The MIME type * is passed through as given, and every substitute is
                        // labelled utf-8.
                        return new WebResourceResponse("*", "utf-8", is);
                    } else {
                        InputStream is = activity.getAssets().open(activity.blockedValue);
                        return new WebResourceResponse("*", "utf-8", is);
                    }
                } else {
                    // An all-null response gives the blocked request no content instead of letting
                    // it load.
                    return new WebResourceResponse(null, null, null);
                }
            }
        } catch (Exception e) {
            // Any failure while matching or fetching the substitute, such as a missing asset, also
            // yields an empty response.
            return new WebResourceResponse(null, null, null);
        }
        // Only requests not matched by matchBlockRule reach the network normally.
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, with no prompt to continue.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web, file and about: URLs get the default handling. Every other scheme is handled below,
        // and the method returns true for it.
        if (url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("file://") || url.startsWith("about:")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        try {
            if (url.startsWith("intent://")) { // 识别Intent协议
                Intent intent =
                        Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                List<ResolveInfo> resolves = activity.
                        getPackageManager().queryIntentActivities(intent, 0);
                // If no activity matches, the link is dropped without notice and the method still
                // returns true.
                if (resolves.size() > 0) {
                    useIfNeeded = true;
                    openOtherApp(intent, url);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // tel:, sms: and mailto: links start at once and skip the unfoldFlag and
                // directFlag checks in openOtherApp.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    activity.startActivity(intent);
                } else {
                    useIfNeeded = false;
                    openOtherApp(intent, url);
                }
            }
        } catch (Exception ignore) {
        }
        // Exceptions from parsing or starting an activity, e.g. ActivityNotFoundException, are
        // swallowed, and the URL still counts as handled.
        return true;
    }

    /**
     * Does nothing unless unfoldFlag is set. With directFlag also set, it asks through a popup;
     * otherwise it starts the app at once.
     */
    private void openOtherApp(final Intent intent, String url) {
        if (activity.unfoldFlag) {
            if (activity.directFlag) {
                try {
                    // resolveActivity returns null when no app handles the intent. The exception
                    // that follows is caught below, so no popup appears.
                    String name = intent.resolveActivity(activity.getPackageManager()).getPackageName();
                    CharSequence appName = activity.getPackageManager().
                            getApplicationInfo(name, 0).loadLabel(activity.getPackageManager());
                    // The leading space separates the label from the prefix: an app labelled Notes
                    // gives 请求打开 Notes.
                    requestLabel = " " + appName.toString();
                    View contentView = activity.getLayoutInflater().inflate(R.layout.popup, null);
                    final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button btnCancel = contentView.findViewById(R.id.cancel);
                    Button btnOk = contentView.findViewById(R.id.ok);
                    TextView requestView = contentView.findViewById(R.id.request);
                    requestView.setText(new StringBuffer().append("请求打开").append(requestLabel).toString());
                    btnCancel.setOnClickListener(new DismissClickListener(this, popupWindow));
                    btnOk.setOnClickListener(new OpenIntentClickListener(this, intent, popupWindow));
                    // The popup closes on its own after 5000 ms, so an unanswered request lapses
                    // without starting the app.
                    new Handler().postDelayed(new DismissPopupTask(this, popupWindow), 5000);
                    // Shown at the bottom of the screen, offset upward by 300 pixels.
                    popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 300);
                } catch (Exception e) {
                }
            } else {
                startOtherApp(intent);
            }
        }
    }

    public void startOtherApp(Intent intent) {
        if (useIfNeeded) {
            // A negative request code means no result is delivered back to the activity.
            activity.startActivityIfNeeded(intent, -1);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // sharedFlag is cleared before parseSendReq, so the share request is handled only once,
        // here or in PendingRequestRunnable, whichever checks first.
        if (activity.sharedFlag) {
            // 共享请求解析
            activity.sharedFlag = false;
            activity.parseSendReq(activity.launchIntent);
        }
        // Runs after every page finish, whether or not a share was pending.
        activity.scheduleColorSync();
    }

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
        // Starts empty rather than null.
        requestLabel = "";
    }
}
