/*
 * Discovers networked outlets and reads or sets their on states. scanDevices broadcasts a system
 * info query for about ten seconds while a UdpReceiver thread, which watches the scanning flag,
 * turns each new replying address into DeviceItems through addDevices. sendCommand performs one
 * TCP request and reply and keeps retrying until a reply arrives. updateStates and addDevices both
 * read the system and get_sysinfo objects of that reply, taking either a single relay_state or a
 * children array of relays.
 */
package app.athome;

import android.view.View;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

import app.swipe.DeferredRunnable;
import app.listeners.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds devices with a UDP broadcast (to outlets:tplink_addr) to port 9999 and queries them over TCP on the same port.
 * Payloads are chained with encrypt.
 */
public final class KasaDeviceManager extends DeviceManager {

    /**
     * For each device address, a map from relay id to on state. It is rebuilt on each updateStates
     * call, so all relays at one address share a single query.
     */
    public HashMap relayStates;
    
    public final MainActivity activity;

    public int remainingMillis;
    /**
     * Set while a scan runs; UdpReceiver keeps receiving only while it stays true.
     */
    public boolean scanning;

    /**
     * Each output byte is the previous output byte XOR the input byte, starting from the fixed
     * initial p, so decoding XORs each byte with the preceding encoded byte. A len of 0 encodes
     * the whole buffer with no header; any other len encodes that many bytes after a 4-byte
     * big-endian length. Example: the 29-character sysinfo query with len 29 gives 33 bytes whose
     * header is 0, 0, 0, 29.
     */
    public static byte[] encrypt(byte[] buf, int len) {
        byte[] ret;
        int skip;
        byte p = -85;

        if (len == 0) {
            skip = 0;
            len = buf.length;
        }
        else
            skip = 4; //assume 4 byte length

        ret = new byte[len + skip];
        for (int i = 0; i < len; i++) {
            p = (byte)(p ^ buf[i]);
            ret[i + skip] = p;
        }
        if (skip > 0) {
            ret[0] = (byte)(len >> 24);
            ret[1] = (byte)(len >> 16);
            ret[2] = (byte)(len >> 8);
            ret[3] = (byte)(len);
        }

        return ret;
    }
    
    public KasaDeviceManager(MainActivity activity) {
        super(null);
        scanning = false;
        this.activity = activity;
    }

    @Override
    public final boolean updateStates(DeviceList devices) {
        DeviceItem di;
        JSONObject r;
        JSONObject r1;

        relayStates = new HashMap<>();
        for (int i = 0; i < devices.count; i++) {
            di = devices.getItem(i);
            // Only items of type 2 are polled; the state of every other item is left untouched.
            if (di.type != 2)
                continue;
            
            boolean status = false;
            String id = di.id;
            // An item with an id is one child relay of the device at its address. The first such
            // relay queries the device and caches every child's state, and later relays at that
            // address read the cache.
            if (id != null) {
                Map<String, Boolean> strip_relays = (Map)relayStates.get(di.address);
                if (strip_relays != null)
                    status = strip_relays.get(di.id);
                else {
                    r = sendCommand(di.address,"{\"system\":{\"get_sysinfo\":{}}}");
                    try {
                        r1 = r.getJSONObject("system").getJSONObject("get_sysinfo");
                    } catch (Exception e) {
                        AppUtil.logDebug(di.name + ":missing json key - " + e);
                        r1 = null;
                    }
                    if (r1 != null) {
                        HashMap<String, Boolean> states = new HashMap<>();
                        JSONArray children = r1.optJSONArray("children");
                        // A child counts as on only when its state is 1.
                        for (int j = 0, len = children.length(); j < len; j++) {
                            JSONObject child = (JSONObject) AppUtil.arrayGet(children, j);
                            states.put(child.optString("id"), child.optInt("state") == 1);
                        }
                        relayStates.put(di.address, states);
                        status = states.get(di.id);
                    }
                }
            }
            else {
                r = sendCommand(di.address,"{\"system\":{\"get_sysinfo\":{}}}");
                try {
                    r1 = r.getJSONObject("system").getJSONObject("get_sysinfo");
                } catch (Exception e) {
                    r1 = null;
                }
                if (r1 != null) {
                    int st = -1;
                    try {
                        st = r1.getInt("relay_state");
                    } catch (Exception e) { }

                    // A missing or unreadable relay_state leaves st at -1, so the outlet reads as
                    // off, as it does for any value other than 1.
                    if (st == 1)
                        status = true;
                }
            }
            di.state = status;
        }
            
        // Returns false on every call.
        return false;
    }
    
