package com.cg.cgsw.dmp.objectcollection.dto;

/**
 * The program's start parameters. The AIS host id is null when the program was not started by an
 * AIS host.
 */
public final class DtoStartParameter {

    private static String hostIdAis;

    private DtoStartParameter() {
    }

    public static String getHostIdAis() {
        return hostIdAis;
    }

    public static void setHostIdAis(String hostIdAis) {
        DtoStartParameter.hostIdAis = hostIdAis;
    }
}
