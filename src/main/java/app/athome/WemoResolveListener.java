/*
 * Passes the outcome of an NSD service resolve to a callback. A failure logs the service name and
 * sends flags 0 with a null result. A success logs and sends flags 1 with the resolved host
 * address as a string.
 */
package app.athome;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.ui.UiTask;

public final class WemoResolveListener implements NsdManager.ResolveListener {

    public final ResultCallback callback;

    public WemoResolveListener(UiTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errCode) {
        String service = serviceInfo.getServiceName();
        
	    AppUtil.log("WEMO:" + service + ": resolve failed", 128);
        callback.onResult(0, null);  
    }
    
    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        String wemoName = serviceInfo.getServiceName();
        // getHost returns the resolved InetAddress, and getHostAddress renders it as text for the
        // callback.
        String wemoAddr = serviceInfo.getHost().getHostAddress();
		AppUtil.log("WEMO:" + wemoName + ": resolve addr - " + wemoAddr, 128);
		callback.onResult(1, wemoAddr);                 
    }
}
