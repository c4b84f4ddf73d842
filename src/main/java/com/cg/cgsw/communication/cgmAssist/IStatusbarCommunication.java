package com.cg.cgsw.communication.cgmAssist;

/**
 * The caller's status bar, which shows a status and a tooltip per connector class.
 */
public interface IStatusbarCommunication {

    enum Status {
        ERROR
    }

    void setStatus(Class<?> connector, Status status);

    void setTooltip(Class<?> connector, String tooltip);

    void cgmConnectSuccessfullyInitializied();
}
