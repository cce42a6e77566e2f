/*
 * Wraps networking calls made by one target package so that, except for the page-finished hook,
 * each call first asks NetworkBridge.isNetworkEnabled and runs the real Android or java.net call
 * only if access is allowed. When access is denied, query methods return null or false, connection
 * and stream methods throw IOException, and disconnect and WebView loads are skipped silently.
 * Allowed requests take a start timestamp before the real call and pass it with the URL to
 * NetworkBridge.monitorRequest. Streams returned by getInputStream can be stored per
 * HttpURLConnection in NetworkBridge.b, and httpUrlConnectionDisconnect takes them back out.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class DralatecNetworkBridge {

    /**
     * Package key passed to the access checks and reporting calls below.
     */
    static final String TARGET = "com.dralatec";

    /**
     * When access is denied this returns null, the same value Android gives when there is no
     * active network, so callers handle denial as having no connection.
     */
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        if(NetworkBridge.isNetworkEnabled(TARGET)) {
            return targetInstance.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * The same gate applies to a specific network type: a denied package gets null for any
     * networkType.
     */
    public static NetworkInfo connectivityManagerGetNetworkInfo(ConnectivityManager targetInstance, int networkType) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->connectivityManagerGetNetworkInfo(Landroid/net/ConnectivityManager;I)Landroid/net/NetworkInfo;");
        if(NetworkBridge.isNetworkEnabled(TARGET)) {
            return targetInstance.getNetworkInfo(networkType);
        } else {
            return null;
        }
    }

    /**
     * A denied package is told it is not connected, whatever the NetworkInfo says; when access is
     * allowed, targetInstance is dereferenced, so it must be non-null.
     */
    public static boolean networkInfoIsConnected(NetworkInfo targetInstance) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        if(NetworkBridge.isNetworkEnabled(TARGET)) {
            return targetInstance.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Denial is reported as IOException, which openConnection already declares, so callers'
     * existing catch blocks handle it.
     */
    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            return targetInstance.openConnection();
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            // The timestamp is taken before connect, so the value passed to monitorRequest comes
            // before the real network work; if connect throws, monitorRequest is not called.
            long currentTime = System.currentTimeMillis();
            targetInstance.connect();
            NetworkBridge.monitorRequest(TARGET, currentTime, targetInstance.getURL().toString());
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            long currentTime = System.currentTimeMillis();
            // On HttpURLConnection, getHeaderFields can itself send the request, so the start time
            // taken above also covers that step.
            String url = targetInstance.getURL().toString();
            Map<String, List<String>> headers = targetInstance.getHeaderFields();
            // The raw stream goes through CreativeInfoManager.a with the URL and headers, and the
            // caller receives whatever stream that call returns, which may not be the original.
            InputStream is = CreativeInfoManager.a(TARGET,url,targetInstance.getInputStream(),headers);
            NetworkBridge.monitorRequest(TARGET, currentTime, url);
            // A stream is stored only when both checks pass; any other stream is returned without
            // being stored.
            if (targetInstance instanceof HttpURLConnection && is instanceof f) {
                Logger.d("SafeDKNetwork", "following HttpURLConnection:" + targetInstance + " and stream: " + is);
                f fis = (f) is;
                HttpURLConnection hc = (HttpURLConnection) targetInstance;

                // The stream is keyed by its connection so httpUrlConnectionDisconnect can remove
                // it later; if a second stream is opened on the same connection, the put replaces
                // the earlier entry.
                NetworkBridge.b.put(hc, fis);

                fis.a(hc);
            }
            return is;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            long currentTime = System.currentTimeMillis();
            // The flag is read before getOutputStream, which can open the connection;
            // monitorRequest runs only when it was false, so a connection already opened by
            // connect is not recorded a second time.
            boolean connected = (Boolean) g.a(targetInstance, "connected");
            OutputStream outputStream = targetInstance.getOutputStream();
            String url = targetInstance.getURL().toString();

            // The caller receives the stream returned by CreativeInfoManager.a, not the raw
            // outputStream.
            OutputStream monitoredOutputStream = CreativeInfoManager.a(TARGET,url,outputStream);
            if(!connected) {
                NetworkBridge.monitorRequest(TARGET, currentTime, url);
            }

            return monitoredOutputStream;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            long currentTime = System.currentTimeMillis();
            // Unlike getOutputStream and getResponseMessage, this reports every allowed call, even
            // when the connection was already open, and afterward also passes the URL to
            // CreativeInfoManager.a.
            int responseCode = targetInstance.getResponseCode();
            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest(TARGET, currentTime, url);
            CreativeInfoManager.a(TARGET,url);
            return responseCode;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static String httpUrlConnectionGetResponseMessage(HttpURLConnection targetInstance) throws IOException {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            long currentTime = System.currentTimeMillis();
            // This uses the same already-connected check as getOutputStream: if connect() ran
            // first, the flag is true and no second report is made.
            boolean connected = (Boolean) g.a(targetInstance, "connected");
            String response = targetInstance.getResponseMessage();
            if(!connected) {
                NetworkBridge.monitorRequest(TARGET, currentTime, targetInstance.getURL().toString());
            }

            return response;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * Denial here does nothing at all: no exception is thrown and disconnect is not called.
     */
    public static void httpUrlConnectionDisconnect(HttpURLConnection targetInstance) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        if (NetworkBridge.isNetworkEnabled(TARGET)) {
            try {
                // This removes the stream stored by urlConnectionGetInputStream; null means none
                // was stored for this connection. Any Throwable from this cleanup is swallowed so
                // disconnect below still runs.
                f fis = NetworkBridge.b.remove(targetInstance);
                if (fis != null) {
                    fis.a();
                }
            } catch (Throwable th) {
            }
            targetInstance.disconnect();
        }
    }

    /**
     * When access is denied the load is dropped silently; when allowed, the request is logged
     * before loadUrl runs.
     */
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if(NetworkBridge.isNetworkEnabled(TARGET)) {
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);

            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    public static void webViewOnPageFinished(WebView targetInstance, String url) {
        Logger.d("DralatecNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DralatecNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // There is no access check here, so page completion is reported even when network access
        // is off for the package.
        NetworkBridge.logWebviewPageFinished(targetInstance, url, TARGET);
    }
}
