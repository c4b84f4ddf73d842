/*
 * Runs Derby network servers on the local host's addresses and tracks which databases are open on
 * them. start binds one NetworkServerControl per resolved address, waits until each answers a
 * ping, launches a background poller and looks up the Derby server MBean that
 * getActiveConnectionCount reads. The poller calls checkConnectedDatabases every 5 seconds and
 * reports newly seen database names to the callback. stop shuts the servers down, ends the poller,
 * shuts down the embedded database and tells the callback that the connections are gone, so
 * setCallBack must be called before stop.
 */
package com.cg.cgsw.addon.db.listener;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.gui.IDatabaseConnectionNotification;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.port.PortChecker;

import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.derby.drda.NetworkServerControl;

public class DerbyListener {
	/**
	 * Static, so it is shared by all instances. It is set to false when the port is taken and to
	 * true once the port check passes.
	 */
	public static boolean connected = true;
	private int port = NetworkServerControl.DEFAULT_PORTNUMBER;
	/**
	 * Only grows through the poller and is emptied by stop. It is synchronized because the poller
	 * thread adds names while other threads read it.
	 */
	private List<String> connectedDatabases = Collections.synchronizedList(new ArrayList<String>());
	private MBeanServer beanServer;
	/**
	 * Set by start and cleared by stop. getActiveConnectionCount throws while it is null.
	 */
	private ObjectName jmxServerObjectName = null;
	private Driver clientDriver;
	private DatabaseNotification databaseNotifcator = null;
	private IDatabaseConnectionNotification databaseConnectionCallback;
	/**
	 * Holds one control per bound address. isServerInitialized reports whether it has any entries.
	 */
	private List<NetworkServerControl> serverControlList = new ArrayList<NetworkServerControl>();
	private Property property;

	public DerbyListener(Property property) {
		this.property = property;
		// A port of 0 means no port is configured, so the Derby default is used. A null property
		// also falls back to the default.
		if (property != null && property.getPort() != 0) {
			this.port = property.getPort();
		} else {
			this.port = NetworkServerControl.DEFAULT_PORTNUMBER;
		}
		init();
	}

	private void init() {
		this.beanServer = ManagementFactory.getPlatformMBeanServer();
		try {
			try {
				// Loading the class registers the client driver with DriverManager. A failure here
				// is only logged; getDriver below then throws an SQLException if no driver accepts
				// the URL.
				Class.forName("org.apache.derby.jdbc.ClientDriver");
			} catch (Exception exn) {
				Logger.getInstance().error(this, "ignore", exn);
			}
			this.clientDriver = DriverManager.getDriver("jdbc:derby:");
		} catch (SQLException exn) {
			Logger.getInstance().error(this, "Could not load derby client driver", exn);
		}
	}

	public synchronized void start() throws Exception {
		System.out.println("Loading property from: " + DerbyListenerLauncher.PROPERTY_PATH);
		System.out.println("Database server starting up");
		startDerbyServer();
		this.databaseNotifcator = new DatabaseNotification();
		Thread t = new Thread(this.databaseNotifcator);
		t.start();
		System.out.println("Database server started");
		// Runs after the servers are up. It keeps the first MBean in the org.apache.derby domain
		// that has type NetworkServer and a system key, then prints its description. If no MBean
		// matches, jmxServerObjectName keeps its previous value.
		for (final ObjectInstance object : this.beanServer.queryMBeans(null, null)) {
			final ObjectName objectName = object.getObjectName();
			System.out.println("Checking " + object);

			if (!"org.apache.derby".equals(objectName.getDomain())
					|| !"NetworkServer".equals(objectName.getKeyProperty("type"))
					|| objectName.getKeyProperty("system") == null) {
				continue;
			}

			this.jmxServerObjectName = objectName;

			System.out.println("Found Server MBean: " + object);
			final MBeanInfo beanInfo = this.beanServer.getMBeanInfo(this.jmxServerObjectName);
			for (final MBeanAttributeInfo attribute : beanInfo.getAttributes()) {
				System.out.println(attribute.toString());
			}
			for (final MBeanOperationInfo operation : beanInfo.getOperations()) {
				System.out.println(operation.toString());
			}
			for (final MBeanNotificationInfo notification : beanInfo.getNotifications()) {
				System.out.println(notification.toString());
			}

			return;
		}
	}

	private void startDerbyServer() throws Exception {
		// The port is checked before anything is bound, so a busy port leaves serverControlList
		// empty.
		if (!PortChecker.isPortAvailable(this.port)) {
			connected = false;
			throw new BindException("The port " + this.port + " is already used by another programm.");
		}
		connected = true;
		List<InetAddress> addresses = getSystemInetAddresses();

		for (InetAddress a : addresses) {
			System.out.println("Host: " + a.getHostName());
			System.out.println("Adress: " + a.getHostAddress());
			// The IPv6 loopback address is skipped, so no server is bound to it.
			if (a.getHostAddress().equals("0:0:0:0:0:0:0:1")) {
				System.out.println("skipping Adress: " + a.getHostAddress());
				continue;
			}
			NetworkServerControl serverControl = new NetworkServerControl(a, this.port);
			serverControl.start(null);
			// The control is added before the wait, so stop can still shut this server down if
			// waitUntilServerAnswers throws.
			serverControlList.add(serverControl);
			waitUntilServerAnswers(serverControl);
			Properties serverProperties = serverControl.getCurrentProperties();
			System.out.println("Server properties:");
			for (Object key : serverProperties.keySet()) {
				System.out.println("    " + key + " = " + serverProperties.get(key));
			}
		}
		if (addresses.isEmpty()) {
			Logger.getInstance().error(this, "No Connection to Listener possible with: " + addresses.toString());
		} else {
			Logger.getInstance().info(this, "Connected Listener to: " + addresses.toString());
		}
	}

