/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** A host action: an object of the host changed its state. */
public class ObjectstateObject {
    private final int objectId;
    private final String objectName;
    private final String objectState;
    private final int actionId;

    public ObjectstateObject(int objectId, String objectName, String objectState, int actionId) {
        this.objectId = objectId;
        this.objectName = objectName;
        this.objectState = objectState;
        this.actionId = actionId;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectState() {
        return objectState;
    }

    public int getActionId() {
        return actionId;
    }
}
