package app.athome;

import android.net.nsd.NsdManager;

import com.fendavio.athome.MainActivity;

import java.util.concurrent.Semaphore;

public final class DiscoveryState {

    public final HttpClient httpClient;
    public final MainActivity activity;
    public NsdManager nsdManager;
    public static final int[] ports = {49153, 49152, 49154, 49151, 49155, 49156, 49157, 49158, 49159};

    public final Semaphore lock;

    public DiscoveryState(MainActivity activity) {
        this.activity = activity;
        httpClient = new HttpClient(128);
        // A single permit makes the semaphore a mutex: one holder at a time, across threads.
        lock = new Semaphore(1);
    }
}
