/*
 * Stand-in for the host system behind the connector library (not served by any registry); see
 * README. It is the host's side: it offers services, sends host actions, and routes custom function
 * calls and their answers between the parties registered with it. "server" is the host itself and
 * answers getHostList with the services it offers now.
 */
package com.compugroup.docportal.jdpconnect;

import com.cgm.cgmassist.common.MultiHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {
    private static final Host INSTANCE = new Host();

    private boolean running;
    private final Set<String> services = new LinkedHashSet<>();
    private final Map<String, List<IHostActionListener>> hostActionListeners = new HashMap<>();
    private final Map<String, IPluginCallbackCustomFunctionListener> targets = new HashMap<>();
    private final Map<String, IPluginCallbackCustomFunctionListener> openCalls = new HashMap<>();
    private int lastCallId;

    private Host() {
    }

    public static Host getInstance() {
        return INSTANCE;
    }

    /** Starts the host offering the given services, for example "CONNECT". */
    public synchronized void start(String... offeredServices) {
        running = true;
        services.clear();
        services.addAll(List.of(offeredServices));
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void stopService(String service) {
        services.remove(service);
    }

    /** The party that receives the custom functions addressed to target, e.g. "host:42". */
    public synchronized void addTarget(String target, IPluginCallbackCustomFunctionListener receiver) {
        targets.put(target, receiver);
    }

    synchronized void addHostActionListener(String objectName, IHostActionListener listener) {
        hostActionListeners.computeIfAbsent(objectName, name -> new ArrayList<>()).add(listener);
    }

    /** Sends the action to every listener registered for its object name. */
    public void sendHostAction(ObjectstateObject action) {
        List<IHostActionListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(hostActionListeners.getOrDefault(action.getObjectName(), List.of()));
        }
        for (IHostActionListener listener : listeners) {
            listener.hostActionReceived(action);
        }
    }

    /**
     * Delivers the call to its target, which answers through callback(callid). The host itself,
     * "server", answers getHostList at once with the services it offers.
     */
    public int call(IPluginCallbackCustomFunctionListener caller, String target, String function, Map<String, ?> param,
            String bytes) {
        MultiHashMap<String, Object> delivered = new MultiHashMap<>();
        IPluginCallbackCustomFunctionListener receiver;
        String callId;
        synchronized (this) {
            callId = String.valueOf(++lastCallId);
            if ("server".equals(target) && "getHostList".equals(function)) {
                for (String service : services) {
                    delivered.put("host" + delivered.size(), service);
                }
                receiver = caller;
            } else {
                receiver = targets.get(target);
                if (receiver == null) {
                    return DpReturnCode.UNKNOWN_TARGET;
                }
                if (caller != null) {
                    openCalls.put(callId, caller);
                }
                if (param != null) {
                    delivered.putAll(param);
                }
                delivered.put("function", function);
                delivered.put("callid", callId);
                if (bytes != null) {
                    delivered.put("bytes", bytes);
                }
            }
        }
        if (receiver != null) {
            receiver.pluginCallbackCustomFunctionReceived(delivered, DpReturnCode.OK, callId);
        }
        return DpReturnCode.OK;
    }

    /** Hands the answer to the party that made the call. */
    int callback(String callId, Map<String, ?> param) {
        IPluginCallbackCustomFunctionListener caller;
        synchronized (this) {
            caller = openCalls.remove(callId);
        }
        if (caller == null) {
            return DpReturnCode.UNKNOWN_CALL;
        }
        MultiHashMap<String, Object> answer = new MultiHashMap<>();
        answer.putAll(param);
        answer.put("callid", callId);
        caller.pluginCallbackCustomFunctionReceived(answer, DpReturnCode.OK, callId);
        return DpReturnCode.OK;
    }
}
