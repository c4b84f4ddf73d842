/*
 * Exercises the connector singleton against the Host singleton of the connector library. Setup
 * writes the assist folder to the registry, starts the host with its CONNECT and ASSIST services,
 * records every call to target "host:42" in RECEIVED, sets the AIS host id to "42", initializes
 * the connector and adds a listener that logs into STATUS_BAR. All tests share these statics, so
 * @Order matters: test 2 leaves CONNECT stopped, and test 6 shuts the connector down and has to
 * come last.
 */
package com.cg.cgsw.communication.cgmAssist;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.addon.db.duplicateCode.RegistryReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.DpReturnCode;
import com.compugroup.docportal.jdpconnect.Host;
import com.compugroup.docportal.jdpconnect.ObjectstateObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The connector library against the host stand-in of stubs/, as a caller started by the AIS host 42 uses it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CgmAssistConnectorTest {

    static final Host HOST = Host.getInstance();
    static final CgmAssistConnector CONNECTOR = CgmAssistConnector.getInstance();
    /**
     * Filled by the status-bar listener; concurrent lists because host callbacks may arrive on
     * other threads.
     */
    static final List<String> STATUS_BAR = new CopyOnWriteArrayList<>();
    static final List<MultiHashMap<String, Object>> RECEIVED = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startHostAndInitialize() throws Exception {
        Path assistDir = Files.createDirectories(Path.of("target", "it-assist")).toAbsolutePath();
        // Initialization reads the assist folder from this registry value, which test 1 checks
        // indirectly.
        new RegistryReader().writeStringValue(0x80000002, AssistInitParameter.REGISTRY_PATH, AssistInitParameter.VALUE_NAME,
                assistDir.toString());
        HOST.start("CONNECT", "ASSIST");
        // Test 6 expects the connector's shutdown message to arrive at this target.
        HOST.addTarget("host:42", (param, err, callid) -> RECEIVED.add(param));
        DtoStartParameter.setHostIdAis("42");
        List<String> done = new CopyOnWriteArrayList<>();
        // The callback must have run by the time initializeAssist returns, since the list is
        // checked immediately after.
        CONNECTOR.initializeAssist(() -> done.add("done"));
        assertEquals(List.of("done"), done);
        CONNECTOR.addListener(new IStatusbarCommunication() {
            public void setStatus(Class<?> connector, Status status) {
                STATUS_BAR.add(connector.getSimpleName() + " " + status);
            }

            public void setTooltip(Class<?> connector, String tooltip) {
                STATUS_BAR.add(connector.getSimpleName() + " " + tooltip);
            }

            public void cgmConnectSuccessfullyInitializied() {
                STATUS_BAR.add("initialized");
            }
        });
    }

    @Test
    @Order(1)
    void initializeAssistConnectsWithThePathFromTheRegistry() {
        assertTrue(CONNECTOR.isInitialized());
        assertEquals(DpReturnCode.OK, CONNECTOR.getInitReturnCode());
    }

    @Test
    @Order(2)
    void aHostCloseSetsTheStatusBarToErrorOnlyWithoutTheConnectService() {
        // While CONNECT runs, neither a host close nor a patient close reaches the status bar.
        HOST.sendHostAction(new ObjectstateObject(1, "host", "close", 7));
        HOST.sendHostAction(new ObjectstateObject(2, "patient", "close", 7));
        assertEquals(List.of(), STATUS_BAR);

        HOST.stopService("CONNECT");
        HOST.sendHostAction(new ObjectstateObject(1, "host", "close", 7));
        // With CONNECT stopped, one host close yields seven entries: an ERROR for each of three
        // connectors, "initialized", then three more, of which only the last, a text about the
        // AIS's services, is checked.
        assertEquals(7, STATUS_BAR.size());
        assertEquals(List.of("CgmAssistConnector ERROR", "CgmConnectConnector ERROR", "KvConnectConnector ERROR",
                "initialized"), STATUS_BAR.subList(0, 4));
        assertTrue(STATUS_BAR.get(6).startsWith("KvConnectConnector Die notwendigen Dienste des AIS"));
    }

    @Test
    @Order(3)
    void aCustomFunctionCallIsAnsweredThroughItsCallback() {
        List<Object> answers = new CopyOnWriteArrayList<>();
        // The target answers by sending the result back under the incoming callid, which routes it
        // to the caller's listener below.
        HOST.addTarget("dmpassist", (param, err, callid) -> CONNECTOR.sendResultToCustomFunctionCallback(
                "getStatus", callid, Map.of("status", 1)));
        HOST.call((param, err, callid) -> answers.add(param.get("status")), "dmpassist", "getStatus", Map.of(), null);
        assertEquals(List.of(1), answers);
    }

    @Test
    @Order(4)
    void printResultsListsTheValuesButNotTheCallData() {
        // Only "status" appears in the output; "callid" and "bytes" are left out, and each
        // remaining pair becomes one "key: value" line.
        MultiHashMap<String, Object> results = new MultiHashMap<>();
        results.put("status", "ok");
        results.put("callid", "5");
        results.put("bytes", "x");
        assertEquals("status: ok\n", CgmAssistConnector.printResults(results));
    }

    @Test
    @Order(5)
    void resolveDpReturnCodeNamesTheConstant() {
        assertEquals("INVALID_PATH", DPReturnCodeResolver.resolveDpReturnCode(DpReturnCode.INVALID_PATH));
        // An int that matches no constant gives null.
        assertNull(DPReturnCodeResolver.resolveDpReturnCode(12345));
    }

    @Test
    @Order(6)
    void shutdownTellsTheAisHostThenShutsTheConnectorDown() {
        // After shutdown the host gets "dmpAssistClosed", and the init API reports
        // NOT_INITIALIZED.
        CgmAssistConnector.shutdown();
        assertEquals("dmpAssistClosed", RECEIVED.get(0).get("function"));
        assertEquals(DpReturnCode.NOT_INITIALIZED, CONNECTOR.getCgmAssist().getInitApi().hostShutdown());
    }
}
