/*
 * Collects preferred locations and module instance descriptors in two lists that each start with
 * room for three entries. The shared NONE instance marks "no preference", and isNone recognises it
 * by identity alone, so a newly created empty selection does not count as NONE.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UniqueList;

public final class NavigatorTimeSeriesSelection implements None
{
    /**
     * A single instance shared by every holder, so anything added to it would appear for all of
     * them; NavigatorTimeSeriesSet creates its own selection before adding anything.
     */
    public final static NavigatorTimeSeriesSelection NONE = new NavigatorTimeSeriesSelection();

    private final UniqueList<Location> locations = Location.clasz.newUniqueList( 3 );
    private final UniqueList<ModuleInstanceDescriptor> moduleInstanceDescriptors = ModuleInstanceDescriptor.clasz.newUniqueList( 3 );

    public void addLocation( final Location location )
    {
        locations.add( location );
    }

    public void addModuleInstanceDescriptors( final ModuleInstanceDescriptors moduleInstanceDescriptors )
    {
        // Copies the entries one at a time, casting each to ModuleInstanceDescriptor before adding
        // it.
        for( int i = 0; i < moduleInstanceDescriptors.size(); i++ )
        {
            this.moduleInstanceDescriptors.add( ( ModuleInstanceDescriptor ) moduleInstanceDescriptors.get(i) );
        }
    }

    public void addAllLocations( final UniqueList<Location> locations )
    {
        this.locations.addAll( locations );
    }

    public void addAllModuleInstanceDescriptors( final UniqueList<ModuleInstanceDescriptor> moduleInstanceDescriptors )
    {
        this.moduleInstanceDescriptors.addAll( moduleInstanceDescriptors );
    }

    public UniqueList<Location> getLocations()
    {
        return locations;
    }

    public UniqueList getModuleInstanceDescriptors()
    {
        return moduleInstanceDescriptors;
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