    @Override
    public final void scanDevices(DeviceList devices) {
        DatagramSocket s;
        InetAddress ia;
        Thread u;
        
        scanning = true;
        try {
            s = new DatagramSocket();
            // A socket or address failure returns at once, before the receiver thread starts.
            ia = InetAddress.getByName(Prefs.getString("outlets:tplink_addr"));
        } catch (Exception e) {
            LogUtil.logError("socket/addr exception:", e, 128);
            return;
        }
        byte[] sbuf = encrypt("{\"system\":{\"get_sysinfo\":{}}}".getBytes(), 0);
        DatagramPacket p1 = new DatagramPacket(sbuf, sbuf.length, ia, 9999);

        u = new Thread(new UdpReceiver(this, s, devices));
        u.start();

        // broadcast the query three times every 2 seconds for 10 seconds
        remainingMillis = 10000;
        // The pre-decrement test runs the body with 8000, 6000, 4000, 2000 and 0 left, which gives
        // five rounds and fifteen packets.
        while ((remainingMillis -= 2000) >= 0) {
            sendPacket(s, p1);
            sendPacket(s, p1);
            sendPacket(s, p1);
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                AppUtil.logDebug("Sleep execption:" + e);
            }
        }
        // The receiver stops at its next loop check once scanning is false.
        u.interrupt();
        scanning = false;
    }

    @Override
    public final void setDeviceState(DeviceItem device, boolean state) {
        // The item's state changes at once, and the rest of the work runs on a separate
        // DeferredRunnable thread, so the caller does not wait for it.
        device.state = state;
        new Thread(new DeferredRunnable(this, device, state, 1)).start();
    }

    /**
     * Sends one encoded command over TCP and returns the decoded JSON reply. It retries on a new
     * connection once a second until a reply arrives that is not an error object, and blocks for
     * as long as that takes. A reply that then fails to parse yields an empty JSONObject.
     */
    public static JSONObject sendCommand(String host, String command) {
        JSONObject js;
        int len;
        int len1;
        int len2;
        int read1;
        byte[] buf;
        String ret = null;

        do {
            ret = null;
            Socket s = null;
            try {
                buf = new byte[4096];
                s = new Socket(host, 9999);
                OutputStream os = s.getOutputStream();
                InputStream is = s.getInputStream();

                byte[] p = encrypt(command.getBytes(), command.length());
                os.write(p, 0, p.length);

                // The first read must return exactly the four header bytes; a short read closes
                // the socket and falls through to the retry.
                int br = 4;
                int off = br;
                int rem = br;
                read1 = is.read(buf, 0, br);
                if (read1 != 4) {
                    is.close();
                    os.close();
                    s.close();
                    AppUtil.logDebug(host + "/" + command + ":no byte count - " + read1);
                }
                else {
                    // The header is big-endian: the bytes 0, 0, 1, 2 give 258.
                    len = (buf[0] & 0xff) * 256 * 256 * 256;
                    len1 = (buf[1] & 0xff) * 256 * 256;
                    len2 = (buf[2] & 0xff) * 256;
                    len = len + len1 + len2 + (buf[3] & 0xff);
                    // The body must fit after the 4-byte header in the 4096-byte buffer, so a
                    // length above 4092 is rejected.
                    if (len < 0 || len > buf.length - off) {
                        is.close();
                        os.close();
                        s.close();
                        throw new IOException("invalid byte count - " + len);
                    }
                    rem = len;
                    int ix = off;
                    while (rem > 0) {
                        read1 = is.read(buf, ix, rem);
                        if (read1 < 0) {
                            is.close();
                            os.close();
                            s.close();
                            throw new IOException("unexpected end of stream");
                        }
                        ix += read1;
                        rem -= read1;
                    }
                    off = 4;
                    br = len;
                    // a zero length decodes the whole buffer from its start
                    if (len == 0) {
                        off = 0;
                        br = 4096;
                    }
                    byte[] dec = new byte[br];
                    byte pd = -85;
                    for (int i = 0; i < br; i++) {
                        // The key for each byte is the previous encoded byte, not the previous
                        // decoded one, which undoes the chain built by encrypt.
                        byte b = buf[i + off];
                        dec[i] = (byte) (pd ^ b);
                        pd = b;
                    }

                    Charset cs = Charset.forName("UTF-8");
                    ret = new String(dec, cs);
                    // A reply that begins with an error object is treated like a failed read and
                    // retried.
                    if (ret.startsWith("{\"error")) {
                        AppUtil.logDebug(host + command + len + ":" + ret);
                        ret = null;
                    }
                    is.close();
                    os.close();
                    s.close();
                }
            } catch (IOException e) {
                AppUtil.logDebug(host + command + ":exception - " + e);
                ret = null;
                try {
                    if (s != null)
                        s.close();
                } catch (IOException e2) {
                    // the socket is dropped either way
                }
            }
            if (ret == null) {
                AppUtil.logDebug("retry:" + command);
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    AppUtil.logDebug("Sleep execption:" + e);
                }
            }
        } while (ret == null);
        AppUtil.log(host + command + ":" + ret, 128);
        try {
            js = new JSONObject(ret);
        } catch (Exception e) {
            AppUtil.logDebug("JSON parse error(" + ret + ") - " + e);
            js = new JSONObject();
        }
        return js;
    }

    /**
     * Send errors are logged and ignored, so one failed packet does not stop a broadcast round.
     */
    public static void sendPacket(DatagramSocket s, DatagramPacket p) {
        try {
            s.send(p);
        } catch (IOException e) {
            AppUtil.log("UPD input error:" + e, 128);
        }
    }

    /**
     * Queries the device at ip and adds DeviceItems for it, each with an inflated outlet layout
     * view. A reply without a children array becomes one item built with false and a null id, in
     * the places where child items get their own state and id. A reply with children becomes one
     * item per child, carrying that child's alias. Nothing is added if the reply lacks the system
     * info objects.
     */
    public final void addDevices(DeviceList devices, String ip) {
        JSONObject r1;
        JSONObject r2;

        JSONObject r = sendCommand(ip,"{\"system\":{\"get_sysinfo\":{}}}");
        try {
            r2 = r.getJSONObject("system").getJSONObject("get_sysinfo");
        } catch (Exception e) {
            r2 = null;
            AppUtil.logDebug(":missing json key - " + e);
        }
        if (r2 != null) {
            String alias = r2.optString("alias");
            JSONArray ch_list = r2.optJSONArray("children");
            if (ch_list == null) {
                DeviceItem di = new DeviceItem(alias, false, "",
                                               null, ip, View.inflate(activity, R.layout.outlet, null));
                devices.add(di);
            }
            else {
                for (int i = 0, len = ch_list.length(); i < len; i++) {
                    r1 = (JSONObject) AppUtil.arrayGet(ch_list, i);
                    alias = r1.optString("alias");
                    DeviceItem di = new DeviceItem(alias,
                            r1.optInt( "state") == 1, "",
                                                   r1.optString("id"), ip, View.inflate(
                                                           activity, R.layout.outlet, null));
                    devices.add(di);
                }
            }
        }
    }
}
