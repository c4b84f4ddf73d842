/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

import java.util.Map;

/** Calls custom functions of other parties through the host, and answers calls made to us. */
public class CustomfunctionApi {
    private final Host host;
    private final InitApi initApi;

    CustomfunctionApi(Host host, InitApi initApi) {
        this.host = host;
        this.initApi = initApi;
    }

    /**
     * Calls function at target ("server" is the host itself); the answer reaches listener, which
     * may be null.
     */
    public int callCustomfunction(IPluginCallbackCustomFunctionListener listener, String target, String function,
            Map<String, ?> param, String bytes) {
        if (!initApi.isInitialized()) {
            return DpReturnCode.NOT_INITIALIZED;
        }
        return host.call(listener, target, function, param, bytes);
    }

    /** Answers the call with the given id. */
    public int callCustomfunctionCallback(String callId, Map<String, ?> param) {
        if (!initApi.isInitialized()) {
            return DpReturnCode.NOT_INITIALIZED;
        }
        return host.callback(callId, param);
    }
}
