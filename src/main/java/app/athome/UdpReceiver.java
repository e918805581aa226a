/*
 * Receives UDP replies to a discovery broadcast for a KasaDeviceManager and adds devices for
 * addresses not yet listed. It loops while the owner's scanning flag is set and checks each sender
 * address against the device list. For a new address it calls the owner's addDevices on this same
 * thread.
 */
package app.athome;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class UdpReceiver implements Runnable
{
    public final KasaDeviceManager owner;
    public final DatagramSocket socket;
    public final DeviceList devices;

    public UdpReceiver(KasaDeviceManager owner, DatagramSocket socket, DeviceList devices) {
        this.owner = owner;
        this.socket = socket;
        this.devices = devices;
    }

    @Override
    public final void run() {
        DatagramSocket s = socket;
        DeviceList d = devices;
        boolean found;

        while (owner.scanning) {
            byte[] inbuf = new byte[4096];
            try {
                DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
                s.receive(packet);
                // The substring drops the leading slash that InetAddress.toString puts before the
                // literal address when no host name is set.
                String ip = packet.getAddress().toString().substring(1);
                found = false;
                for (int i = 0; i < d.count; i++) {
                    String dev_ip = d.getItem(i).address;
                    if (dev_ip != null) {
                        if (dev_ip.equals(ip)) {
                            found = true;
                            break;
                        }
                    }
                }
                // Because addDevices runs before the next receive, repeated replies from an
                // address that is already added are skipped; if addDevices adds nothing, a later
                // reply tries that address again.
                if (!found)
                    owner.addDevices(d, ip);
            } catch (Exception e) {
                String m;
                if (e instanceof IOException)
                    m = "UPD input error:" + e;
                else if (e instanceof InterruptedException) {
                    m = "Timer interrupt";
                } else {
                    e.printStackTrace();
                    m = "Unknown exception:" + e;
                }
                // Each exception is logged, and the loop goes on while scanning is still true.
                AppUtil.log(m, 128);
            }
        }
   }
}
