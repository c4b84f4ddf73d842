package com.cg.cgsw.addon.db.databaseShutdown;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.listener.DBCommandHandler.DBCommandProducerMBean;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.IOException;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Hauptklasse, um das Herunterfahren einer Derby Datenbank einzuleiten.
 */
public class DBShutdown {

	/** property for the connector */
	private static final String CONNECTOR_ADDRESS_PROPERTY = "com.sun.management.jmxremote.localConnectorAddress";

	/**
	 * The name by which the GUI process can be found that runs the
	 * DMP Derby-Service
	 */
	private static final String DMP_DERBY_SERVICE_PROCESS_NAME = "com.cg.cgsw.addon.db.gui.DerbyListenerLauncher";
	
	/** Object name that handles the DMP Derby-Service */
	private static final String DMP_DERBY_SERVICE_OBJECT_NAME = "com.cg.cgsw.addon.db.gui:type=DMPDerbyService";
	
	/** Command to shutdown the DerbyDB entirely */
	private static final String COMMAND_STOP = "STOP";
	
	/** port of the db admin service */
	private String adminPort;
	
	/**
	 * Nothing is sent if readAdminPort failed, because adminPort then stays null.
	 */
	public static void main(String [] args) {
		DBShutdown dbShutdown = new DBShutdown();
		dbShutdown.readAdminPort();
		dbShutdown.tryDBShutdownViaPort();
	}		
	
	/**
	 * Constructor of the DBShutdown class
	 */
	DBShutdown() {
	}
	
	/**
	 * Read the admin port from the property file
	 */
	public void readAdminPort() {
		try {
			Property property = new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH);
			// On IOException, adminPort keeps its previous value, which is null on a fresh
			// instance.
			adminPort = String.valueOf(property.getAdminPort());
		} catch (IOException e) {
			Logger.getInstance().error(DerbyListenerLauncher.class.getName(),
					"Error reading admin port: " + e.getMessage() + "\n\n");
		}
	}		

	/**
	 * Try to get the access on the DerbyDB and close it via shutdown command
	 */
	private void tryDBShutdownViaPort() {
		try {
			// The JMX connection goes to the admin port read from the property file.
			if (adminPort != null) {
				//the server connection url
				JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://:" + adminPort + "/jmxrmi");
				//connector for the server, closed when the command is sent or has failed
				try (JMXConnector jmxc = JMXConnectorFactory.connect(url)) {
					//get the MBean connection
					MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
					//get the derby service object name
					ObjectName name = new ObjectName(DMP_DERBY_SERVICE_OBJECT_NAME);
					//get the MBean handle for the Derby Service with the name to communicate with it 
					DBCommandProducerMBean mbeanProxy = JMX.newMBeanProxy(mbsc, name, DBCommandProducerMBean.class, true);
					//stop the DB
					mbeanProxy.add(COMMAND_STOP);
				}

			}
		} catch (Exception e) {
			// Failures, such as no listener answering on that port, are logged at debug level
			// only, so main ends without any visible error.
			Logger.getInstance().debug(this, e.getMessage());
		}
	}
}
