/*
 * Pairs a status date with the list of forecasting shell server status entries. The list goes
 * through ObjectUtils.unsafe when stored and when returned, and the date, a boxed Long, may be
 * null.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.List;

import nl.ixvodex.util.ObjectUtils;

public final class FssStatusResult {

    private final Long statusDate;
    private final List<FssSystemStatusData> forecastingShellServers;

    public FssStatusResult(Long statusDate, final List<FssSystemStatusData> forecastingShellServers) {
        this.statusDate = statusDate;
        this.forecastingShellServers = ObjectUtils.unsafe(forecastingShellServers);
    }

    public Long getStatusDate() {
        return statusDate;
    }

    public List<FssSystemStatusData> getForecastingShellServers() {
        return ObjectUtils.unsafe(forecastingShellServers);
    }
}
