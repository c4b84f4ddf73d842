/*
 * Declares the JMX management interface that exposes an add operation for command strings and a
 * contents query.
 */
package com.cg.cgsw.addon.db.listener.DBCommandHandler;

public interface DBCommandProducerMBean {
    void add(String command);
    String contents();
}
