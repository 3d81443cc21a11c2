/*
 * Dispatches one task for the workflow whose id is the plugin argument, with normal priority and a
 * single run at the environment's time zero. Before dispatching, it checks the id against the
 * default region's workflow descriptors and shows an error dialog if the id is not found. The
 * alive flag is true only while run executes.
 */
package nl.ixvodex.fews.gui.plugin.singletaskdispatcher;

import java.util.Date;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;

public class SingleTaskDispatcher implements FewsExplorerPlugin
{
	private boolean alive = false;

	@Override
	public void run( FewsEnvironment environment, String arguments )
	{
		alive = true;
		// The whole argument string is used as the id, unchanged; a null argument never matches,
		// because equals(null) is false.
		String workflowid = arguments;

		// The properties are built before the id is checked, so they are also created for an id
		// that turns out to be unknown.
		TaskProperties taskProperties = new TaskProperties( workflowid );
		taskProperties.setForecastPriority( ForecastPriority.NORMAL );
		// getTimeZero is passed to Date(long), so it is treated as milliseconds since the epoch.
		SingleTask singleTaskType = new SingleTask( new Date( environment.getTimeZero() ) );
		taskProperties.setTaskType( singleTaskType );

		WorkflowDescriptors workflowDescriptors = environment.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
		boolean found = false;
		// A linear scan that stops at the first descriptor with an equal id.
		for ( int i = 0; i < workflowDescriptors.size(); i++ )
		{
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get( i );
			if ( workflowDescriptor.getId().equals( workflowid ) )
			{
				found = true; break;
			}
		}

		try
		{
			if ( found )
			{
				environment.getTaskDispatcher().dispatch( taskProperties );
			}
			else
			{
				JOptionPane.showMessageDialog( environment.getExplorerFrame(),
				"Workflow id " + workflowid + " is not a valid workflowid", "", JOptionPane.ERROR_MESSAGE );
			}
		}
		catch ( TaskDispatcherException e )
		{
			// A checked dispatcher failure is rethrown as an unchecked exception with the original
			// cause kept; the finally block still clears alive.
			throw new RuntimeException( e );
		}
		finally
		{
			// Runs on every exit path, including the error dialog and a rethrown failure.
			alive = false;
		}
	}

	@Override
	public boolean isAlive()
	{
		return alive;
	}

	@Override
	public void toFront()
	{
	}

	/**
	 * Leaves alive untouched, because run already clears it before returning.
	 */
	@Override
	public void dispose()
	{
	}
}
