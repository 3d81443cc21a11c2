/*
 * Dispatches the alerts configured in a task's properties to three delivery paths. Email goes
 * through one SMTP handler built per instance, while alarm-module and Azure Service Bus alerts go
 * through static utility calls. handlePendingSystemAlerts runs the email, alarm-module and
 * service-bus groups in that fixed order and skips any group with zero entries. Each group catches
 * its own exception, so a failure ends that group's remaining alerts but not the later groups.
 * With a task run present the failure is logged against the run and its status is set to 'F';
 * otherwise it is only logged against the task id.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter;

import nl.ixvodex.fews.castor.AlarmModuleAlertComplexType;
import nl.ixvodex.fews.castor.AlertsType;
import nl.ixvodex.fews.castor.AzureServiceBusAlertComplexType;
import nl.ixvodex.fews.castor.EmailalertType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.azureservicebus.AzureServiceBusAlertUtils;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.handlers.AlarmModuleAlertUtils;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.handlers.SmtpAlertHandler;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemAlertHandler {
    private static final Logger log = LogManager.getLogger();

    /**
     * Built once in the constructor and reused for every email alert, so all of them share the
     * same data source and local id.
     */
    private final SmtpAlertHandler smtpAlertHandler;

    public SystemAlertHandler(ExtendedDataSource dataSource, String localMcId) {
        smtpAlertHandler = new SmtpAlertHandler(dataSource, localMcId);
    }

    /**
     * The first alert that throws ends the loop, so alerts after it in the array are not
     * processed.
     */
    private static void handleAzureServiceBusAlerts(String taskId, TaskRun taskRun, AzureServiceBusAlertComplexType[] alertList) {
        try {
            for (AzureServiceBusAlertComplexType alert : alertList) {
                AzureServiceBusAlertUtils.processAlert(alert);
            }
        } catch (Exception e) {
            // A null task run leaves no status to change, so the failure is only logged with the
            // task id.
            if (taskRun == null) {
                log.error("Error handling AzureServiceBus alerts for task " + taskId, e);
            } else {
                log.error("Error handling AzureServiceBus alerts for taskrun " + taskRun.getTaskRunId(), e);
                taskRun.setTaskRunStatus('F');
            }
        }
    }

    private static void handleAlarmModuleAlerts(String taskId, TaskRun taskRun, AlarmModuleAlertComplexType[] alertList) {
        try {
            for (AlarmModuleAlertComplexType alert : alertList) {
                AlarmModuleAlertUtils.processAlert(alert);
            }
        } catch (Exception e) {
            if (taskRun == null) {
                log.error("Error handling AlarmModule alerts for task " + taskId, e);
            } else {
                log.error("Error handling AlarmModule alerts for taskrun " + taskRun.getTaskRunId(), e);
                taskRun.setTaskRunStatus('F');
            }
        }
    }

    private void handleEmailAlerts(String taskId, TaskRun taskRun, EmailalertType[] alertList) {
        try {
            for (EmailalertType emailAlert : alertList) {
                smtpAlertHandler.processAlert(emailAlert);
            }
        } catch (Exception e) {
            if (taskRun == null) {
                log.error("Error handling email alerts for taskrun " + taskId, e);
            } else {
                log.error("Error handling email alerts for taskrun " + taskRun.getTaskRunId(), e);
                taskRun.setTaskRunStatus('F');
            }
        }
    }

    public void handlePendingSystemAlerts(String taskId, TaskRun taskRun, TaskPropertiesComplexType taskProperties) throws Exception {
        // A missing alerter section and a section without alerts both end the call with nothing
        // done.
        AlertsType alerts = taskProperties.getMcSystemAlerter() == null ? null : taskProperties.getMcSystemAlerter().getAlerts();
        if (alerts == null) {
            return;
        }

        if (alerts.getEmailalertCount() > 0) {
            handleEmailAlerts(taskId, taskRun, alerts.getEmailalert());
        }
        if (alerts.getAlarmModuleAlertCount() > 0) {
            handleAlarmModuleAlerts(taskId, taskRun, alerts.getAlarmModuleAlert());
        }
        if (alerts.getAzureServiceBusAlertCount() > 0) {
            handleAzureServiceBusAlerts(taskId, taskRun, alerts.getAzureServiceBusAlert());
        }
    }
}
