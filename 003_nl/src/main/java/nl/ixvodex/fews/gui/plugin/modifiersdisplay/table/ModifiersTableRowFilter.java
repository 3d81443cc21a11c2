/*
 * Decides which table rows stay visible in two stages: per-column value filters that must match
 * exactly, then an optional location and parameter selection tested against the modifier behind
 * the row. Value filters are kept in an array indexed by column and are switched on and off
 * through toggleValue. Columns registered with disableFilteringForColumn ignore toggles. The
 * selection stage fetches the modifier through the supplied function using the entry's identifier,
 * so the function must accept the row indices passed to include.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.table;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.RowFilter;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.function.Function;

class ModifiersTableRowFilter extends RowFilter {
    /**
     * One slot per column. Null means no filter on that column; any other value must equal the
     * cell value.
     */
    private Object[] filters;
    private final Set<Integer> disableFiltering = new HashSet<Integer>();
    private Set<Location> selectedLocations = new HashSet<Location>();
    private Set<Parameter> selectedParameters = new HashSet<Parameter>();
    private boolean showModifiersWithoutLocations = false;
    private Function<Integer, Modifier, RuntimeException> modifiersSupplierFunction;

    /**
     * Column index whose filter state also reports and clears the location and parameter selection
     * in columnHasFilter and toggleValue.
     */
    private static final int LOCATIONS_COLUMN = 3;

    /**
     * Clears the value filters and both selections but keeps showModifiersWithoutLocations and the
     * disabled columns.
     */
    public void removeFilters(){
        for(int i = 0; i < filters.length; i++) {
            filters[i] = null;
        }
        this.selectedLocations.clear();
        this.selectedParameters.clear();
    }

    public boolean isShowModifiersWithoutLocations() {
        return showModifiersWithoutLocations;
    }

    /**
     * Read-only view of the current set. Because setLocationsAndParameterFilter installs a new
     * set, views taken earlier keep showing the old selection.
     */
    public Set<Location> getSelectedLocations() {
        return Collections.unmodifiableSet( selectedLocations );
    }

    public Set<Parameter> getSelectedParameters() {
        return Collections.unmodifiableSet( selectedParameters );
    }

    /**
     * Copies both sets so that later changes made by the caller do not alter the filter.
     */
    public void setLocationsAndParameterFilter( Set<Location> selectedLocations, Set<Parameter> selectedParameters, boolean showModifiersWithoutLocations){
        this.selectedLocations = new HashSet<Location>(selectedLocations);
        this.selectedParameters = new HashSet<Parameter>(selectedParameters);
        this.showModifiersWithoutLocations = showModifiersWithoutLocations;
    }

    /**
     * Replaces the array, discarding every value filter already set.
     */
    public void setColumnCount(int count){
        this.filters = new Object[count];
    }

    public ModifiersTableRowFilter(int size, Function<Integer, Modifier, RuntimeException> modifiersSupplierFunction) {
        this.modifiersSupplierFunction = modifiersSupplierFunction;
        filters = new Object[size];
    }

    public void disableFilteringForColumn(final int columnIndex) {
        disableFiltering.add(columnIndex);
    }

    public boolean columnHasFilter(final int columnIndex) {
        if (columnIndex == LOCATIONS_COLUMN && (!this.selectedLocations.isEmpty() || !this.selectedParameters.isEmpty()) ) return true;
        return filters[columnIndex] != null;
    }

    /**
     * The loop reads filters up to the entry's value count, so the array must be at least as long
     * as the row has columns.
     */
    public boolean include(final Entry entry) {
        for(int i = 0; i < entry.getValueCount(); i++) {
            if(filters[i] != null) {
                if (!filters[i].equals(entry.getValue(i)))
                    return false;
            }
        }

        // With no selection the second stage is skipped, and every row that passed the value
        // filters is shown.
        if ( this.selectedLocations.isEmpty() && this.selectedParameters.isEmpty() ){
            return true;
        }

        final Modifier modifier = modifiersSupplierFunction.apply((Integer)entry.getIdentifier());
        // Time-series modifiers need a match on both locations and parameters, and each test
        // passes when its own set is empty. Location-attribute modifiers are tested on locations
        // only, so they pass when only parameters are selected. All other modifiers pass only when
        // showModifiersWithoutLocations is set.
        if ( modifier instanceof DisplayTimeSeriesModifier ){
            final DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
            final boolean filterForLocation = filterForLocation( timeSeriesModifier.getLocations() );
            final boolean filterForParameter = filterForParameter( timeSeriesModifier );
            return filterForLocation && filterForParameter;
        } else {
            if ( modifier instanceof DisplayLocationAttributeModifier ) {
                return filterForLocation( ((DisplayLocationAttributeModifier)modifier).getLocations() );
            } else {
                return showModifiersWithoutLocations;
            }
        }
    }

    /**
     * True when no parameter is selected, or when any parameter of the modifier's time series sets
     * is selected.
     */
    private boolean filterForParameter( final DisplayTimeSeriesModifier modifier ) {
        if ( this.selectedParameters.isEmpty() ) return true;
        final Parameters parameters = modifier.getTimeSeriesSets().getParameters();
        for(int i = 0; i < parameters.size(); i++) {
            if ( this.selectedParameters.contains( parameters.get(i) ) ) return true;
        }
        return false;
    }

    /**
     * True when no location is selected, or when any of the given locations is selected.
     */
    private boolean filterForLocation(final Locations locations) {
        if( this.selectedLocations.isEmpty() ) return true;
        for(int i = 0; i < locations.size(); i++) {
            if( this.selectedLocations.contains( locations.get(i) ) ) return true;
        }
        return false;
    }

    /**
     * Switches the filter of a column on or off. On the locations column an active
     * location/parameter selection is cleared instead.
     */
    public void toggleValue(final int columnIndex, final Object filterValue) {
        // Disabled columns ignore toggles entirely.
        if(disableFiltering.contains(columnIndex)) return;
        if (columnIndex == LOCATIONS_COLUMN && (!this.selectedLocations.isEmpty() || !this.selectedParameters.isEmpty()) ) {
            this.selectedParameters.clear();
            this.selectedLocations.clear();
            filters[LOCATIONS_COLUMN] = null;
            return;
        }
        // Toggling ignores the value, so toggle(2, "X") sets the filter and a later toggle(2, "Y")
        // clears it instead of switching to "Y".
        if(filters[columnIndex] == null) filters[columnIndex] = filterValue;
        else filters[columnIndex] = null;
    }
}
