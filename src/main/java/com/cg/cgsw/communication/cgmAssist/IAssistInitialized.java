package com.cg.cgsw.communication.cgmAssist;

/**
 * Told when the Assist connector has been initialised.
 */
public interface IAssistInitialized {
    void initDone();
}
