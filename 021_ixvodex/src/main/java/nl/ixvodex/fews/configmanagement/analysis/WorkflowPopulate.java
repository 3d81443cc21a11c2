/*
 * Builds the analysis workflow tree from workflow XML stored in the WorkflowFiles table, keyed by
 * workFlowId. The constructor loads every id and its content at once, then adds one node per
 * workflow under the panel's root and advances the shared ConfigThreadTask progress counter for
 * each id. workflowPopulation unmarshals each workflow's XML, adds a child node per referenced
 * module instance, and recurses into nested workflows under the current workflow node.
 */
package nl.ixvodex.fews.configmanagement.analysis;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.ActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.WorkflowComplexType;
import nl.ixvodex.fews.configmanagement.ConfigThreadTask;
import nl.ixvodex.fews.configmanagement.ValidationEnum;

import org.apache.log4j.Logger;

/**
 * This class handles all of the necessary steps to populate the analysis tool's workflow tree panel given the items in the database.
 */
public class WorkflowPopulate
{
	private static final Logger log = Logger.getLogger( WorkflowPopulate.class );

	ArrayList mWorkFlowIds;
	HashMap mWorkflowContentHashMap;
	AnalysisDataAccess mAnalysisDataAccess;
	AnalysisTreePanel mWorkflowTreePanel;
	private static final String EXCLUDED = " [Excluded]";

	public WorkflowPopulate( AnalysisDataAccess dataAccess, AnalysisTreePanel workflowTreePanel )
	{
		mAnalysisDataAccess = dataAccess;
		mWorkflowTreePanel = workflowTreePanel;

		final AnalysisNode rootNode = mWorkflowTreePanel.getRootNode();

		String tableName = "WorkflowFiles";
		String columnName = "workFlowId";

		mWorkflowContentHashMap = new HashMap();
		mWorkFlowIds = new ArrayList();

		// Fills both the content map and the id list, which the loop and workflowPopulation then
		// read.
		mAnalysisDataAccess.getContentHashMap( tableName, columnName, mWorkflowContentHashMap, mWorkFlowIds );
		// Spreads 20% of the task length over the workflows, truncated to an int; for example, a
		// length of 100 with 3 ids gives 20 / 3 = 6.67, so each step adds 6.
		int progressInc = (int)(ConfigThreadTask.getLengthOfTask() * 0.2 / mWorkFlowIds.size());
		
		for( int i = 0; i < mWorkFlowIds.size(); i++ )
		{
			ConfigThreadTask.setCurrent( ConfigThreadTask.getCurrent() + progressInc );
			
			try
			{
				String id = (String)mWorkFlowIds.get( i );
				
				if( id != null )
				{
					workflowPopulation( rootNode, tableName, columnName, id, mAnalysisDataAccess.checkForExcludedWorkflow( id ) );
				}
			}
			catch( NullPointerException npe )
			{
				// A NullPointerException only skips this workflow, so the rest of the tree is
				// still built.
				log.error( "Error in workflow population for workflow: " + mWorkFlowIds.get( i ), npe );
			}
		}
	}

	private void workflowPopulation( AnalysisNode parentNode, String tableName, String columnName, String id, boolean isExcluded )
	{
		String content = (String)mWorkflowContentHashMap.get( id );
		WorkflowComplexType workflowComplexType = null;

		if( content != null )
		{
			Class castorClass = WorkflowComplexType.class;
			workflowComplexType = (WorkflowComplexType)mAnalysisDataAccess.unmarshallXmlContent( castorClass, content );

			String workflowDisplayName = id;

			if( isExcluded )
				workflowDisplayName = workflowDisplayName + EXCLUDED;

			// The workflow node is added even if unmarshalling returned null, leaving it without
			// children.
			AnalysisNode workflowNode = mWorkflowTreePanel.addObject( parentNode, workflowDisplayName, id, "", false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.WORKFLOW, null, false );

			if( workflowComplexType != null )
			{
				for( int j = 0; j < workflowComplexType.getActivityCount(); j ++ )
				{
					ActivityComplexType activityComplexType = workflowComplexType.getActivity(j);
					ActivityComplexTypeChoice activityChoice = activityComplexType.getActivityComplexTypeChoice();

					if( activityChoice != null )
					{
						String moduleInstanceId = activityChoice.getModuleInstanceId();

						if( moduleInstanceId != null && !( moduleInstanceId.equals("") ) )
						{
							// The module's config type is stored as extra node data for the
							// module-instance node.
							String moduleType = mAnalysisDataAccess.getConfigDataAccess().getModuleConfigType( moduleInstanceId );

							mWorkflowTreePanel.addObject( workflowNode, moduleInstanceId, moduleInstanceId, moduleType, false, 0, ValidationEnum.UNTRIED, AnalysisNodeTypeEnum.MODULEINSTANCE, null, false );
						}

						String workflowId = activityChoice.getWorkflowId();

						if( workflowId != null && !( workflowId.equals("") ) )
						{
							// Nested workflows attach under the current workflow node, so the tree
							// mirrors the workflow call hierarchy.
							parentNode = workflowNode;
							workflowPopulation( parentNode, tableName, columnName, workflowId, mAnalysisDataAccess.checkForExcludedWorkflow( workflowId ) );
						}
					}
				}
			}
		}
		else
		{
			// The workflow's own node does not exist yet, so the parent is marked as failed
			// instead; for a top-level id that is the root.
			parentNode.setValidationState( ValidationEnum.FAILURE );
			log.warn( "Error in workflow population in retrieving XML content for workflow: " + id );
		}
	}
}
