/*
 * Starts the local servers the demo runs against and seeds them: a meter reading and an alert, X10
 * and Wemo devices, two EcobeeStub entries with issued tokens, a three-name KasaPlug, an image
 * server and a weather reply. The objects are created only for their side effects; none is kept.
 */
package com.fendavio.athome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.ConfigServer;
import stubs.EcobeeStub;
import stubs.EgaugeServer;
import stubs.ImageServer;
import stubs.KasaPlug;
import stubs.WeatherStub;
import stubs.X10Server;

/** The stand-ins the start command runs, with the demo state a try begins from. */
final class Demo {
	static void start() throws Exception {
		new ConfigServer(8081, "admin", "secret");
		EgaugeServer egauge = new EgaugeServer(8083, "owner", "default");
		egauge.watts = 2350;
		// Alert keys are Unix seconds; this one is ten minutes old.
		egauge.alerts.put(System.currentTimeMillis() / 1000 - 600, "Usage over 2 kW");
		// Single quotes are swapped for double quotes so the table is valid JSON.
		new X10Server(8082, "x10", "demo", ("{'house':[{'type':'x10','devices':[{'name':'Lamp','code':'A1','state':1},"
				+ "{'name':'Fan','code':'A2','state':0}]},{'type':'wemo','devices':[{'name':'Porch',"
				+ "'url':'http://127.0.0.1:8082/wemo/Porch','state':0}]}]}").replace('\'', '"'));
		// ecobee key "KEY", tokens access1 / refresh1
		EcobeeStub ecobee = new EcobeeStub("KEY");
		ecobee.add("311", "Upstairs", 705, "auto");
		ecobee.add("312", "Den", 684, "heat");
		ecobee.issue();
		new KasaPlug("Strip").reset("Strip", "Heater", "Kettle");
		// The image folder can be overridden with the images system property.
		new ImageServer(8084, new File(System.getProperty("images", "src/test/resources/start/images")), "viewer", "frame");
		WeatherStub.start(new String(Files.readAllBytes(Paths.get("src/test/resources/weather/cloud.json"))));
	}
}
