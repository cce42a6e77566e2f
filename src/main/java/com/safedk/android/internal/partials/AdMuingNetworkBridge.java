/*
 * Wraps URL and HttpURLConnection calls for one package key so that each call first asks
 * NetworkBridge whether network access is allowed. A denied call throws IOException, except
 * disconnect, which then does nothing. Allowed calls are timed and passed to
 * NetworkBridge.monitorRequest. Input streams go through CreativeInfoManager, and a returned
 * FollowingInputStream is kept in the shared NetworkBridge.followedConnections map until
 * httpUrlConnectionDisconnect removes it, so getInputStream and disconnect must be paired for that
 * entry to be released.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.FollowingInputStream;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.ReflectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class AdMuingNetworkBridge {
	public static URLConnection urlOpenConnection(URL instance) throws IOException
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
			return instance.openConnection();
		throw new IOException("Network access denied.");
	}
	public static void urlConnectionConnect(URLConnection instance) throws IOException
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
		{
			// The start time is taken before connect so the monitored duration includes connection
			// setup.
			long startTime = System.currentTimeMillis();
			instance.connect();
			NetworkBridge.monitorRequest("com.admuing", startTime, instance.getURL().toString());
		}
		
		else
			throw new IOException("Network access denied.");
	}
	public static InputStream urlConnectionGetInputStream(URLConnection instance) throws IOException
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
		{
			InputStream is;
			long startTime = System.currentTimeMillis();
			String url = instance.getURL().toString();
			// Header fields are read before the body stream is taken so they can be handed to the
			// stream processor along with it.
			Map<String,List<String>> headerFields = instance.getHeaderFields();
			is = CreativeInfoManager.processInputStream("com.admuing", url, instance.getInputStream(), headerFields);
			NetworkBridge.monitorRequest("com.admuing", startTime, url);
			// Only an HTTP connection whose stream came back as a FollowingInputStream is tracked;
			// the stream is tied to its connection and recorded in the shared map under that
			// connection.
			if (instance instanceof HttpURLConnection && is instanceof FollowingInputStream) {
				Logger.d("SafeDKNetwork", "following HttpURLConnection:" + instance + " and stream: " + is);
				FollowingInputStream followedInput = (FollowingInputStream)is;
				HttpURLConnection connection = (HttpURLConnection) instance;
				NetworkBridge.followedConnections.put(connection, followedInput);
				followedInput.attachConnection(connection);
			}
			return is;
		}
		else
			throw new IOException("Network access denied.");
	
	}
	public static int httpUrlConnectionGetResponseCode(HttpURLConnection instance) throws IOException
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
		{
			int res;

			long startTime = System.currentTimeMillis();
			
			res = instance.getResponseCode();
			String url = instance.getURL().toString();
			NetworkBridge.monitorRequest("com.admuing", startTime, url);
			// The URL is processed only after the response code has been read, so it is handled
			// once a response has arrived.
			CreativeInfoManager.processUrl("com.admuing", url);

			
			return res;
		}
		else
			throw new IOException("Network access denied.");
	}
	
	public static String httpUrlConnectionGetResponseMessage(HttpURLConnection instance) throws IOException
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
		{
			
			String res;
			
			long startTime = System.currentTimeMillis();
			// The connected field is read through reflection before getResponseMessage, which may
			// itself connect; the request is monitored only if it was not connected yet, so a
			// connection already counted elsewhere is not counted twice.
			boolean connected = (Boolean) ReflectionUtils.getFieldValue(instance, "connected");
			res = instance.getResponseMessage();
			if (!connected)
				NetworkBridge.monitorRequest("com.admuing", startTime, instance.getURL().toString());
			
			return res;
		}
		else
			throw new IOException("Network access denied.");


	}
	
	public static void httpUrlConnectionDisconnect(HttpURLConnection instance)
	{
		Logger.d("AdMuingNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdMuingNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
				
		if (NetworkBridge.isNetworkEnabled("com.admuing"))
		{
			try
			{
				// Removing the entry before calling onDisconnect means a second disconnect finds
				// nothing, and any failure there is swallowed so the real disconnect below still
				// runs.
				FollowingInputStream followableInput = NetworkBridge.followedConnections.remove(instance);
	
				if (followableInput != null)
				{
					followableInput.onDisconnect();
				}
			}
			catch (Throwable th)
			{
				// ignored, the connection is disconnected regardless
			}
			instance.disconnect();
		}
	}

}
