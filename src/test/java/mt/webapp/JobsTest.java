/*
 * Drives MainActivity under Robolectric the way a page and the host system would, with one test
 * per feature, and checks what each feature visibly produces: loaded URLs, javascript: URLs sent
 * to the page, dialogs, started intents, system services and settings. Each test starts from the
 * activity, controller and helpers such as web(), script() and idle() that the Started base class
 * supplies. The private helpers below read the current WebView clients, the latest dialog and the
 * next started intent. Tests that fetch over HTTP run a local HttpServer from Pages and stop it in
 * a finally block, so a failed assertion does not leave the port held.
 */
package mt.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadHandler;
import unnamed.FullscreenContainer;
import unnamed.MainChromeClient;
import unnamed.MainWebViewClient;

/** One test for each job of the app, played as the page and the host would. */
public class JobsTest extends Started {

    /**
     * Reads the client from the WebView on each call, so a test always sees whatever client the
     * activity installed during setup.
     */
    private WebViewClient client() {
        return web().getWebViewClient();
    }

    private WebChromeClient chrome() {
        return web().getWebChromeClient();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric removes the intent it returns and gives null when nothing new was started, so
     * tests can both read an intent once and prove that a link was held back.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Null until some dialog has been shown; after that it stays the latest one until another
     * appears, so a test must trigger a dialog before reading it.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Runs idle() after the press, so whatever the button's handler posted has happened before the
     * next assertion.
     */
    private void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void startLoadsTheDefaultPageAndClearsTheSessionStore() {
        assertEquals("https://pages.example/app/mtxz", web().getLastLoadedUrl());
        assertEquals("正在加载", ((TextView) activity.findViewById(R.id.bzyqd)).getText().toString());
        assertEquals(View.VISIBLE, activity.webBar.getVisibility());
        assertTrue(client() instanceof MainWebViewClient);
        assertTrue(chrome() instanceof MainChromeClient);
        assertTrue(web().getDownloadListener() instanceof DownloadHandler);
        assertEquals(activity, web().getJavascriptInterface("webapp"));
        // Pages loaded from file: URLs must not read other files or other origins.
        assertFalse(activity.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The last argument picks the store: false for the per-session store, true for the shared
        // one.
        activity.putsave("k", "session", false);
        activity.putsave("k", "shared", true);
        // A second launcher start builds a new activity over the same app storage; only the
        // session value is gone, so launching clears the session store and keeps the shared one.
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertNull(again.getsave("k", null, false));
        assertEquals("shared", again.getsave("k", null, true));
    }

    @Test
    public void pageScriptRunsAtEachPageStart() {
        // The script registered here must reach the page unchanged at the next page start, as a
        // bare javascript: URL with no try/catch wrapper, unlike the callback calls in later
        // tests.
        activity.script("init()");
        client().onPageStarted(activity.webView, "https://a.example/", null);
        assertEquals("javascript:init()", script());
    }

    @Test
    public void loadErrorShowsTheMessageOrThePagesScript() {
        // With no error script set, a failed load shows the built-in failure text; once error()
        // registers a script, the same failure runs that script instead.
        client().onReceivedError(activity.webView, -2, "down", "https://a.example/");
        assertTrue(script().contains("加载失败"));
        activity.error("onFail()");
        client().onReceivedError(activity.webView, -2, "down", "https://a.example/");
        assertEquals("javascript:onFail()", script());
    }

    @Test
    public void httpAuthSendsAccountAndPasswordOrStopsLoading() {
        final List<String> sent = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                sent.add(user);
                sent.add(password);
            }
        };
        // A one-element array lets the anonymous WebView record the call, since locals captured by
        // an inner class must be effectively final.
        final boolean[] stopped = {false};
        WebView view = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        client().onReceivedHttpAuthRequest(view, handler, "a.example", "realm");
        // The dialog's custom view holds the fields in order: child 0 takes the account, child 1
        // the password, and OK passes both to proceed in that order.
        LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("ann");
        ((EditText) fields.getChildAt(1)).setText("secret");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("ann", "secret"), sent);

