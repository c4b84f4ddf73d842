/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

import com.cgm.cgmassist.common.MultiHashMap;

/** Receives a custom function call or the answer to one, with the host's return code. */
public interface IPluginCallbackCustomFunctionListener {
    void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> param, int err, String callid);
}
