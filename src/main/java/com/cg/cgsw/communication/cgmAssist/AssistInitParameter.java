package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.addon.db.duplicateCode.RegistryReader;

/**
 * The parameter the Assist connector is initialised with: the connector's folder, as the registry
 * names it.
 */
public class AssistInitParameter {

    static final String REGISTRY_PATH = "SOFTWARE\\CGAPSW\\DMP-Assist30\\Paths";
    static final String VALUE_NAME = "AssistDir";

    private final String path;

    AssistInitParameter(String path) {
        this.path = path;
    }

    public static AssistInitParameter readPathFromRegistry() {
        return new AssistInitParameter(new RegistryReader().getKeyValue(REGISTRY_PATH, VALUE_NAME));
    }

    public String getPath() {
        return path;
    }
}
