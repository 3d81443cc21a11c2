/*
 * Shows forecaster notes as a bulletin board tied to the selected segment. run stores the
 * environment that logMessage and getCriteriaSelections read, so it must be called before them.
 * logMessage writes a note with an event code built from the level and the selected segment, and
 * puts the user id in front of the text. ForecasterNotesQueryResult later splits that prefix off
 * at the first colon into its own column. setSegment reloads the notes whenever the segment
 * changes while the panel is visible.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.SQLException;
import java.util.logging.Level;

import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.sql.ExtendedResultSet;

public class ForecasterNotesPanel extends BulletinBoardPanel implements SegmentSelectionConsumer
{
	private FewsEnvironment environment = null;

	public void run(FewsEnvironment env, String args)
	{
		// When no argument is given, the level passed to the parent defaults to the name of INFO.
		if (args == null || args.length() == 0)
		{
			args = Level.INFO.getName();
		}

		this.environment = env;
		super.run(env, args);
	}

	// Override this method to produce a custom table model
	protected QueryResult getQueryResult(ExtendedResultSet rs, int iLimit, FewsEnvironment env, FssDescriptors[] fssDescris)
		throws SQLException
	{
		return new ForecasterNotesQueryResult(rs, iLimit);
	}

	void logMessage(String level, String msg)
	{
		// The colon is the separator that ForecasterNotesQueryResult splits on to fill its userid
		// column, so the user id itself must not contain one.
		msg = super.userID + ":" + msg; // add  userid
		StringBuffer eventCode = new StringBuffer("Manual.");
		eventCode.append(level).append(".");

		// Examples for level "INFO": a leaf segment S in group G gives "Manual.INFO.G.S", a
		// non-leaf S gives "Manual.INFO.S", and no segment gives "Manual.INFO.".
		SegmentNode activeSegment = environment.getSegmentSelection().getSelectedSegment();
		if (activeSegment != null && activeSegment != SegmentNode.NONE)
    {
      if (activeSegment.getWorkflowDescriptor() != WorkflowDescriptor.NONE)
      {
        if (activeSegment.isLeaf())
        {
          eventCode.append(activeSegment.getGroupNode().getNode().getId()).append(".");
        }
        eventCode.append(activeSegment.getNode().getId());
      }

    }
		// Only INFO and WARNING are written; any other level silently drops the note.
		if (level.equalsIgnoreCase(Level.INFO.toString()))
			log.info(eventCode.toString() + ": " + msg);
		else if (level.equalsIgnoreCase(Level.WARNING.toString()))
			log.warn(eventCode.toString() + ": " + msg);
	}

	void getCriteriaSelections()
	{
		// use of the parent class logic first and then ours
		super.getCriteriaSelections();
		SegmentNode activeSegment = environment.getSegmentSelection().getSelectedSegment();
    this.criteriaSelections.eventCode = null;
		// The filter falls back to the "Manual." prefix when no segment is selected or it has no
		// workflow. Otherwise it uses only the segment id.
		if (activeSegment == null || activeSegment.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
    {
      criteriaSelections.eventCode = "Manual.";
    }
    else
    {
       this.criteriaSelections.eventCode = activeSegment.getNode().getId();
    }

	}

	boolean[] determineColumnVisibility(String[] columnNames)
	{
		// default configuration
		boolean[] isColumnVisible = super.determineColumnVisibility(columnNames);
		// always show the event code column
		for (int i = 0; i < columnNames.length; i++)
		{
			// Forces the eventcode column visible whatever the parent's configuration says.
			if (columnNames[i].equals("eventcode")) isColumnVisible[i] = true;

		}
		return isColumnVisible;
	}

	public void setSegment(SegmentNode segment)
	{
		// If we are not showing, don't refresh
    if (!isShowing())
    {
      return;
    }

		// model has changed, ensure that the forecasternotes are retrieved.
		super.retrieveLogMessages();
	}
}
