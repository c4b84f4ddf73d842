/*
 * Stand-in for the host system's connector library (not served by any registry); see README.
 */
package com.compugroup.docportal.jdpconnect;

/** Receives the host's actions on the object it was registered for. */
public interface IHostActionListener {
    void hostActionReceived(ObjectstateObject objectstate);
}
