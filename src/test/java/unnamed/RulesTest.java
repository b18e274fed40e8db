/*
 * Checks MainActivity's rules one at a time on the activity Started launches: file-size text, the
 * download flow, data: saves, long-press and broadcast callbacks, the back key, permission
 * results, intent links, the launch link, and quiet failure paths. Script callbacks are checked
 * through the last JavaScript the WebView evaluated, and popups through the latest dialog, toast
 * or popup window. Download work finishes off the main thread, so those tests sleep and then idle
 * the main looper before they look. Servers from Pages.serve are stopped in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mt.webapp.MainActivity;
import mt.webapp.Pages;
import mt.webapp.Started;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends Started {

    /**
     * The activity installs the WebView's download listener; the cast fails if it is not a
     * DownloadHandler.
     */
    private DownloadHandler downloads() {
        return (DownloadHandler) web().getDownloadListener();
    }

    /**
     * Gives the latest dialog shown in the process; after ShadowAlertDialog.reset, null means no
     * dialog since.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadSizeIsShownInBytesKilobytesMegabytesOrGigabytes() {
        // formatFileSize returns nothing; it stores its text in the handler's fileSize field,
        // which is read after each call.
        DownloadTask task = new DownloadTask(downloads());
        // For example, 2048 / 1024 = 2 gives "2.00KB", and 3 × 1048576 gives "3.00MB".
        long[] sizes = {500, 2048, 3L * 1048576, 5L * 1073741824, -1};
        String[] shown = {"500.00B", "2.00KB", "3.00MB", "5.00GB", null};
        for (int i = 0; i < sizes.length; i++) {
            task.formatFileSize(sizes[i]);
            // Because -1 comes after a size that set the field, the null expected there shows that
            // a negative size clears it.
            assertEquals(shown[i], downloads().fileSize);
        }
    }

    @Test
    public void downloadsSkipTheConfirmWhenHiddenAskForStorageAndStopWhenForbidden() throws Exception {
        HttpServer server = Pages.serve("/f.bin", new byte[10]);
        try {
            // After hidden(false), an HTTP download is expected to start straight away with a
            // toast and no confirm dialog.
            activity.hidden(false);
            downloads().onDownloadStart(Pages.url(server, "/f.bin"), "ua", null, "application/zip", 10);
            // Polls up to 100 times at 50 ms (about 5 s), idling the looper each time so a toast
            // posted from the background can show.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            assertNull(dialog());

            // A data: URL still gets the confirm dialog; accepting it asks for storage with
            // request code 4, the code the permission test feeds back.
            downloads().onDownloadStart("data:text/plain;base64,aGk=", "ua", null, "text/plain", 2);
            assertEquals("webapp 请求保存文件?", shadowOf(dialog()).getMessage().toString());
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);

            // After forbid(false) and a reset, a download is expected to stop before any dialog;
            // 200 ms plus an idle gives it time to show one if it would.
            activity.forbid(false);
            ShadowAlertDialog.reset();
            downloads().onDownloadStart(Pages.url(server, "/f.bin"), "ua", null, "application/zip", 10);
            Thread.sleep(200);
            idle();
            assertNull(dialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dataUrlsAreSavedWithTheExtensionOfTheirTypeOrContent() throws Exception {
        assertEquals(".png", saved("data:image/png;base64," + Pages.PNG));
        // The declared types here differ from the expected extensions, so the extension comes from
        // the data's leading bytes.
        assertEquals(".gif", saved("data:text/x-any;base64,R0lGODlh"));
        assertEquals(".jpg", saved("data:application/x-any;base64,/9j/4AAQ"));
        assertEquals(".txt", saved("data:text/x-note;base64,aGk="));
        // An empty type with unrecognized content falls back to ".bin"; newest then holds that
        // file, whose bytes are checked.
        assertEquals(".bin", saved("data:;base64,aGk="));
        File bin = newest;
        assertEquals("hi", new String(Files.readAllBytes(bin.toPath())));
    }

    /**
     * Set by saved to the file it found new, and kept between calls.
     */
    private File newest;

    /** Saves url as the page's data: download does, and gives the new file's extension. */
    private String saved(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // The directory may not exist before the first save; the new file is found as the
        // difference from this snapshot.
        Set<String> before = new HashSet<>(dir.exists() ? Arrays.asList(dir.list()) : Arrays.<String>asList());
        activity.storage(url);
        for (File file : dir.listFiles()) {
            if (!before.contains(file.getName())) {
                newest = file;
            }
        }
        // The extension is the text from the last dot on, e.g. "f.png" gives ".png".
        return newest.getName().substring(newest.getName().lastIndexOf('.'));
    }

    @Test
    public void longPressCodesEachHitTypeAndEscapesItsText() {
        // Sets the long-press callback name; each coded hit calls onHold(code, "text") wrapped in
        // try/catch.
        activity.lasting("onHold");
        int[] types = {WebView.HitTestResult.PHONE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
                WebView.HitTestResult.GEO_TYPE, WebView.HitTestResult.SRC_ANCHOR_TYPE,
                WebView.HitTestResult.EMAIL_TYPE, WebView.HitTestResult.IMAGE_TYPE};
        // Codes pair with types by index, e.g. PHONE_TYPE gives 6 and IMAGE_TYPE gives 1; the
        // listener returns false, leaving the press unconsumed.
        int[] codes = {6, 2, 4, 3, 5, 1};
        for (int i = 0; i < types.length; i++) {
            assertFalse(press(types[i], "x"));
            assertEquals("javascript:try{onHold(" + codes[i] + ",\"x\");}catch(e){}", script());
        }
        // Edit text also gets code 1. A quote becomes \", a backslash \\ and a newline \n, so the
        // text stays one JavaScript string.
        press(WebView.HitTestResult.EDIT_TEXT_TYPE, "say \"hi\"\\\n");
        assertEquals("javascript:try{onHold(1,\"say \\\"hi\\\"\\\\\\n\");}catch(e){}", script());
        // An unknown hit type evaluates no script, so the last script is still the edit-text one.
        press(WebView.HitTestResult.UNKNOWN_TYPE, "y");
        assertTrue(script().startsWith("javascript:try{onHold(1,\"say"));
    }

    /**
     * Sets the shadow's hit result, then calls the activity's long-click listener directly.
     */
    private boolean press(int type, String extra) {
        web().setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
    }

    @Test
    public void broadcastTextIsEscapedForThePageCallback() {
        // Registers a receiver for the action; the page callback gets the named extra as a string.
        activity.fetch("mt.test.IN", "msg", "onMsg");
        // Both the quote and the carriage return are escaped, giving a\"b\r in the script.
        activity.sendBroadcast(new Intent("mt.test.IN").putExtra("msg", "a\"b\r"));
        idle();
        assertEquals("javascript:try{onMsg(\"a\\\"b\\r\");}catch(e){}", script());
        // A missing extra reaches the page as the quoted text "null", not as JavaScript null.
        activity.sendBroadcast(new Intent("mt.test.IN"));
        idle();
        assertEquals("javascript:try{onMsg(\"null\");}catch(e){}", script());
    }

    @Test
    public void backKeyGoesBackThenWarnsThenExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back only calls goBack once, with no toast.
        web().setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        // With no history, the first press warns and the next one finishes; no time passes between
        // the presses.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionCallbackTellsGrantedDeniedOrDeniedForGood() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        activity.behold("onRights");
        int[][] results = {{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_DENIED}};
        // Index by index: granted gives 0, denied with a rationale to show gives 1, and denied
        // with no rationale (denied for good) gives 2.
        boolean[] rationale = {false, true, false};
        for (int back = 0; back < 3; back++) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(storage, rationale[back]);
            activity.onRequestPermissionsResult(4, new String[]{storage}, results[back]);
            assertEquals("javascript:try{onRights(" + back + ");}catch(e){}", script());
        }
    }

    @Test
    public void intentLinksAskOnlyWhenABrowsableAppTakesThem() throws Exception {
        String link = "intent://scan/#Intent;scheme=zxing;package=com.other;end";
        MainWebViewClient client = new MainWebViewClient(activity);
        // With no app to take the link, it is still consumed (true) but no popup opens.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, link));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Rebuilds the intent the client resolves: parsed from the link, made BROWSABLE, with no
        // component, so the viewer registers for exactly that.
        Intent taken = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
        taken.addCategory(Intent.CATEGORY_BROWSABLE);
        taken.setComponent(null);
        Pages.installViewer(taken);
        client.shouldOverrideUrlLoading(activity.webView, link);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void launchLinkIsHandledOnceAfterTheFirstPage() {
        // A second activity launched with a VIEW link, unlike the launcher start from Started.
        MainActivity linked = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/"))).setup().get();
        MainWebViewClient client = (MainWebViewClient) shadowOf(linked.webView).getWebViewClient();
        // The first finished page shows the link dialog; a second one shows none, so the link is
        // handled only once.
        client.onPageFinished(linked.webView, "https://pages.example/");
        assertEquals("外部链接", shadowOf(dialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        client.onPageFinished(linked.webView, "https://pages.example/");
        assertNull(dialog());
    }

    @Test
    public void harmlessMistakesAreAnsweredQuietly() {
        String dir = activity.getdirc();
        // A missing file or directory gives null instead of an exception.
        assertNull(activity.getfile("none.txt"));
        assertNull(activity.gainfile(dir + "/none.txt"));
        assertNull(activity.listfile(dir + "/none"));
        activity.savefile(dir + "/empty", "");
        // A file saved empty lists as "/"; one with content lists as "\\".
        assertEquals("/", activity.listfile(dir + "/empty"));
        activity.savefile(dir + "/a.txt", "aGk=");
        assertEquals("\\", activity.listfile(dir + "/a.txt"));

        MainWebViewClient client = new MainWebViewClient(activity);
        // Rules are separated by "|"; about:blank passes through (null), while the listed host
        // gets a response with no data.
        activity.shield("a.example|none.js");
        assertNull(client.shouldInterceptRequest(activity.webView, Pages.request("about:blank")));
        assertNull(client.shouldInterceptRequest(activity.webView, Pages.request("https://a.example/")).getData());

        // Image data that won't decode still creates the dynamic shortcut, with its id taken from
        // the number 9.
        activity.setcut("Go", "data:image/png;base64,@@", "go()", 9, true);
        assertEquals("9", activity.getSystemService(android.content.pm.ShortcutManager.class)
                .getDynamicShortcuts().get(0).getId());
    }
}
