/*
 * Stands in for the outside world in tests. serve starts a loopback HTTP server, and url builds a
 * link from the port that server was given. read drains a stream into a UTF-8 string, and request
 * makes a bare GET WebResourceRequest for a URL. installViewer registers a fake app with
 * Robolectric's package manager shadow so that an intent resolves to it. A test calls serve, then
 * url, and later stops the server itself.
 */
package mt.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

/** What the tests play besides the page: a server on this machine, requests, another app. */
public final class Pages {
    /** A 1x1 PNG. */
    public static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * The constructor is private, so the class is used only through its static helpers.
     */
    private Pages() {
    }

    /** Serves body at path on 127.0.0.1 until stopped. */
    public static HttpServer serve(String path, final byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, so parallel tests don't collide; url reads
        // the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, and this handler ignores the method, so any
        // request under path gets the same 200 and body.
        server.createContext(path, exchange -> {
            // A positive length sends a fixed Content-Length; an empty body (length 0) would make
            // HttpServer use chunked encoding instead.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client keeps waiting for more
            // bytes.
            exchange.close();
        });
        // With no executor set, requests run on the server's own background thread.
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The loop stops at end of stream (-1), and also on a read of 0 bytes; the stream is left
        // open for the caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Only the URL varies: the request is always a GET sub-frame request with no headers, no
     * redirect and no gesture.
     */
    public static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Installs the app "Other" (com.other) as the one that takes viewed. */
    public static void installViewer(Intent viewed) {
        // Uses the application's package manager so the activity under test resolves against the
        // same shadow.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other";
        other.applicationInfo.nonLocalizedLabel = "Other";
        // Installing the package lets lookups of its info and label succeed.
        shadowOf(pm).installPackage(other);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.other";
        viewer.activityInfo.name = "com.other.Viewer";
        viewer.activityInfo.applicationInfo = other.applicationInfo;
        // From now on, resolving an intent that matches viewed yields com.other.Viewer.
        shadowOf(pm).addResolveInfoForIntent(viewed, viewer);
    }
}
