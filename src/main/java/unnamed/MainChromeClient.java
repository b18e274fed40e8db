/*
 * Replaces WebView's default browser UI with app dialogs and activity state. JavaScript alert,
 * confirm and prompt calls become AlertDialogs whose listener classes settle the pending result.
 * Camera, microphone and location requests are checked against runtime permissions and refused
 * while any is missing. File choosing, load progress and fullscreen video are forwarded to fields
 * and methods of the MainActivity, whose visibleFlag is shared with the camera-prompt listeners so
 * that only one camera prompt is open at a time.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mt.webapp.MainActivity;

public class MainChromeClient extends WebChromeClient {

    final MainActivity activity;

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(message);
        b.setPositiveButton("确定", new JsAlertOkListener(this, result));
        // The alert has no negative button, so back press or outside touch is its only cancel
        // path.
        b.setOnCancelListener(new JsAlertCancelListener(this, result));
        b.create().show();
        // Returning true tells WebView the app shows the dialog; a listener must then confirm or
        // cancel the result, or the page's script stays blocked.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(message);
        b.setPositiveButton("确定", new JsConfirmOkListener(this, result));
        b.setNegativeButton("取消", new JsConfirmCancelListener(this, result));
        b.setOnCancelListener(new JsConfirmDismissListener(this, result));
        b.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        final EditText input = new EditText(activity);
        input.setLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Select-all on focus lets typing replace the page's default value at once.
        input.setSelectAllOnFocus(true);
        input.setText(defaultValue);
        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final LinearLayout layout = new LinearLayout(activity);
        input.setLayoutParams(llp);
        layout.addView(input);
        // The margins are set after setLayoutParams but on the same params object, so they still
        // apply at layout; the values are 40 pixels on each side.
        llp.setMargins(40, 0, 40, 0);
        final AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(message);
        b.setView(layout);
        b.setPositiveButton("确定", new JsPromptOkListener(this, result, input));
        b.setNegativeButton("取消", new JsPromptCancelListener(this, result));
        b.setOnCancelListener(new JsPromptDismissListener(this, result));
        b.create().show();
        // The field is only attached to a window once the dialog is shown, so focusing comes after
        // show.
        activity.focusEditText(input);
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            boolean lacks = this.activity.lacksPermission(permissions);
            // visibleFlag keeps prompts from stacking: it is cleared while the dialog is open and
            // set again by each of its button and cancel listeners.
            if (lacks && this.activity.visibleFlag) {
                this.activity.visibleFlag = false;
                new AlertDialog.Builder(this.activity).setMessage(this.activity.appName + " 请求相机音频?")
                        .setPositiveButton("确定", new CameraPermissionOkListener(this, permissions))
                        .setNegativeButton("取消", new CameraPermissionCancelListener(this))
                        .setOnCancelListener(new CameraPermissionDismissListener(this)).create().show();
            }
            // The web request is refused at once while permissions are missing, even when the
            // dialog is shown; the page has to request again after the user grants them.
            if (lacks) {
                request.deny();
                return;
            }
        }
        // Before Android 6.0, or with both permissions held, every resource the page asked for is
        // granted.
        request.grant(request.getResources());
    }

    /**
     * Called by every camera-prompt listener, so the next web camera request may show a prompt
     * again.
     */
    final void allowPermissionRetry() {
        this.activity.visibleFlag = true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A still-pending callback is answered with null first, since WebView expects each chooser
        // callback to be answered once and a stale one would be left hanging.
        if (this.activity.fileCallbacks != null) {
            this.activity.fileCallbacks.onReceiveValue(null);
            this.activity.fileCallbacks = null;
        }
        this.activity.fileCallbacks = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        // The callback stays on the activity so the picker result for fileChooserArrayRequestCode
        // can be delivered from there; returning true tells WebView the chooser is handled.
        this.activity.startActivityForResult(contentSelectionIntent, this.activity.fileChooserArrayRequestCode);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // At 100% the spinner is stopped only once a page has loaded; readyFlag marks the first
        // completion, which sets pageLoaded and hides webBar. Because pageLoaded is checked before
        // it is set, that first completion leaves the spinner alone.
        if (progress == 100) {
            if (this.activity.pageLoaded) {
                this.activity.refreshLayout.setRefreshing(false);
            }
            if (this.activity.readyFlag) {
                this.activity.pageLoaded = true;
                this.activity.readyFlag = false;
                this.activity.webBar.setVisibility(View.GONE);
            }
        } else {
            // Below 100% the pull-to-refresh spinner is turned on only after a first load has
            // finished and only when circleMode is set.
            if (!this.activity.refreshLayout.isRefreshing() && this.activity.pageLoaded && this.activity.circleMode) {
                this.activity.refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
            boolean lacks = this.activity.lacksPermission(permissions);
            if (lacks) {
                new AlertDialog.Builder(this.activity).setMessage(this.activity.appName + " 请求位置信息?")
                        .setPositiveButton("确定", new LocationPermissionOkListener(this, permissions))
                        .setNegativeButton("取消", null).create().show();
                // Refused without retaining, so WebView asks again next time, after the user may
                // have granted permission.
                callback.invoke(origin, false, false);
                return;
            }
        }
        // Allowed but not retained, so each later request from the origin goes through this check
        // again.
        callback.invoke(origin, true, false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // An empty full-size frame replaces the default indicator shown while a video loads.
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // updateFullscreenFlag runs before showCustomView; keep that order when changing either.
        this.activity.updateFullscreenFlag();
        this.activity.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        this.activity.hideCustomView();
    }

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }
}
