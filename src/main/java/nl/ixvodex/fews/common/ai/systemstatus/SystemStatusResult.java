/*
 * Holds the lists that make up one system status result and, in the constructor, derives a single
 * forecasting shell server verdict from them. The verdict is 0 with "OK", or -1 with "Failed" as
 * soon as one counted shell is down, not acknowledged and not in a hibernate-ok state. The first
 * master controller in the list serves as the reference: its shells always count, and shells of
 * any other MC count only when a synchronization entry for that MC has status code 1. The lists
 * are stored and returned through ObjectUtils.unsafe.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.List;

import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class SystemStatusResult {
    private final Long statusDate;
    private final int forecastingShellServersStatus;
    private final String forecastingShellServersStatusDescription;
    private final List<McSystemStatusData> masterControllers;
    private final List<FssSystemStatusData> forecastingShellServers;
    private final McComponentsStatusData masterControllerComponents;
    private final List<McSynchronizationStatusData> synchronizationStatus;

    public SystemStatusResult(Long statusDate, List<McSystemStatusData> masterControllerStatuses, List<FssSystemStatusData> fssStatuses, McComponentsStatusData masterControllerComponents, List<McSynchronizationStatusData> synchronizationStatuses) {
        this.statusDate = statusDate;
        this.masterControllers = (List) ObjectUtils.unsafe(masterControllerStatuses);
        this.forecastingShellServers = (List)ObjectUtils.unsafe(fssStatuses);
        this.masterControllerComponents = masterControllerComponents;
        this.synchronizationStatus = (List)ObjectUtils.unsafe(synchronizationStatuses);
        boolean isAllOk = true;
        int warningStatus = 0;
        // With an empty list there is no reference MC, so every shell is validated.
        McSystemStatusData firstMasterController = !masterControllerStatuses.isEmpty() ? masterControllerStatuses.get(0) : null;

        for(FssSystemStatusData fssStatusData : fssStatuses) {
            FssStatus fssStatus = FssStatus.get(fssStatusData.getStatus());
            boolean validate = true;
            // shells of other master controllers only count when synchronization with them is enabled
            if (firstMasterController != null && !TextUtils.equals(fssStatusData.getMcId(), firstMasterController.getMcId())) {
                validate = this.isSynchronizationEnabled(fssStatusData.getMcId(), synchronizationStatuses);
            }

            if (validate && fssStatus.isDown() && !fssStatus.isDownAcknowledged() && !SystemStatusUtils.isHibernateOkStatus(fssStatus)) {
                isAllOk = false;
                warningStatus = -1;
                // Stops at the first failing shell because the verdict can no longer return to OK.
                break;
            }
        }

        this.forecastingShellServersStatusDescription = isAllOk ? "OK" : "Failed";
        // 0 when all shells pass; -1 otherwise.
        this.forecastingShellServersStatus = warningStatus;
    }

    private boolean isSynchronizationEnabled(String remoteMcId, List<McSynchronizationStatusData> synchronizationStatuses) {
        for(McSynchronizationStatusData statusData : synchronizationStatuses) {
            // Matches the remote id ignoring case and needs a code of exactly 1; a null code or
            // any other value leaves synchronization disabled. One matching entry is enough.
            if (statusData.getRemoteMcId().equalsIgnoreCase(remoteMcId) && statusData.getStatusCode() != null && statusData.getStatusCode() == 1) {
                return true;
            }
        }

        return false;
    }

    public Long getStatusDate() {
        return this.statusDate;
    }

    public List<McSystemStatusData> getMasterControllers() {
        return ObjectUtils.unsafe(this.masterControllers);
    }

    public List<FssSystemStatusData> getForecastingShellServers() {
        return (List)ObjectUtils.unsafe(this.forecastingShellServers);
    }

    public McComponentsStatusData getMasterControllerComponents() {
        return this.masterControllerComponents;
    }

    public List<McSynchronizationStatusData> getSynchronizationStatus() {
        return (List)ObjectUtils.unsafe(this.synchronizationStatus);
    }

    public int getForecastingShellServersStatus() {
        return this.forecastingShellServersStatus;
    }

    public String getForecastingShellServersStatusDescription() {
        return this.forecastingShellServersStatusDescription;
    }
}
