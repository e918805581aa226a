/*
 * Receives service discovery callbacks for a DiscoveryState. Each found service is resolved on a
 * new thread by a ResolveTask given the shared state, the device list and mode 6. Lost, stopped
 * and start-failure events are only logged. When stopping discovery fails, the failure is logged
 * and a stop is requested again on the same manager.
 */
package app.athome;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.resolve.ResolveTask;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    public final DiscoveryState discoveryState;
    public final DeviceList devices;

    public ServiceDiscoveryListener(DiscoveryState discoveryState, DeviceList devices) {
        this.discoveryState = discoveryState;
        this.devices = devices;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onServiceFound(NsdServiceInfo service) {
        AppUtil.log("WEMO:Service discovery success - " + service, 128);
        new Thread(new ResolveTask(discoveryState, service, devices, 6)).start();
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        AppUtil.log("WEMO:service lost: " + service, 128);
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        AppUtil.log("WEMO:Discovery stopped: " + serviceType, 128);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        AppUtil.log("WEMO:Discovery failed: Error code:" + errorCode, 128);
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        AppUtil.log("WEMO:Discovery failed: Error code:" + errorCode, 128);
        discoveryState.nsdManager.stopServiceDiscovery(this);
    }
}
