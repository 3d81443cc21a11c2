/*
 * Declares the calls through which a flood period selection receives all flood periods, the
 * selected ones and the area ids, and through which it is released.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis;

import java.util.List;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;

public interface FloodPeriodSelection
{

    void setSelectedFloodPeriods(List<FloodPeriod> floodPeriodList);
    void setFloodPeriods(List<FloodPeriod> floodPeriodList);
    void setAreaIds(List<String> areaIds);
    void dispose();
}