        // Cancelling the second prompt stops the view's loading instead of answering the handler.
        client().onReceivedHttpAuthRequest(view, handler, "a.example", "realm");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stopped[0]);
    }

    @Test
    public void blockRulesAnswerEmptyOrWithTheMatchedRulesFetchedUrl() throws Exception {
        HttpServer server = Pages.serve("/a.js", "swapped".getBytes());
        try {
            // Each rule is a pattern, a bar, then a replacement URL; the pattern can be a host, as
            // here, or a full URL, as in the next rule, and a match answers with the body fetched
            // from the replacement, which the local server serves as "swapped".
            activity.shield("a.example|" + Pages.url(server, "/a.js"));
            activity.shield("https://d.example/x.js|" + Pages.url(server, "/a.js"));
            activity.shield("b.example|");
            assertEquals("swapped", Pages.read(client().shouldInterceptRequest(activity.webView,
                    Pages.request("https://a.example/x")).getData()));
            assertEquals("swapped", Pages.read(client().shouldInterceptRequest(activity.webView,
                    Pages.request("https://d.example/x.js")).getData()));
            // b.example has an empty replacement: a response still comes back but with no data, so
            // the request gets nothing. A URL matching no rule gets a null response, which lets
            // the WebView load it normally.
            assertNull(client().shouldInterceptRequest(activity.webView,
                    Pages.request("https://b.example/y")).getData());
            assertNull(client().shouldInterceptRequest(activity.webView,
                    Pages.request("https://c.example/")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void linksToOtherAppsOpenAtOnceThroughThePopupOrNotAtAll() {
        // http(s) links stay in the WebView (false); other schemes are taken over (true), and tel:
        // is handed on at once with the link as the intent's data.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, "https://a.example/"));
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), started().getData());

        String link = "market://details?id=com.other";
        // With a viewer installed for the market link, a popup names the app that would open it,
        // and nothing starts until its OK button is pressed, after which the popup is dismissed.
        Pages.installViewer(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        client().shouldOverrideUrlLoading(activity.webView, link);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View popupView = popup.getContentView();
        assertEquals("请求打开 Other", ((TextView) popupView.findViewById(R.id.request)).getText().toString());
        assertNull(started());
        popupView.findViewById(R.id.ok).performClick();
        assertEquals(Uri.parse(link), started().getData());
        assertFalse(popup.isShowing());

        // direct(false) makes such links open at once without the popup; unfold(false) then stops
        // links to other apps from opening at all.
        activity.direct(false);
        client().shouldOverrideUrlLoading(activity.webView, link);
        assertEquals(Uri.parse(link), started().getData());
        activity.unfold(false);
        client().shouldOverrideUrlLoading(activity.webView, link);
        assertNull(started());

        final boolean[] cancelled = {false};
        // Any SSL error, here even a null one, is answered with cancel, so the load does not go
        // on.
        client().onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void incomingIntentsAskGoToOuturlOrAreKept() {
        // A VIEW intent for a web URL first asks in a dialog titled as an external link;
        // confirming loads the URL in the WebView.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/p")));
        assertEquals("外部链接", shadowOf(dialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://x.example/p", web().getLastLoadedUrl());

        activity.outurl("onOut");
        // Once outurl names a function, the incoming URL is passed to it as a JSON-style string
        // with escaped slashes, wrapped in try/catch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://y.example/")));
        assertEquals("javascript:try{onOut(\"https:\\/\\/y.example\\/\");}catch(e){}", script());

        // A non-web scheme is kept whole, and scheme() returns it as received.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?id=1")));
        assertEquals("myapp://open?id=1", activity.scheme());

        // An intent whose action is page code runs it as a script; an intent with no action leaves
        // the last script unchanged, so it is ignored.
        controller.newIntent(new Intent("openTab(2)"));
        assertEquals("javascript:openTab(2)", script());
        controller.newIntent(new Intent());
        assertEquals("javascript:openTab(2)", script());
    }

    @Test
    public void alertConfirmAndPromptDialogs() {
        final List<JsResult> done = new ArrayList<>();
        // The receiver given to JsResult is notified when the result is confirmed or cancelled, so
        // finding the alert in done shows OK delivered a positive result.
        JsResult alert = new JsResult(done::add);
        chrome().onJsAlert(activity.webView, "https://a.example/", "hello", alert);
        assertEquals("hello", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(done.contains(alert) && alert.getResult());

        JsResult confirm = new JsResult(done::add);
        chrome().onJsConfirm(activity.webView, "https://a.example/", "sure?", confirm);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancellation of the confirm is read from Robolectric's shadow, which records whether
        // cancel was called.
        assertTrue(((ShadowJsResult) org.robolectric.shadow.api.Shadow.extract(confirm)).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(done::add);
        chrome().onJsPrompt(activity.webView, "https://a.example/", "name?", "guest", prompt);
        // The prompt's input is the first child of the dialog view, pre-filled with the page's
        // default value; OK returns its edited text.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
        assertEquals("guest", input.getText().toString());
        input.setText("bob");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("bob", prompt.getStringResult());
    }

    @Test
    public void permissionsForCameraLocationAndStorage() {
        final List<String[]> granted = new ArrayList<>();
        final String[] video = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://a.example/");
            }

            public String[] getResources() {
                return video;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
                granted.add(null);
            }
        };
        // Without CAMERA and RECORD_AUDIO granted to the app, the page's camera request is denied
        // at once and a dialog asks the user; OK then requests both runtime permissions together.
        chrome().onPermissionRequest(camera);
        assertNull(granted.get(0));
        assertEquals("webapp 请求相机音频?", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With both granted, a repeated request is granted for exactly the resources the page
        // asked for, with no dialog.
        chrome().onPermissionRequest(camera);
        assertArrayEquals(video, granted.get(1));

        final List<Boolean> allowed = new ArrayList<>();
        // The callback records allow && !retain, so true means allowed for this request without
        // being remembered.
        GeolocationPermissions.Callback where = (origin, allow, retain) -> allowed.add(allow && !retain);
        chrome().onGeolocationPermissionsShowPrompt("https://a.example", where);
        assertEquals("webapp 请求位置信息?", shadowOf(dialog()).getMessage().toString());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        chrome().onGeolocationPermissionsShowPrompt("https://a.example", where);
        // Before the location permissions were granted the origin was refused (false) and the
        // question dialog shown; after granting, it is allowed but not retained.
        assertEquals(Arrays.asList(false, true), allowed);

        // bestow() reports whether the storage permissions are held; rights() asks for them under
        // request code 4.
        assertFalse(activity.bestow());
        activity.rights();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.bestow());
        activity.behold("onRights");
        // A result for code 4 calls the behold callback with 0 for this granted result.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:try{onRights(0);}catch(e){}", script());
    }

    @Test
    public void fileChooserAsksForContentAndCancelsThePreviousChooser() {
        final List<Uri[]> first = new ArrayList<>();
        ValueCallback<Uri[]> callback = first::add;
        // True tells the WebView the app has taken the callback; the chooser starts a GET_CONTENT
        // pick under request code 3.
        assertTrue(chrome().onShowFileChooser(activity.webView, callback, null));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(3, pick.requestCode);
        // Opening a second chooser before the first returns answers the first callback once, with
        // null, so the page's earlier chooser is cancelled rather than left waiting.
        chrome().onShowFileChooser(activity.webView, uris -> { }, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));
    }

    @Test
    public void progressSpinnerAndPullToRefreshAtTheTopOnly() {
        // Below 100 the refresh spinner shows; at 100 it stops and the loading bar is hidden.
        // After circle(false), progress under 100 no longer shows the spinner.
        chrome().onProgressChanged(activity.webView, 30);
        assertTrue(activity.refreshLayout.isRefreshing());
        chrome().onProgressChanged(activity.webView, 100);
        assertFalse(activity.refreshLayout.isRefreshing());
        assertEquals(View.GONE, activity.webBar.getVisibility());
        activity.circle(false);
        chrome().onProgressChanged(activity.webView, 30);
        assertFalse(activity.refreshLayout.isRefreshing());

        // SwipeRefreshLayout has no getter for its listener, so it is read from the private
        // mListener field; one pull reloads the page exactly once.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.refreshLayout, "mListener");
        pull.onRefresh();
        assertEquals(1, web().getReloadInvocations());

        // Scrolling goes through newmtweb.onScrollChanged: refresh is enabled only at the top
        // (offset 0). After renew(false), refresh is off, and scrolling back to the top no longer
        // turns it on.
        activity.webView.scrollTo(0, 200);
        assertFalse(activity.refreshLayout.isEnabled());
        activity.webView.scrollTo(0, 0);
        assertTrue(activity.refreshLayout.isEnabled());
        activity.renew(false);
        assertFalse(activity.refreshLayout.isEnabled());
        activity.webView.scrollTo(0, 200);
        activity.webView.scrollTo(0, 0);
        assertFalse(activity.refreshLayout.isEnabled());
    }

    @Test
    public void fullscreenVideoAndTheBackKey() {
        final boolean[] hidden = {false};
        View video = new View(activity);
        // The video goes into a FullscreenContainer added as the last child of the window's decor
        // view, and the WebView is hidden beneath it.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View cover = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(cover instanceof FullscreenContainer);
        assertEquals(cover, video.getParent());
        assertEquals(View.GONE, activity.webView.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back while fullscreen is consumed (true): it calls the hide callback, shows the WebView
        // again and detaches the cover from the decor view.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertNull(cover.getParent());

        // With revert set, back runs that script and the activity stays open.
        activity.revert("onBack()");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:onBack()", script());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadsAskWithTheSizeThenEnqueueAndDataUrlsAreSaved() throws Exception {
        HttpServer server = Pages.serve("/f.bin", new byte[2048]);
        try {
            DownloadHandler downloads = (DownloadHandler) web().getDownloadListener();
            // The URL keeps its encoded query, and the suggested name ..%2Ff.bin is shown as plain
            // f.bin, so directory parts are dropped from the file name.
            downloads.onDownloadStart(Pages.url(server, "/f.bin?q=a%26b"), "ua", "attachment; filename=..%2Ff.bin",
                    "application/octet-stream", 2048);
            // The dialog arrives asynchronously, so the test polls up to 100 times, 50 ms apart,
            // idling between tries, for at most about five seconds.
            for (int i = 0; i < 100 && dialog() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            // 2048 bytes are shown as 2048 / 1024 = 2.00KB, with two decimals.
            assertEquals("文件名称:f.bin\n\n文件大小:2.00KB", shadowOf(dialog()).getMessage().toString());
            click(DialogInterface.BUTTON_POSITIVE);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Confirming enqueues exactly one DownloadManager request, for the unchanged URL, and
            // shows a toast that the download started.
            assertEquals(1, shadowOf(manager).getRequestCount());
            assertEquals(Pages.url(server, "/f.bin?q=a%26b"), shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // With storage permissions held, a data: URL is decoded and written straight into the
            // public Download folder, and the text/plain type gives the file a .txt ending.
            downloads.onDownloadStart("data:text/plain;base64,Pj4+Pz8/", "ua", null, "text/plain", 6);
            File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
            assertEquals(1, saved.length);
            assertTrue(saved[0].getName().endsWith(".txt"));
            assertEquals(">>>???", new String(Files.readAllBytes(saved[0].toPath())));

            // blob: URLs are read inside the page: the script sent to it opens an XHR GET for the
            // blob URL.
            downloads.onDownloadStart("blob:https://a.example/1", "ua", null, "text/plain", 2);
            assertTrue(script().contains("request.open('GET','blob:https://a.example/1',true);"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressReportsTheHitTypeAndText() {
        activity.lasting("onHold");
        // The callback gets 1 for an image hit, not WebView's own IMAGE_TYPE value, followed by
        // the hit's extra text, here the image URL.
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "https://a.example/i.png"));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        assertEquals("javascript:try{onHold(1,\"https://a.example/i.png\");}catch(e){}", script());
    }

    @Test
    public void broadcastsAreSentReceivedIntoTheCallbackAndStopped() {
        // blare sends a broadcast with the given action and one string extra.
        activity.blare("mt.test.OUT", "k", "v");
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent out = sent.get(sent.size() - 1);
        assertEquals("mt.test.OUT", out.getAction());
        assertEquals("v", out.getStringExtra("k"));

        // fetch registers a receiver for the action that passes the named extra to the callback;
        // after radio() unregisters it, the later "bye" broadcast leaves the last script
        // unchanged.
        activity.fetch("mt.test.IN", "msg", "onMsg");
        activity.sendBroadcast(new Intent("mt.test.IN").putExtra("msg", "hello"));
        idle();
        assertEquals("javascript:try{onMsg(\"hello\");}catch(e){}", script());
        activity.radio();
        activity.sendBroadcast(new Intent("mt.test.IN").putExtra("msg", "bye"));
        idle();
        assertEquals("javascript:try{onMsg(\"hello\");}catch(e){}", script());
    }

    @Test
    public void launcherShortcutsAreAddedAndRemoved() {
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertTrue(activity.getcut());
        // With the last argument true, setcut adds a dynamic shortcut whose id is the number as a
        // string and whose intent action is the script. With false, it requests a pinned shortcut
        // instead.
        activity.setcut("Go", "data:image/png;base64," + Pages.PNG, "go()", 7, true);
        assertEquals("7", shortcuts.getDynamicShortcuts().get(0).getId());
        assertEquals("go()", shortcuts.getDynamicShortcuts().get(0).getIntent().getAction());
        activity.setcut("Pin", "", "pin()", 8, false);
        assertEquals("8", shortcuts.getPinnedShortcuts().get(0).getId());
        // endcut removes the dynamic shortcut by the same numeric id.
        activity.endcut(7);
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void pictureInPicture() {
        // gopip enters picture-in-picture at a 16:9 ratio; the mode-change callback then receives
        // true, wrapped in try/catch.
        activity.gopip(16, 9, "onPip");
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals("javascript:try{onPip(true);}catch(e){}", script());
        // piply opens the system's picture-in-picture settings; ispip and ifpip are both true once
        // the activity is in PiP and the system feature is declared.
        activity.piply();
        assertEquals("android.settings.PICTURE_IN_PICTURE_SETTINGS", started().getAction());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        assertTrue(activity.ispip());
        assertTrue(activity.ifpip());
    }

    @Test
    public void keyValueStoreSharedAndPerSession() {
        // The last argument picks the store: true for shared, false for per-session, so the same
        // key holds "a" and "b" side by side.
        activity.putsave("k", "a", true);
        activity.putsave("k", "b", false);
        activity.putinto("on", true, false);
        assertEquals("a", activity.getsave("k", "none", true));
        assertEquals("b", activity.getsave("k", "none", false));
        assertTrue(activity.getinto("on", false, false));
        // editor(key, true) removes one key from the shared store only; editor(false) clears the
        // whole session store, flags and strings alike.
        activity.editor("k", true);
        assertEquals("none", activity.getsave("k", "none", true));
        assertEquals("b", activity.getsave("k", "none", false));
        activity.editor(false);
        assertFalse(activity.getinto("on", false, false));
        assertEquals("none", activity.getsave("k", "none", false));
    }

    @Test
    public void filesAreSavedReadListedRenamedSharedAndDeleted() {
        String dir = activity.getdirc() + "/box";
        // Paths live under getdirc(); a path saved under sub is later listed as a directory, and a
        // data: URL is decoded into the file's bytes.
        activity.savefile(dir + "/sub", "");
        activity.savefile(dir + "/a.txt", "data:text/plain;base64,aGk=");
        assertTrue(activity.stayfile(dir + "/a.txt"));
        // gainfile answers in Base64, so the data: payload comes back in its encoded form.
        assertEquals("aGk=", activity.gainfile(dir + "/a.txt"));
        // listfile joins names with one backslash (the regex "\\\\") and marks each directory with
        // a trailing slash.
        List<String> names = Arrays.asList(activity.listfile(dir).split("\\\\"));
        assertTrue(names.size() == 2 && names.contains("a.txt") && names.contains("sub/"));
        activity.namefile(dir + "/a.txt", "b.txt");
        assertFalse(activity.stayfile(dir + "/a.txt"));

        // openfile views the file through the app's FileProvider content URI, with a MIME type
        // from its extension.
        activity.openfile(dir + "/b.txt");
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://mt.webapp.fileProvider/files/box/b.txt", open.getData().toString());
        assertEquals("text/plain", open.getType());
        activity.givefile(dir + "/b.txt");
        // givefile starts an outer intent whose EXTRA_INTENT is a send intent carrying the same
        // content URI as its stream.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(open.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Text saved without a data: prefix is stored as-is and read back Base64 encoded; a file
        // with an unknown extension still opens with ACTION_VIEW.
        activity.savefile(dir + "/c.qqq", "plain words");
        assertEquals("cGxhaW4gd29yZHM=", activity.gainfile(dir + "/c.qqq"));
        activity.openfile(dir + "/c.qqq");
        open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://mt.webapp.fileProvider/files/box/c.qqq", open.getData().toString());

        // awayfile deletes the directory along with its contents.
        activity.awayfile(dir);
        assertFalse(activity.stayfile(dir));
    }

    @Test
    public void notificationTapRunsThePagesScript() throws Exception {
        // The last argument is the script for a tap. The notification is posted under id 3 with
        // the given title and text.
        activity.notify(3, "标题", "正文", "onTap()");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(3);
        assertEquals("标题", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正文", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the tap intent starts MainActivity, and the stored script runs only on the next
        // resume, hence the pause and resume.
        shown.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertEquals("javascript:onTap()", script());
        // block() is true here, and unseal() opens the app's notification settings.
        assertTrue(activity.block());
        activity.unseal();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started().getAction());
    }

    @Test
    public void handOffsToTheSystemAndOtherApps() {
        activity.desktop();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        activity.intent(Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
        // start launches a package's own activity, and exist reports whether a package is
        // installed.
        activity.start("mt.webapp");
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.exist("mt.webapp"));
        assertFalse(activity.exist("com.none"));
        // purge and details both send package: URIs, purge for the other app and details for this
        // one.
        activity.purge("com.other");
        assertEquals(Uri.parse("package:com.other"), started().getData());
        activity.system();
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        activity.details();
        assertEquals(Uri.parse("package:mt.webapp"), started().getData());
        // apply opens the unknown-sources screen; isapp follows whether the app may request
        // package installs.
        activity.apply();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", started().getAction());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(activity.isapp());
        // browse and share go through an outer intent whose EXTRA_INTENT holds the view or text
        // intent.
        activity.browse("https://a.example/");
        assertEquals(Uri.parse("https://a.example/"),
                started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
        activity.share("look");
        assertEquals("look", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        activity.storage();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started().getAction());
        // secede finishes the activity.
        activity.secede();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appFacts() {
        assertEquals("webapp", activity.getname());
        assertEquals("1.0", activity.getpage());
        assertEquals(1, activity.getcode());
        assertEquals("mt.webapp", activity.packet());
        // device() returns exactly twelve digits.
        assertTrue(activity.device().matches("[0-9]{12}"));
        android.content.pm.Signature signature = new android.content.pm.Signature(new byte[]{1, 2, 3});
        android.content.pm.SigningInfo signing = ReflectionHelpers.callConstructor(android.content.pm.SigningInfo.class);
        ((org.robolectric.shadows.ShadowSigningInfo) org.robolectric.shadow.api.Shadow.extract(signing))
                .setSignatures(new android.content.pm.Signature[]{signature});
        // A fixed one-signature SigningInfo is put into the package info, so getsign always has
        // the same input and its result can be compared.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("mt.webapp").signingInfo = signing;
        assertEquals("5289DF737DF57326FCDD22597AFB1FAC", activity.getsign());
    }

    @Test
    public void windowAndDevice() {
        activity.entire(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.entire(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.screen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.erect(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // light(255) sets the window brightness to 255 / 255 = 1.0; light() with no argument reads
        // the system brightness setting instead.
        activity.light(255);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        assertEquals(90, activity.light());
        activity.shine(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // voice(5) sets a volume that voice() then reads back as 5.
        activity.voice(5);
        assertEquals(5, activity.voice());
        activity.toast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeFollowsTheSystemOrIsForcedAndTheStatusBarTakesThePagesColour() {
        // night() is true at start and false once night(true) forces dark; after night(false), a
        // configuration change to night mode turns force-dark back on.
        assertTrue(activity.night());
        assertEquals(WebSettings.FORCE_DARK_OFF, activity.webView.getSettings().getForceDark());
        assertTrue(activity.getdark());
        activity.night(true);
        assertFalse(activity.night());
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webView.getSettings().getForceDark());
        activity.night(false);
        assertEquals(WebSettings.FORCE_DARK_OFF, activity.webView.getSettings().getForceDark());
        Configuration dark = new Configuration(activity.getResources().getConfiguration());
        dark.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(dark);
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webView.getSettings().getForceDark());

        activity.webBar.setBackgroundColor(Color.BLUE);
        // color() copies the loading bar's colour to the status bar after a delay, so the test
        // advances the main looper 300 ms.
        activity.color();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void webViewControls() {
        WebSettings settings = activity.webView.getSettings();
        // image(true) blocks network images; video(false) lets media play without a user gesture.
        activity.image(true);
        assertTrue(settings.getBlockNetworkImage());
        activity.video(false);
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        activity.decide("Agent/1");
        assertEquals("Agent/1", settings.getUserAgentString());
        activity.cache();
        // cache() clears the cache including disk files; record() clears the history.
        assertTrue(web().wasClearCacheCalled() && web().didClearCacheIncludeDiskFiles());
        activity.record();
        assertTrue(web().wasClearHistoryCalled());
        activity.debug(true);

        activity.webpage("<p>hi</p>", "https://x.example/");
        assertEquals("https://x.example/", web().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>hi</p>", web().getLastLoadDataWithBaseURL().data);
        activity.htmlContent = "<p>start</p>";
        // webmain loads htmlContent with the asset webapp.html as its base URL, so relative links
        // resolve against the assets; wicket loads a plain URL.
        activity.webmain();
        assertEquals("file:///android_asset/webapp.html", web().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>start</p>", web().getLastLoadDataWithBaseURL().data);
        activity.wicket("https://y.example/");
        assertEquals("https://y.example/", web().getLastLoadedUrl());
    }

    @Test
    public void networkStateKeepsTheOnlineFlagAndCacheMode() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's default active network is kept so it can be restored later.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webView.getSettings().getCacheMode());
        // With no active network the receiver marks the app offline and the cache mode becomes
        // cache-else-network; restoring the network sets online again and returns to LOAD_DEFAULT.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(MainActivity.online);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webView.getSettings().getCacheMode());
        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(MainActivity.online);
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webView.getSettings().getCacheMode());
    }
}
