/*
 * Holds one lazily created connection to the CGM ASSIST host as an IConnector and passes host
 * events on to status bar listeners. initializeAssist reads the start parameters, which are absent
 * in standalone or DataVital mode, and lets AssistInitializer connect. Its completion callback
 * stores the connector and return code, registers a host action listener and then notifies the
 * caller. When the host reports a close, the connector asks the server for its host list. If no
 * entry reads CONNECT, every listener shows ERROR with a tooltip. Methods that use cgmAssist
 * depend on that callback having run.
 */
package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.IHostActionListener;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;
import com.compugroup.docportal.jdpconnect.ObjectstateObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CgmAssistConnector {

	/**
	 * Null until the initializer's callback runs, which is exactly what isInitialized reports.
	 */
	private IConnector cgmAssist;
	private static CgmAssistConnector instance;
	private ArrayList<IStatusbarCommunication> listeners = new ArrayList<>();
	/**
	 * Set to -4 when there are no start parameters. If the callback runs, it replaces this with
	 * the initializer's code.
	 */
	private int initReturnCode;
	

	private CgmAssistConnector() {
	}

	/**
	 * Creates the instance on the first call. shutdown acts only if this has happened.
	 */
	public static CgmAssistConnector getInstance() {
		if (instance == null) {
			instance = new CgmAssistConnector();
		}
		
		return instance;
	}
	
	public boolean isInitialized() {
		return cgmAssist != null;
	}

	public void initializeAssist(IAssistInitialized initDoneListener) throws ConnectorException {
		AssistInitParameter assistInitParameter = readAssistParameter();
		initializeAssist(assistInitParameter, initDoneListener);
	}
	
	public void initializeAssist(AssistInitParameter assistInitParameter, IAssistInitialized initDoneListener) throws ConnectorException {
		if(assistInitParameter == null) {
			// Records -4 but still passes the null parameter on to AssistInitializer.
			initReturnCode = -4;
		}
		AssistInitializer assistInitializer = new AssistInitializer(assistInitParameter);
		assistInitializer.initAssit(() -> {
			// Order matters here. cgmAssist must be set before registerHostActionlistener, which
			// uses it, and both must happen before the caller's initDone.
			cgmAssist = assistInitializer.getCgmAssist();
			initReturnCode = assistInitializer.getInitReturnCode();
			registerHostActionlistener();
			initDoneListener.initDone();
		});
	}

	
	public AssistInitParameter readAssistParameter() {
		// Returns null without reading the registry in these modes, and initializeAssist records
		// that as -4.
		boolean isStandalone = DataVitalHandlerForAssist.isStandaloneOrDataVital();
		if(isStandalone) {
			return null;
		}
		return AssistInitParameter.readPathFromRegistry();
	}



	public void registerHostActionlistener() {
		// Registered under the object name host. Each action is logged and then handed to
		// handleCloseAction.
		cgmAssist.addHostActionListener(new IHostActionListener() {
						
			@Override
			public void hostActionReceived(ObjectstateObject o) {
				Logger.getInstance().debug(this, "hostActionReceived for Object: " + "Id:" + o.getObjectId() + " / Name: "
						+ o.getObjectName() + " / State: " + o.getObjectState() + " / ActionId: " + o.getActionId());

				handleCloseAction(o);
			}
		}, "host");
	}

	private void handleCloseAction(ObjectstateObject objectstate) {
		String objectName = objectstate.getObjectName(); 
		String objectState = objectstate.getObjectState();
		
		// The match is case-sensitive, so only the exact pair host and close starts the check.
		if(objectName.equals("host") && objectState.equals("close")){
			Logger.getInstance().debug(this, "handleCloseAction() " + objectName + " " + objectState);
			Map<String, Object> param = new HashMap<String, Object>(); 
			// Calls the server's getHostList custom function with empty parameters. The answer is
			// delivered to the listener from getCloseActionListener.
			cgmAssist.getCustomfunctionApi().callCustomfunction(getCloseActionListener(), "server", "getHostList", param, "");	
	
		}
	}

	public IPluginCallbackCustomFunctionListener getCloseActionListener() {
		return new IPluginCallbackCustomFunctionListener() {

			@Override
			public void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> param, int err, String callid) {
				Logger.getInstance().debug(this, "pluginCallbackCustomFunctionReceived");
				boolean connectAvailable = false;
				// Compares each value by its string form. A single value equal to CONNECT is
				// enough to leave the status unchanged.
				for(Object o : param.values()) {
					String value = o.toString();
					if (value.equals("CONNECT")) {
						connectAvailable = true;
					}	
				}

				// With no CONNECT value, each registered listener gets ERROR and the same tooltip
				// for the CgmAssistConnector, CgmConnectConnector and KvConnectConnector entries.
				if (!connectAvailable) {
					for (IStatusbarCommunication listener : listeners) {
						listener.setStatus(CgmAssistConnector.class, IStatusbarCommunication.Status.ERROR);
						listener.setStatus(CgmConnectConnector.class, IStatusbarCommunication.Status.ERROR);
						listener.setStatus(KvConnectConnector.class, IStatusbarCommunication.Status.ERROR);
						listener.cgmConnectSuccessfullyInitializied();

						String message = "Die notwendigen Dienste des AIS sind nicht erreichbar.<br>Bitte starten Sie den CGM DMP-ASSIST \u00fcber das AIS erneut.";	
		
						listener.setTooltip(CgmAssistConnector.class, message);
						listener.setTooltip(CgmConnectConnector.class, message);
						listener.setTooltip(KvConnectConnector.class, message);
					}
				}
									
			}

		};
	}
	

	public static void printResultsWithHeader(MultiHashMap<String, Object> param) {
		System.out.println("-------- Results ---------");
		System.out.println(printResults(param));
		System.out.println("--------------------------");
	}

	/**
	 * Skips the keys case_insensitive_order, bytes and callid and writes the rest as "key: value"
	 * lines; for example, a map with status=ok gives "status: ok\n". A nested map appears on its
	 * key's line through its own toString.
	 */
	public static String printResults(MultiHashMap<String, Object> param) {
		StringBuffer result = new StringBuffer();
		
		for (String key : param.keySet()) {
			if (!key.equals("case_insensitive_order") && !key.equals("bytes") && !key.equals("callid")) {
				Object value = param.get(key);
				if (value instanceof MultiHashMap<?, ?>) {
					@SuppressWarnings("unchecked")
					MultiHashMap<String, Object> valueHashMap = (MultiHashMap<String, Object>) value;
					printResults(valueHashMap);
				}
				result.append(key + ": " + value + "\n");
			}
		}
	
		return result.toString();
	}


	public void addListener(IStatusbarCommunication listener) {
		listeners.add(listener);
	}
	
	/**
	 * First sends the closed message to the host whose id comes from
	 * DtoStartParameter.getHostIdAis, then shuts the host connection down. Any exception,
	 * including a null connector when initialization never completed, is only logged.
	 */
	public static void shutdown() {
		if (instance != null) {
			try {
				sendDmpAssistClosedMessage(DtoStartParameter.getHostIdAis());
				
				Logger.getInstance().debug(null, "CgmAssistConnector: shutting down CGM Assist");
				int result = getInstance().getCgmAssist().getInitApi().hostShutdown();
				Logger.getInstance().debug(null, "CgmAssistConnector: CGM Assist shutdown result: " + result);
			
			} catch (Exception e) {
			    Logger.getInstance().debug(null, "CgmAssistConnector: Error shutting down CGM Assist: " 
			    		+ e.getMessage());
			}
		}
	}
	
	private static void sendDmpAssistClosedMessage(String hostId) {
		CgmAssistConnector cgmAssistConnector = CgmAssistConnector.getInstance();
		IConnector cgmAssist = cgmAssistConnector.getCgmAssist();
		
		// Passes no callback listener and no parameters, so no reply is handled. The target is
		// "host:" followed by the id.
		cgmAssist.getCustomfunctionApi().callCustomfunction(null, "host:" + hostId, 
				"dmpAssistClosed", null, null);
	}


	public void sendResultToCustomFunctionCallback(String customFunctionName, String callId, Map<String, Integer> param) {
		Logger.getInstance().debug(this, "Customfunction " + customFunctionName + " sending back " + param.toString() + " for callid " + callId);
		// Replies to an earlier custom function call, which the host identifies by callId.
		cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, param);
	}


	public IConnector getCgmAssist() {
		return cgmAssist;
	}


	public int getInitReturnCode() {
		return initReturnCode;
	}

}
