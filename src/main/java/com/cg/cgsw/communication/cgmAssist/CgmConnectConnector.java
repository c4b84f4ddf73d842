package com.cg.cgsw.communication.cgmAssist;

/** Status key of the connect service in IStatusbarCommunication. */
public final class CgmConnectConnector {
}
