/*
 * Wraps a workflow together with a tooltip text. Two wrappers are equal when their workflows have
 * the same id; the tooltip plays no part in equality or hashing.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.util.ToolTipProvider;

public class NavigatorWorkflow implements ToolTipProvider
{
    private final Workflow workflow;
    private int cachedHashCode = 0;
    private final String toolTip;

    public NavigatorWorkflow( final Workflow workflow, final String toolTip )
    {
        if( workflow == null )
        {
            throw new IllegalArgumentException( "workflow == null" );
        }

        this.workflow = workflow;
        this.toolTip = toolTip;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    @Override public String toString()
    {
        return workflow.getId();
    }

    @Override public boolean equals( final Object other )
    {
        if( this == other )
        {
            return true;
        }

        if( other == null )
        {
            return false;
        }

        // A quick reject on cached hashes. Wrappers of workflows with the same id always pass it,
        // because the hash comes from that id alone.
        if( hashCode() != other.hashCode() )
        {
            return false;
        }

        if( !( other instanceof NavigatorWorkflow ) )
        {
            return false;
        }

        final NavigatorWorkflow otherObject = ( NavigatorWorkflow ) other;
        if( !workflow.getId().equals( otherObject.workflow.getId() ) )
        {
            return false;
        }

        return true;
    }

    @Override public int hashCode()
    {
        if( cachedHashCode != 0 )
        {
            return cachedHashCode;
        }

        // cachedHashCode is still 0 here, so the result is just the id string's hash. An id whose
        // hash is 0 is recomputed on every call.
        cachedHashCode = 29 * cachedHashCode + workflow.getId().hashCode();

        return cachedHashCode;
    }

    public Workflow getWorkflow()
    {
        return workflow;
    }
}
