package com.cg.cgsw.communication.cgmAssist;

/** Status key of the KV connect service in IStatusbarCommunication. */
public final class KvConnectConnector {
}
