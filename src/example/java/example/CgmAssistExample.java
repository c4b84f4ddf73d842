package example;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.DPReturnCodeResolver;
import com.cg.cgsw.communication.cgmAssist.IStatusbarCommunication;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.compugroup.docportal.jdpconnect.DpReturnCode;
import com.compugroup.docportal.jdpconnect.Host;
import com.compugroup.docportal.jdpconnect.ObjectstateObject;

/**
 * The connector library's example. It plays the host's part with the host stand-in of stubs/: the
 * host runs without its connect service and closes, and the library reports that to the status
 * bar; then the library shuts down. The connector's folder is read from the registry value
 * AssistDir (see README).
 */
public class CgmAssistExample {

    public static void main(String[] args) throws Exception {
        Host host = Host.getInstance();
        host.start("ASSIST");
        host.addTarget("host:42", (param, err, callid) -> {
            System.out.println("host:42 received:");
            CgmAssistConnector.printResultsWithHeader(param);
        });
        DtoStartParameter.setHostIdAis("42");

        CgmAssistConnector connector = CgmAssistConnector.getInstance();
        connector.initializeAssist(() -> System.out.println("initDone: "
                + DPReturnCodeResolver.resolveDpReturnCode(connector.getInitReturnCode())));
        connector.addListener(new IStatusbarCommunication() {
            @Override
            public void setStatus(Class<?> connectorClass, Status status) {
                System.out.println("status " + connectorClass.getSimpleName() + ": " + status);
            }

            @Override
            public void setTooltip(Class<?> connectorClass, String tooltip) {
                System.out.println("tooltip " + connectorClass.getSimpleName() + ": " + tooltip);
            }

            @Override
            public void cgmConnectSuccessfullyInitializied() {
                System.out.println("cgmConnectSuccessfullyInitializied");
            }
        });

        System.out.println("The host closes without its connect service:");
        host.sendHostAction(new ObjectstateObject(1, "host", "close", 0));
        CgmAssistConnector.shutdown();
        System.out.println("Return code " + DpReturnCode.INVALID_PATH + " is "
                + DPReturnCodeResolver.resolveDpReturnCode(DpReturnCode.INVALID_PATH));
    }
}
