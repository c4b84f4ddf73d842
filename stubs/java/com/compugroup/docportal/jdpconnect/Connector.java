/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** The connection of one plug-in to the running host. */
public class Connector implements IConnector {
    private final Host host = Host.getInstance();
    private final InitApi initApi = new InitApi(host);
    private final CustomfunctionApi customfunctionApi = new CustomfunctionApi(host, initApi);

    @Override
    public void addHostActionListener(IHostActionListener listener, String objectName) {
        host.addHostActionListener(objectName, listener);
    }

    @Override
    public CustomfunctionApi getCustomfunctionApi() {
        return customfunctionApi;
    }

    @Override
    public InitApi getInitApi() {
        return initApi;
    }
}
