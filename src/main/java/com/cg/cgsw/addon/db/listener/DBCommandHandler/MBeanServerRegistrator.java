/*
 * Exposes a command producer as a JMX MBean that is reachable through an RMI registry and
 * connector. Both are bound to the loopback address on an admin port taken from the property file.
 * The producer gets the same queue that a DBCommandConsumer drains on a single worker thread, so
 * the consumer reacts to commands queued there. registerMBeanServer must run before
 * unregisterMBeanServer, which only removes the MBean by its object name. getAdminPort may rewrite
 * the property file when it picks a different port.
 */
package com.cg.cgsw.addon.db.listener.DBCommandHandler;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.gui.TrayIconController;
import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.addon.db.property.PropertyParser;
import com.cg.cgsw.addon.db.property.PropertyWriter;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.port.PortChecker;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

public class MBeanServerRegistrator {

    /**
     * Shared by register and unregister. It is public and not final, so both methods use whatever
     * value it holds when they are called.
     */
    public static String derbyServiceObjectName = "com.cg.cgsw.addon.db.gui:type=DMPDerbyService";

    public static void registerMBeanServer(TrayIconController controller){
        try {
            Integer adminPort = getAdminPort();

            ObjectName name = new ObjectName(derbyServiceObjectName);

            // The registry and the connector's RMI server sockets both use this factory, so they
            // only accept loopback connections. A backlog of 0 lets ServerSocket use its default
            // queue length.
            RMIServerSocketFactory loopbackSocketFactory =
                    port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            // If the port cannot be bound, this throws, the catch below logs it, and nothing after
            // this line runs.
            LocateRegistry.createRegistry(adminPort, null, loopbackSocketFactory);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            JMXServiceURL url = new JMXServiceURL(
                    "service:jmx:rmi://localhost/jndi/rmi://localhost:" + adminPort.toString() + "/jmxrmi");
            Map<String, Object> env = new HashMap<>();
            env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopbackSocketFactory);
            JMXConnectorServer svr = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);

            ExecutorService executorService = Executors.newSingleThreadExecutor();
            BlockingQueue<String> blockingQueue = new LinkedBlockingQueue<>();
            // The consumer is already waiting on the shared queue before any client can reach the
            // MBean.
            executorService.submit(new DBCommandConsumer(blockingQueue, controller));
            DBCommandProducer producer = new DBCommandProducer(blockingQueue);

            mbs.registerMBean(producer, name);

            // shutdown does not interrupt the running consumer. It only refuses new tasks, so the
            // worker thread ends once the consumer returns.
            executorService.shutdown();
            // Started last, so clients can only connect once the MBean is registered.
            svr.start();

        } catch (Exception e) {
            // Every failure, including a busy port, is only logged by message, and the caller gets
            // no signal.
            Logger.getInstance().error(DerbyListenerLauncher.class.getName(), e.getMessage());
        }
    }

    public static void unregisterMBeanServer(){
        try {
            ObjectName name = new ObjectName(derbyServiceObjectName);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // Throws InstanceNotFoundException, which is then logged, when registerMBeanServer
            // never registered the name.
            mbs.unregisterMBean(name);
        } catch (MalformedObjectNameException | InstanceNotFoundException | MBeanRegistrationException e) {
            Logger.getInstance().error(DerbyListenerLauncher.class.getName(), e.getMessage());
        }
    }

    /**
     * If the admin port equals the database port, it is moved up by one (1527 becomes 1528). A
     * busy port is replaced via PortChecker, with dbPort passed along. The property file is
     * rewritten when the port was bumped or replaced, so that DBShutdown finds it.
     */
    protected static Integer getAdminPort() throws IOException {
        boolean portChanged = false;
        Property property = new PropertyParser().getDatabaseProperty(DerbyListenerLauncher.PROPERTY_PATH);
        Integer adminPort = property.getAdminPort();
        int dbPort = property.getPort();
        if (adminPort == dbPort){
            adminPort++;
            portChanged = true;
        }
        // Checked after the bump, so a bumped port that turns out to be busy is replaced as well.
        if(!PortChecker.isPortAvailable(adminPort)){
            adminPort = PortChecker.getAvailablePort(adminPort, dbPort);
            portChanged = true;
        }
        if(portChanged){
            property.setAdminPort(adminPort);
            PropertyWriter.writePropertyXML(property);
        }
        return adminPort;
    }

}
