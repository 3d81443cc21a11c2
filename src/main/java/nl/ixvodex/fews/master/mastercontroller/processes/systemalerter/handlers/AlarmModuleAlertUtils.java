/*
 * Sends an alert to an external alarm web service and logs what the service answers. processAlert
 * is the entry point. It first checks the alert configuration with validate, then copies each diag
 * line of the alert into a new AddAlarmRequest, then hands that request to sendAlarmRequest.
 * sendAlarmRequest calls the service at the configured URL and logs every response line at a level
 * chosen by its result.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.handlers;

import java.io.StringWriter;
import java.util.List;

import nl.ixvodex.fews.castor.AlarmDiagLineComplexType;
import nl.ixvodex.fews.castor.AlarmModuleAlertComplexType;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.AlarmServiceClient;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmRequest;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmResponse;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmResponseLine;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.AddAlarmResponseLineResultEnum;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.DiagComplexType;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings.LineComplexType;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class AlarmModuleAlertUtils
{
	private static final Logger log = LogManager.getLogger();

	private AlarmModuleAlertUtils()
	{
	}

	/**
	 * Creates a new service client on every call and sends the request to webServiceUrl; a failure
	 * of the call propagates to the caller, which is processAlert when the alert comes through
	 * that path.
	 */
	public static void sendAlarmRequest(AddAlarmRequest request, String webServiceUrl)
	{
		AddAlarmResponse response = new AlarmServiceClient().getalarmSoap11(webServiceUrl).addAlarm(request);
		log.info("Sent AlarmRequest to AlarmModule webservice URL " + webServiceUrl);
		// Each response line becomes one log entry, so a request with three diag lines that gets
		// three response lines produces three entries.
		for (AddAlarmResponseLine responseline : response.getResponseline())
		{
			final StringBuilder messageText = new StringBuilder();
			messageText.append("Response from alarmModule for code '");
			messageText.append(responseline.getCode());
			messageText.append("': ");
			// For code "X" with result WARNING and description "d", the text becomes "Response
			// from alarmModule for code 'X': <WARNING value> : d"; without a description the " :
			// d" part is left off.
			messageText.append(responseline.getResult().value());
			if (responseline.getDescription() != null)
			{
				messageText.append(" : ");
				messageText.append(responseline.getDescription());
			}
			String errorCode = "MC_Alerter_AlarmModule.Info";
			// The log level follows the result: ERROR goes to error, WARNING goes to warn, and any
			// other result goes to info, each prefixed with its own code.
			if (responseline.getResult() == AddAlarmResponseLineResultEnum.ERROR)
			{
				errorCode = "MC_ALERTER_ALARM_MODULE.Error";
				log.error(errorCode + ":" + messageText);
			}
			else if (responseline.getResult() == AddAlarmResponseLineResultEnum.WARNING)
			{
				errorCode = "MC_ALERTER_ALARM_MODULE.Warn";
				log.warn(errorCode + ":" + messageText);
			}
			else
			{
				errorCode = "MC_ALERTER_ALARM_MODULE.Info";
				log.info(errorCode + ":" + messageText);
			}
		}
	}

	/**
	 * Builds a request whose diag carries the version 1.2 and one line per configured diag line,
	 * copying level, description, source and code unchanged.
	 */
	private static AddAlarmRequest createAddAlarmRequest(AlarmModuleAlertComplexType alarmModuleAlertComplexType)
	{
		AddAlarmRequest addAlarmRequest = new AddAlarmRequest();
		DiagComplexType diag = new DiagComplexType();
		diag.setVersion(1.2);
		addAlarmRequest.setDiag(diag);
		// Lines are appended to the list obtained from the diag, and that diag has already been
		// attached to the request above.
		List<LineComplexType> lines = diag.getLine();
		final AlarmDiagLineComplexType[] alarmDiagLine = alarmModuleAlertComplexType.getAlarmDiagLine();
		for (AlarmDiagLineComplexType diagLine : alarmDiagLine)
		{
			LineComplexType line = new LineComplexType();
			line.setLevel(diagLine.getLevel());
			line.setDescription(diagLine.getDescription());
			line.setSource(diagLine.getSource());
			line.setCode(diagLine.getCode());
			lines.add(line);
		}
		return addAlarmRequest;
	}

	/**
	 * Rejects an alert that has a diag template line but no diag lines at all; every other
	 * combination passes, including one with no template line and no diag lines.
	 */
	private static boolean validate(AlarmModuleAlertComplexType alarmModuleAlertComplexType)
	{
		if (alarmModuleAlertComplexType.getAlarmDiagTemplateLine() != null && alarmModuleAlertComplexType.getAlarmDiagLineCount() <= 0)
		{
			StringWriter sw = new StringWriter();
			try
			{
				// The whole alert is marshalled to XML so the log shows what was configured; if
				// marshalling fails, the stack trace is logged instead and the alert is still
				// rejected.
				alarmModuleAlertComplexType.marshal(sw);
				log.error("Incomplete alarmDiagTemplateLine in task properties. Skipping alert: \n" + sw.toString());
			}
			catch (MarshalException | ValidationException e)
			{
				log.error("Incomplete alarmDiagTemplateLine in task properties. Skipping alert: \nUnable to unmarshal AlarmDiagTemplateLine: \n" + ExceptionUtils.getStackTrace(e));
			}
			return false;
		}
		return true;
	}

	public static void processAlert(AlarmModuleAlertComplexType alarmModuleAlertComplexType)
	{
		// A rejected alert is logged and dropped here without sending anything.
		if (!validate(alarmModuleAlertComplexType))
		{
			return;
		}
		AddAlarmRequest addAlarmRequest = createAddAlarmRequest(alarmModuleAlertComplexType);
		// Only the sending is guarded: an exception from the web service call is logged and
		// swallowed, while an exception while building the request reaches the caller.
		try
		{
			sendAlarmRequest(addAlarmRequest, alarmModuleAlertComplexType.getWebserviceURL());
		}
		catch (Exception e)
		{
			log.error("Alarm module problem %s", e);
		}
	}


}
