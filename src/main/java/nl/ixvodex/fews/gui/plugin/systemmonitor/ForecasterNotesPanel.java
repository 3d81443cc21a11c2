package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.SQLException;
import java.util.logging.Level;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Bulletin board panel for forecaster notes. The notes are filtered by the segment that is
 * currently selected.
 */
public class ForecasterNotesPanel extends BulletinBoardPanel implements SegmentSelectionConsumer {

    public void run(FewsEnvironment environment, String arguments) {
        // With no arguments, the log level defaults to INFO.
        if (arguments == null || arguments.length() == 0)
            arguments = Level.INFO.getName();

        super.run(environment, arguments);
    }

    protected QueryResult getQueryResult(int maxRows) throws SQLException {
        QueryResult queryResult = new ForecasterNotesQueryResult(this.resultSet, maxRows);
        return queryResult;
    }

    /**
     * The message is stored as "userID:text". ForecasterNotesQueryResult splits it at the first
     * ':', so a user id must not contain ':'.
     */
    void logMessage(String logLevelName, String text, TaskRunDescriptor taskRunDescriptor) {
        // Format the logMessage
        String message = super.userID + ':' + text;
        // Format the eventCode
        StringBuffer eventCode = new StringBuffer("Manual."); // shortest string represents no Segment selection
        // Built code with no segment selected: "Manual.INFO.". With a leaf segment selected:
        // "Manual.INFO.<groupId>.<nodeId>".
        eventCode.append(logLevelName);
        eventCode.append(".");

        SegmentNode selectedSegment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        if (selectedSegment != null) {
            if (selectedSegment.getWorkflowDescriptor() != null) {
                if (selectedSegment.isLeaf()) {
                    eventCode.append(selectedSegment.getGroupNode().getNode().getId());// get the parent eventcode
                    eventCode.append(".");
                }
                eventCode.append(selectedSegment.getNode().getId());
            }
        }

        // Only INFO and WARNING are logged. Any other level name writes nothing.
        if (logLevelName.equalsIgnoreCase(Level.INFO.toString()))
            log.info(eventCode.toString()+ ": " +  message);
        else if (logLevelName.equalsIgnoreCase(Level.WARNING.toString()))
            log.warn(eventCode.toString()+ ": " +  message);
    }

    /**
     * Filters on the node id of the selected segment, or on manual entries
     * when no segment with a workflow is selected.
     */
    void getCriteriaSelections() {
        super.getCriteriaSelections();
        SegmentNode selectedSegment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        criteriaSelections.eventCode = null;
        if (selectedSegment != null && selectedSegment.getWorkflowDescriptor() != null) {
            criteriaSelections.eventCode = selectedSegment.getNode().getId();
        } else {
            criteriaSelections.eventCode = "Manual.";
        }
    }

    /**
     * Forecaster Notes  - Set visibility of particular columns
     * @param columnNames The names of each column
     * @return The column visibility of each column
     */
    boolean[] determineColumnVisibility(String[] columnNames) {
        boolean[] columnVisibility = super.determineColumnVisibility(columnNames);
        // Decide which columns are to be visible
        for (int i = 0; i < columnNames.length; i++) {
            String name = columnNames[i];
            if (name.equals("eventcode"))
                columnVisibility[i] = true;
        }
        return columnVisibility;
    }

    public void setSegment(SegmentNode segmentNode) {
        // Skips the query while the panel is hidden or has zero size.
        if (!isVisible() || this.getHeight() == 0 || this.getWidth() == 0)
            return;
        super.refreshButton_actionPerformed();
    }

}
