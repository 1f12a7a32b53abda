/*
 * Application object that builds the shared managers once in onCreate and hands them out. It keeps
 * itself in a static field for code without a context, and getInstance returns null until onCreate
 * has run. Settings are read from the default preferences, with string resources as defaults. As
 * the XSI listener, it releases the HTTP retriever when credentials are rejected.
 */
package org.belrito.common.application;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belrito.android.common.calls.SipCallManager;
import com.belrito.android.common.notification.AppNotificationManager;
import com.belrito.android.xsilibrary.XsiListener;
import com.belrito.android.xsilibrary.XsiRequestManager;
import com.belrito.android.xsilibrary.http.HttpRetriever;
import com.belrito.xmpp.android.extended.XmppAvatarManager;
import com.belrito.xmpp.android.extended.XmppContactManager;
import com.welmelin.android.common.util.ResUtils;

import org.belrito.android.R;

public class ClientCommonApplication extends Application implements XsiListener {

    private static ClientCommonApplication instance;

    private HttpRetriever httpRetriever;
    private XsiRequestManager xsiRequestManager;
    private XmppContactManager xmppContactManager;
    private XmppAvatarManager xmppAvatarManager;
    private SipCallManager sipCallManager;
    private AppNotificationManager appNotificationManager;

    public static ClientCommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        httpRetriever = new HttpRetriever(getString(R.string.app_name), false, this);
        // Shares the one retriever with the request manager, so a release after failed
        // authentication applies to that manager's later requests too.
        xsiRequestManager = new XsiRequestManager(this, httpRetriever);
        xmppContactManager = new XmppContactManager();
        xmppAvatarManager = new XmppAvatarManager();
        sipCallManager = new SipCallManager(this);
        appNotificationManager = new AppNotificationManager(this);
    }

    /** The rejected credentials' pooled connections are given up. */
    @Override
    public void onAuthenticationFailed() {
        httpRetriever.release();
    }

    /** A setting of the default preferences; its default is the string resource of the same name. */
    public String getSetting(String key) {
        // The key doubles as the resource name, so key xsi_url falls back to the string resource
        // xsi_url. The default is looked up on every read, even when a stored value wins.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(key, getString(ResUtils.getResourceId(this, "@string/" + key)));
    }

    public XsiRequestManager getXsiRequestManager() {
        return xsiRequestManager;
    }

    public XmppContactManager getXmppContactManager() {
        return xmppContactManager;
    }

    public XmppAvatarManager getXmppAvatarManager() {
        return xmppAvatarManager;
    }

    public SipCallManager getSipCallManager() {
        return sipCallManager;
    }

    public AppNotificationManager getAppNotificationManager() {
        return appNotificationManager;
    }

    /**
     * Delegates to the XMPP contact manager's connection state.
     */
    public boolean isXmppConnected() {
        return xmppContactManager.isConnected();
    }

    /**
     * Reads the count off the shown missed-calls notification, so it is 0 when none is shown.
     */
    public int getNewMissedCallsCount() {
        return appNotificationManager.getNewMissedCallsCount();
    }
}