	/**
	 * start returns before the server accepts connections, so the server is pinged until it
	 * answers, at most 50 times 200 ms; the last failure is thrown.
	 */
	static void waitUntilServerAnswers(NetworkServerControl serverControl) throws Exception {
		// Attempt 50 throws without sleeping, so the worst case is 49 sleeps of 200 ms, about 9.8
		// s plus the time the pings take.
		for (int attempt = 1;; attempt++) {
			try {
				serverControl.ping();
				return;
			} catch (Exception e) {
				if (attempt >= 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private List<InetAddress> getSystemInetAddresses() throws UnknownHostException {
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		InetAddress address = null;
		try {
			address = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			Logger.getInstance().error(this, "Could not resolve InetAddress.getLocalHost()", e);
		}
		if (address != null) {
			for (InetAddress inetAddress : InetAddress.getAllByName(address.getHostName())) {
				addresses.add(inetAddress);
			}
		} else {
			Logger.getInstance().info(this, "Could not resolve: InetAddress.getLocalHost(), try getByName(0.0.0.0)");
			address = InetAddress.getByName("0.0.0.0");
			addresses.add(address);
		}
		return addresses;
	}

	public synchronized void stop() throws ConnectException {
		System.out.println("Database server shutting down");
		int counter = 1;
		// A failed shutdown is retried through a new control on the wildcard address and the same
		// port. Only if that also fails is a ConnectException thrown with the first error's
		// message; the list, the poller and the callback are then left as they were.
		for (NetworkServerControl server : serverControlList) {
			try {
				System.out.println("Shutting down database server " + counter);
				server.shutdown();
			} catch (Exception exn) {
				Logger.getInstance().error(this, "lost network connection", exn);
				try {
					Logger.getInstance().debug(this, "Connection to database server lost. Retrying local connection.");
					NetworkServerControl localServer = new NetworkServerControl(InetAddress.getByName("0.0.0.0"),
							port);
					localServer.shutdown();
					server = null;
				} catch (Exception exn2) {
					throw new ConnectException(exn.getMessage());
				}
			}
			counter++;
		}
		serverControlList.clear();
		if (this.databaseNotifcator != null) {
			this.databaseNotifcator.setRunning(false);
		}
		// The network servers are stopped first. After that, the database at the property's path
		// is shut down through the embedded URL.
		DBConnector db = new DBConnector(this.property);
		db.removeDatabaseConnection();
		this.connectedDatabases.clear();
		this.databaseConnectionCallback.notifiyForDatabaseConnectionRemoval();
		this.jmxServerObjectName = null;
		Logger.getInstance().info(this, "Database listener shutdown complete");
	}

	public int getActiveConnectionCount() throws JMException {
		if (this.jmxServerObjectName == null) {
			throw new InstanceNotFoundException("NETWORK_SERVER_NOT_FOUND");
		}
		Integer numActiveConnections = (Integer) this.beanServer.getAttribute(this.jmxServerObjectName,
				"ActiveConnectionCount");

		return numActiveConnections;
	}

	public void checkConnectedDatabases() {
		try {
			// In the driver's property info for the URL, the databaseName entry lists database
			// names as its choices. Each name not recorded yet is added once and passed to the
			// callback if one is set. Any exception is logged at debug level only, so a failed
			// poll simply waits for the next one.
			final DriverPropertyInfo[] propertyInfo = this.clientDriver.getPropertyInfo(getLocalServerUrl(),
					new Properties());
			for (DriverPropertyInfo info : propertyInfo) {
				if (info.name.equalsIgnoreCase("databaseName")) {
					if (info.choices != null) {
						for (String db : info.choices) {
							if (!this.connectedDatabases.contains(db)) {
								this.connectedDatabases.add(db);
								if(databaseConnectionCallback != null) {									
									this.databaseConnectionCallback.notifiyForNewDatabaseConnection(db);
								}
							}
						}
					}
					break;
				}
			}
		} catch (Exception exn) {
			Logger.getInstance().debug(this, "checkConnectedDatabases", exn);
		}
	}

	private String getLocalServerUrl() {
		return "jdbc:derby:";
	}

	public boolean isServerInitialized() {
		if(serverControlList.isEmpty()) {
			return false;
		}
		return true;
	}

	private class DatabaseNotification implements Runnable {
		/**
		 * Volatile so the poller thread sees the value that stop sets from another thread. The
		 * loop ends after its current sleep.
		 */
		volatile boolean running = true;

		@Override
		public void run() {
			while (this.running) {
				checkConnectedDatabases();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Logger.getInstance().error(this, "Error sleeping DatabaseNotification Thread", e);
				}
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	public int getPort() {
		return port;
	}

	public List<String> getConnectedDatabases() {
		// Returns the live synchronized list, not a copy. Iterating over it requires synchronizing
		// on the list.
		return connectedDatabases;
	}

	public void setCallBack(IDatabaseConnectionNotification callback) {
		databaseConnectionCallback = callback;		
	}

}
