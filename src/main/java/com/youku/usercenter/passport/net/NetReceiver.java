/*
 * Tracks the active network and whether requests must go through a WAP-style proxy, exposing the
 * net type, a proxy flag, and proxy host and port through getters. start registers this receiver
 * for connectivity broadcasts on the NetManager application context and runs a first check, and
 * stop unregisters it. Each check, at start or on a broadcast, takes one of three paths. Wifi
 * clears the proxy. Other networks are matched by the prefix of the NetworkInfo extra info. When
 * that string is empty or unrecognised, or no network is active, the preferred-APN row from the
 * telephony provider is read, but only below API 17, and its result overwrites the earlier one.
 */
package com.youku.usercenter.passport.net;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class NetReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "NetReceiver";

    private static final Uri URI_PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");
	private static final String URI_PROXY_CMWAP = "10.0.0.172";
	private static final String URI_PROXY_CTWAP = "10.0.0.200";
	private static final int DEFAULT_PROXY_PORT = 80;

	/**
	 * Starts as "cmnet" with no proxy. mProxyUrl is null and mProxyPort is -1 whenever mIsCmwap is
	 * false, except in the unrecognised-APN branch, which keeps the system proxy values.
	 */
	private String mNetType = "cmnet";
	private boolean mIsCmwap = false;
	private String mProxyUrl = null;
	private int mProxyPort = -1;
	
	public NetReceiver() {

	}
	
	public boolean isCmwap() {
		return this.mIsCmwap;
	}
	
	public String getProxyUrl() {
		return this.mProxyUrl;
	}
	
	public int getProxyPort() {
		return this.mProxyPort;
	}
	
	/**
	 * Returns def when str is null, empty or not an integer. For example, "8080" gives 8080 and
	 * "abc" gives def. Callers trim the string first, because parseInt rejects surrounding spaces.
	 */
	private int getProxyPort(final String str, final int def) {
		int portValue = def;
		if(!TextUtils.isEmpty(str)) {
			try {
				portValue = Integer.parseInt(str);
			} catch(final NumberFormatException e) {
				portValue = def;
			}
		}		
		return portValue;
	}
	
	public String getNetType() {
		return this.mNetType;
	}

	/**
	 * Throws when NetManager has no context. Failures in registration or in the first check are
	 * only logged.
	 */
	public void start() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Context ctx = NetManager.getInstance().getApplicationContext();
		if(ctx == null) {
			throw new RuntimeException("net manager context is null, line 116");
		}
		try {
			ctx.registerReceiver(this, filter);
			this.checkApnType(ctx);
		} catch (Exception e) {
			Log.w(LOG_TAG, "start Exception", e);
		}
	}
	
	/**
	 * Failures while unregistering are dropped, such as IllegalArgumentException when the receiver
	 * was never registered.
	 */
	public void stop() {
		final Context ctx = NetManager.getInstance().getApplicationContext();
		if(ctx == null) {
			throw new RuntimeException("net manager context is null, line 132");
		}
		try {
			ctx.unregisterReceiver(this);
        } catch (Exception e) {
        }
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
			this.checkApnType(context);
		}
	}
	
	/**
	 * Any exception here is swallowed and leaves the fields as they were.
	 */
	public void checkApnType(final Context ctx) {
		try {
			final ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null) {
				final String typeName = info.getTypeName();
				final String typeNameLower = typeName.toLowerCase(Locale.getDefault());
				if("wifi".equals(typeNameLower)) {
					this.mNetType = "wifi";
					this.mIsCmwap = false;
					this.mProxyUrl = null;
					this.mProxyPort = -1;					
				}else {
					this.checkApnType(ctx, info);
				}
			}else {
				final int sdkVersion = Build.VERSION.SDK_INT;
				this.checkApnType(ctx, sdkVersion);
			}			
		} catch(final Exception e) {
		}
	}
	
	/**
	 * For mobile networks the extra info is usually the APN name. It is matched by prefix only, so
	 * "cmwap:gprs" counts as cmwap.
	 */
	public void checkApnType(final Context ctx, final NetworkInfo info) {
		final String tmp = info.getExtraInfo();
		
		if(TextUtils.isEmpty(tmp)) {
			final int sdkVersion = Build.VERSION.SDK_INT;
			this.checkApnType(ctx, sdkVersion);
		}else {
			final String apnType = tmp.toLowerCase(Locale.getDefault());
            
            // For WAP APNs the system default proxy is used first. If that is absent, ctwap falls
            // back to URI_PROXY_CTWAP and other WAP prefixes fall back to URI_PROXY_CMWAP. Port -1
            // becomes 80. For example, "ctwap" with no system proxy gives URI_PROXY_CTWAP and port
            // 80.
            if(apnType.startsWith("cmwap") || apnType.startsWith("uniwap") || apnType.startsWith("3gwap") || apnType.startsWith("ctwap")){
                this.mNetType = apnType;
                this.mIsCmwap = true;
                this.mProxyUrl = Proxy.getDefaultHost();
                this.mProxyPort = Proxy.getDefaultPort();
                if(this.mProxyUrl == null){
                    if(apnType.startsWith("ctwap")){
                        this.mProxyUrl = URI_PROXY_CTWAP;
                    }else{
                        this.mProxyUrl = URI_PROXY_CMWAP;
                    }
                }
                if(this.mProxyPort == -1){
                    this.mProxyPort = DEFAULT_PROXY_PORT;
                }
            }else if(apnType.startsWith("cmnet") || apnType.startsWith("uninet") || apnType.startsWith("ctnet") || apnType.startsWith("3gnet")){
                this.mNetType = apnType;
                this.mIsCmwap = false;
                this.mProxyUrl = null;
                this.mProxyPort = -1;
            }else{
                this.mProxyUrl = Proxy.getDefaultHost();
                this.mProxyPort = Proxy.getDefaultPort();
                if(URI_PROXY_CMWAP.equals(this.mProxyUrl)) {
                    this.mNetType = "cmwap";
                    this.mIsCmwap = true;
                }else if(URI_PROXY_CTWAP.equals(this.mProxyUrl)) {
                    this.mNetType = "ctwap";
                    this.mIsCmwap = true;
                }else {
                    this.mNetType = "cmnet";
                    this.mIsCmwap = false;
                }
                final int sdkVersion = Build.VERSION.SDK_INT;
                this.checkApnType(ctx, sdkVersion);
            }
		}
		
	}
	
	// Reads the preferred APN directly; only done below API 17
	private void checkApnType(final Context ctx, final int sdkVersion) {
		if(sdkVersion < 17) {
			Cursor cursor = null;
			try {
        final ContentResolver cr = ctx.getContentResolver();
				// Only the first row of the result is read. A null or empty cursor leaves the
				// fields unchanged.
				cursor = cr.query(URI_PREFER_APN, new String[]{"_id", "apn", "proxy", "port"}, null, null, null);
				if(cursor != null) {
					cursor.moveToFirst();
					if(!cursor.isAfterLast()) {
						final int columnIndexApn = cursor.getColumnIndex("apn");
						final int columnIndexProxy = cursor.getColumnIndex("proxy");
						final int columnIndexPort = cursor.getColumnIndex("port");
						String apn = cursor.getString(columnIndexApn);
						if(!TextUtils.isEmpty(apn)) {
							apn = apn.trim();
						}
						
						String proxyUrl = cursor.getString(columnIndexProxy);
						if(!TextUtils.isEmpty(proxyUrl)) {
							proxyUrl = proxyUrl.trim();
						}
						
						String proxyPortStr = cursor.getString(columnIndexPort);
						if(!TextUtils.isEmpty(proxyPortStr)){
							proxyPortStr = proxyPortStr.trim();
						}						
						
						// When the row has a proxy, the proxy host decides whether a proxy is
						// used, and the APN name only labels the type. With an empty APN, the
						// label comes from the proxy host and defaults to "cmnet". For example,
						// proxy URI_PROXY_CTWAP with no APN gives "ctwap", and the port comes from
						// the column or is 80.
						if(!TextUtils.isEmpty(proxyUrl)) {
							String tempApn = "cmnet";
							if(!TextUtils.isEmpty(apn)) {
								tempApn = apn.toLowerCase(Locale.getDefault());
							}else {
								if(URI_PROXY_CMWAP.equals(proxyUrl)) {
									tempApn = "cmwap";
								}else if(URI_PROXY_CTWAP.equals(proxyUrl)){
									tempApn = "ctwap";
								}
							}
							
							if(URI_PROXY_CMWAP.equals(proxyUrl) || URI_PROXY_CTWAP.equals(proxyUrl)) {
								this.mNetType = tempApn;
								this.mIsCmwap = true;
								this.mProxyUrl = proxyUrl;
								
								this.mProxyPort = this.getProxyPort(proxyPortStr, DEFAULT_PROXY_PORT);
							}else {
								this.mNetType = tempApn;
								this.mIsCmwap = false;
								this.mProxyUrl = null;
								this.mProxyPort = -1;
							}
						}else {
							// With no proxy column, the APN prefix decides instead, mapping ctwap
							// to URI_PROXY_CTWAP and the other WAP prefixes to URI_PROXY_CMWAP.
							if(!TextUtils.isEmpty(apn)) {
								final String apnLower = apn.toLowerCase(Locale.getDefault());
								if(apnLower.startsWith("cmwap") || apnLower.startsWith("uniwap") || apnLower.startsWith("3gwap") || apnLower.startsWith("ctwap")) {
									this.mNetType = apnLower;
									this.mIsCmwap = true;
									this.mProxyUrl = apnLower.startsWith("ctwap") ? URI_PROXY_CTWAP : URI_PROXY_CMWAP;
									
									this.mProxyPort = this.getProxyPort(proxyPortStr, DEFAULT_PROXY_PORT);
								}else {
									this.mNetType = apnLower;
									this.mIsCmwap = false;
									this.mProxyUrl = null;
									this.mProxyPort = -1;
								}
							}else {
								// With neither a proxy nor an APN name, the network is treated as
								// a direct "cmnet" connection.
								this.mNetType = "cmnet";
								this.mIsCmwap = false;
								this.mProxyUrl = null;
								this.mProxyPort = -1;
							}
							
						}
					}
				}
			} finally {
				// Closing in finally frees the cursor even when reading throws. That exception
				// then reaches the caller, and when the call came from checkApnType(Context) it is
				// swallowed there.
				if(cursor != null) {
					cursor.close();
				}
			}	
		}
	}
	
}
