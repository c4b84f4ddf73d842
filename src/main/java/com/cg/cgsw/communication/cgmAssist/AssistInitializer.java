package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.utilities.logger.Logger;
import com.compugroup.docportal.jdpconnect.Connector;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;

/**
 * Creates the Assist connector and initialises it with the parameter, which is null in standalone
 * mode.
 */
public class AssistInitializer {

    private final AssistInitParameter parameter;
    private IConnector cgmAssist;
    private int initReturnCode;

    public AssistInitializer(AssistInitParameter parameter) {
        this.parameter = parameter;
    }

    /** Initialises the connector, then calls the callback. */
    public void initAssit(IAssistInitialized callback) throws ConnectorException {
        cgmAssist = new Connector();
        initReturnCode = cgmAssist.getInitApi().init(parameter == null ? null : parameter.getPath());
        Logger.getInstance().debug(this, "Assist initialised: " + DPReturnCodeResolver.resolveDpReturnCode(initReturnCode));
        callback.initDone();
    }

    public IConnector getCgmAssist() {
        return cgmAssist;
    }

    public int getInitReturnCode() {
        return initReturnCode;
    }
}
