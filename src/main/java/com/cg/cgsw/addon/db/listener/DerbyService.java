/*
 * Standalone entry point that starts a Derby network server on each local address and then keeps
 * the quarterly statistic views up to date. main runs RunDerbyListener.run on its own thread; any
 * startup error ends the process. It then loops once a second, rebuilding the views through
 * ViewCreator on the first pass and then once a day. stop shuts the servers down and clears the
 * shared running flag, which ends the loop.
 */
package com.cg.cgsw.addon.db.listener;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.derby.drda.NetworkServerControl;

public final class DerbyService {
	/**
	 * Volatile because stop clears it from another thread while main's loop reads it.
	 */
	private static volatile boolean running = true;
	private static final int SLEEP_TIME = 1000;
	private static Calendar lastViewCreateDate = null;
	private static boolean isViewCreated = false;
	private static Property property = null;

	private DerbyService() {
	}

	public static class RunDerbyListener {
		/**
		 * Filled by run. stopService iterates over it, so run must have been called first.
		 */
		private static ArrayList<NetworkServerControl> serverControlList = null;

		public final void run() {
			try {
				System.out.println("################################");
				System.out.println("##    Running DerbyService    ##");
				System.out.println("################################");
				System.out.println();

				PropertyParser propertyParser = new PropertyParser();
				property = propertyParser.getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH);
				int portnumber = NetworkServerControl.DEFAULT_PORTNUMBER;
				// A port of 0 means none is configured, so the Derby default is kept.
				if (property.getPort() != 0) {
					portnumber = property.getPort();
				}

				serverControlList = new ArrayList<>();
				List<InetAddress> addresses = new ArrayList<>();
				InetAddress address = null;
				try {
					address = InetAddress.getLocalHost();
				} catch (UnknownHostException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				}
				if (address != null) {
					for (InetAddress inetAddress : InetAddress.getAllByName(address.getHostName())) {
						addresses.add(inetAddress);
					}
				} else {
					// Fallback: bind only the wildcard address. The interface scan below only runs
					// if that lookup also yields null.
					System.out.println("Could not resolve: InetAddress.getLocalHost()");
					address = InetAddress.getByName("0.0.0.0");
					addresses.add(address);
					if (address == null) {
						System.out.println("Could not resolve: InetAddress.getByName(\"0.0.0.0\")");
						Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
						for (NetworkInterface iface : Collections.list(ifaces)) {
							Enumeration<InetAddress> raddrs = iface.getInetAddresses();
							for (InetAddress raddr : Collections.list(raddrs)) {
								addresses.add(raddr);
							}
						}
					}
				}

				for (InetAddress a : addresses) {
					System.out.println("Host: " + a.getHostName());
					System.out.println("Adress: " + a.getHostAddress());
					// Every resolved address is bound here, including an IPv6 loopback. A server
					// is recorded only after it has answered a ping.
					NetworkServerControl serverControl = new NetworkServerControl(a, portnumber);
					serverControl.start(null);
					DerbyListener.waitUntilServerAnswers(serverControl);
					System.out.println(serverControl.getSysinfo());
					serverControlList.add(serverControl);
					System.out.println();
				}

				Thread.sleep(SLEEP_TIME);
				DerbyService.running = true;

			} catch (UnknownHostException e) {
				// Every startup failure shows an error dialog and ends the process with status -1
				// through SystemExitHandler.
				Logger.getInstance().error(this, e.getMessage(), e);
				showExceptionAndEndApplication(e);
			} catch (InterruptedException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
				showExceptionAndEndApplication(e);
			} catch (SocketException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
				showExceptionAndEndApplication(e);
			} catch (Exception e) {
				Logger.getInstance().error(this, e.getMessage(), e);
				showExceptionAndEndApplication(e);
			}
		}

		private void showExceptionAndEndApplication(Exception e) {
			JOptionPane.showMessageDialog(new JFrame(), e.toString() + " " + e.getCause(),
					"Fehler beim Starten der Datenbank!", JOptionPane.ERROR_MESSAGE);
			SystemExitHandler.exit(-1);
		}

		public static void stopService() {
			try {
				for (NetworkServerControl serverControl : serverControlList) {
					serverControl.shutdown();
				}

			} catch (Exception e) {
				JOptionPane.showMessageDialog(new JFrame(), e.getMessage(), "Fehler beim beenden der Datenbank!",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public static void main(String[] args) {
		RunDerbyListener thread = new RunDerbyListener();
		thread.run();
		ViewCreator viewCreator = new ViewCreator(property);

		while (running == true) {
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				JOptionPane.showMessageDialog(new JFrame(), e.getMessage(), "Fehler beim laufen der Datenbank!",
						JOptionPane.ERROR_MESSAGE);
			}
			// Views are built on the first pass and then again once more than 86,400,000 ms (24 h)
			// have passed. lastViewCreateDate is only read after isViewCreated is true, so its
			// initial null is never used. The timestamp is set even when creation fails, so a
			// failure is retried only after a day.
			if (!isViewCreated || lastViewCreateDate.getTimeInMillis() + (1000 * 60 * 60 * 24) < Calendar
					.getInstance().getTimeInMillis()) {
				try {
					viewCreator.createOrUpdateViews();
				} catch (SQLException e) {
					Logger.getInstance().error(DerbyService.class, "Could not connect to database, so just start the listener",e);
				} catch (IOException e) {
					Logger.getInstance().error(DerbyService.class, e.getMessage(), e);
				}
				lastViewCreateDate = Calendar.getInstance();
				isViewCreated = true;
			}
		}

	}

	/**
	 * main's loop exits after at most one more sleep and view check.
	 */
	public static void stop() {
		RunDerbyListener.stopService();
		running = false;
	}
}
