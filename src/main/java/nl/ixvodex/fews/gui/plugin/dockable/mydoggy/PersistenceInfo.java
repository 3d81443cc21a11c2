/*
 * Holds persistence info in one of two forms: a group id with a plot id, or a TimeSeriesSets
 * explorer selection. Each constructor fills one form and leaves the other null, so readers test
 * which is set.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public class PersistenceInfo {
    private final String groupId;
    private final String plotId;
    private final TimeSeriesSets explorerSelection;

    public PersistenceInfo(String groupId, String plotId) {
        this.groupId = groupId;
        this.plotId = plotId;
        this.explorerSelection = null;
    }

    public PersistenceInfo(TimeSeriesSets explorerSelection) {
        this.explorerSelection = explorerSelection;
        this.groupId = null;
        this.plotId = null;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPlotId() {
        return plotId;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return explorerSelection;
    }
}
