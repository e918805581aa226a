package app.athome;

/**
 * The outlet-driver base: X10Client (X10 units and Wemo switches) and KasaDeviceManager (TP-Link).
 */
public abstract class DeviceManager {
	/** owner is the driver's holder; the drivers keep their own reference. */
	public DeviceManager(Object owner) {
	}

	/** Reads the states of this driver's devices in devices. */
	public abstract boolean updateStates(DeviceList devices);

	/** Adds the devices this driver finds; X10 devices come from the server's list instead. */
	public void scanDevices(DeviceList devices) {
	}

	/** Sets device.state at once; the network work runs on its own thread. */
	public abstract void setDeviceState(DeviceItem device, boolean state);
}
