/*
 * Declares the alarm SOAP service as a document/literal contract with bare parameters: its single
 * AddAlarm operation takes an AddAlarmRequest element and returns an AddAlarmResponse element,
 * both in the service's own namespace.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmRequest;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmResponse;

@WebService(targetNamespace = "http://www.ixvodex.nl/fews/PI", name = "alarm")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface alarm {

    @WebResult(name = "AddAlarmResponse", targetNamespace = "http://www.ixvodex.nl/fews/PI")
    @WebMethod(action = "", operationName = "AddAlarm")
    public AddAlarmResponse addAlarm(
            @WebParam(name = "AddAlarmRequest", targetNamespace = "http://www.ixvodex.nl/fews/PI")
            AddAlarmRequest id
    );

}
