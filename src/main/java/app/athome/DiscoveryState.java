package app.athome;

import android.net.nsd.NsdManager;
import android.view.View;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import app.clock.HttpResult;

import java.util.concurrent.Semaphore;

public final class DiscoveryState {

    public final HttpClient httpClient;
    public final MainActivity activity;
    public NsdManager nsdManager;
    /** The running _hap._tcp discovery, stopped by DevicePanel.stop. */
    public ServiceDiscoveryListener listener;
    public static final int[] ports = {49153, 49152, 49154, 49151, 49155, 49156, 49157, 49158, 49159};

    public final Semaphore lock;

    public DiscoveryState(MainActivity activity) {
        this.activity = activity;
        httpClient = new HttpClient(128);
        // A single permit makes the semaphore a mutex: one holder at a time, across threads.
        lock = new Semaphore(1);
    }

    /**
     * A resolve's result (UiTask 20): frees the lock for the next resolve; on success the first of
     * ports that answers setup.xml adds the switch by its friendlyName.
     */
    public void addWemo(int flags, String addr, DeviceList devices) {
        lock.release();
        if (flags != 1)
            return;
        for (int i = 0; i < ports.length; i++) {
            String url = "http://" + addr + ":" + ports[i];
            HttpResult r = httpClient.get(url + "/setup.xml", "");
            if (r.code == 200) {
                // a switch found again keeps its one tile, as UdpReceiver skips known addresses
                for (int j = 0; j < devices.count; j++)
                    if (url.equals(devices.getItem(j).address))
                        return;
                String xml = (String) r.body;
                int start = xml.indexOf("<friendlyName>") + 14;
                String name = xml.substring(start, xml.indexOf('<', start));
                devices.add(new DeviceItem(name, 0, "", url, View.inflate(activity, R.layout.outlet, null)));
                break;
            }
        }
    }
}
