/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** A plug-in's connection to the host. */
public interface IConnector {
    void addHostActionListener(IHostActionListener listener, String objectName);

    CustomfunctionApi getCustomfunctionApi();

    InitApi getInitApi();
}
