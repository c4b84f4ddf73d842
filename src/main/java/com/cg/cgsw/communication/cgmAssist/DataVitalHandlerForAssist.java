package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;

public final class DataVitalHandlerForAssist {

    private DataVitalHandlerForAssist() {
    }

    /** True when the program was started without an AIS host id. */
    public static boolean isStandaloneOrDataVital() {
        return DtoStartParameter.getHostIdAis() == null;
    }
}
