/*
 * Wraps a workflow plugin activity, taking its tooltip from the activity and its display text from
 * the activity id. Equality and hashing both depend only on that id, and the hash is computed once
 * and cached.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.util.ToolTipProvider;

public class NavigatorWorkflowPluginActivity implements ToolTipProvider
{
    private final WorkflowPluginActivity activity;
    private int cachedHashCode = 0;

    public NavigatorWorkflowPluginActivity( final WorkflowPluginActivity activity )
    {
        if( activity == null )
        {
            throw new IllegalArgumentException( "activity == null" );
        }

        this.activity = activity;
    }

    public WorkflowPluginActivity getActivity()
    {
        return activity;
    }

    public String getToolTip()
    {
        return activity.getToolTip();
    }

    @Override public String toString()
    {
        return activity.getId();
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

        // The hash check runs before the type check and calls other.hashCode(), so an object of
        // another class reaches the instanceof test only when the hashes match.
        if( hashCode() != other.hashCode() )
        {
            return false;
        }

        if( !( other instanceof NavigatorWorkflowPluginActivity ) )
        {
            return false;
        }

        final NavigatorWorkflowPluginActivity otherObject = ( NavigatorWorkflowPluginActivity ) other;
        if( !activity.getId().equals( otherObject.activity.getId() ) )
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

        // cachedHashCode is still 0 here, so the result equals the id string's hash. After the
        // first call the cached value is kept even if the activity's id later changes.
        cachedHashCode = 29 * cachedHashCode + activity.getId().hashCode();

        return cachedHashCode;
    }
}
