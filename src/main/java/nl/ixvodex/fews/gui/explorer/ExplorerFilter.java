/*
 * Wraps a region Filter for the explorer and adds selection, visibility and display flags of its
 * own. apply marks the filter's parameters and locations visible in the explorer collections
 * passed in. toString builds a display text from the id, name and description flags and caches it
 * until one of those setters clears the cache. Subfilters show a shared blank icon and other
 * filters show none.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.BlankIcon;

public class ExplorerFilter implements Comparable, IconProvider {
	
	/**
	 * One instance shared by every subfilter's getIcon.
	 */
	private static final BlankIcon ICON = new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 3);
		
	/**
	 * This filter's own parameter state, which copy duplicates through parameters.copy.
	 */
	private ExplorerParameters parameters = new ExplorerParameters();
	private boolean selected = false;
	/**
	 * It can differ from selected: setSelected sets both flags, while setExplicitSelected changes
	 * only this one.
	 */
	private boolean explicitSelected = false;
	private boolean selectAllParsByDefault = true;
	private final Filter filter;
	private boolean idVisible = false;
	private boolean nameVisible = true;
	private boolean descriptionVisible = false;
	/**
	 * Cached display text, where null means it is rebuilt on the next toString.
	 */
	private transient String toString = null;
	private boolean visible = true;

    public ExplorerFilter(Filter filter, boolean selectAllParsByDefault) {
        this.filter = filter;
        this.selectAllParsByDefault = selectAllParsByDefault;
    }
    
	public String getId() {
		return filter.getId();
	}
	
	public boolean isSubfilter() {
		return filter.isSubFilter();
	}
			
	public Iterator subFilterIterator() {
		return filter.subFilterIterator();
	}
					
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean aSelected) {
		selected = aSelected;
		explicitSelected = aSelected;
	}

	public boolean isExplicitSelected() {
		return explicitSelected;
	}

	public void setExplicitSelected(boolean explicitSelected) {
		this.explicitSelected = explicitSelected;
	}

	public ExplorerParameters getParameters() {
		return parameters;
	}

	public void apply(final ExplorerParameters eParams, final ExplorerLocations eLocations, final long currentTime) {
		// apply only switches items on and never hides one, so visibility from earlier calls
		// stays. eParams must hold an entry for every parameter id of the filter, or setVisible
		// fails on null.
		Parameters parameters = filter.getParameters();
		for (int i = 0, n = parameters.size(); i < n; i++) {
			Parameter param = parameters.get(i);
			ExplorerParameter eParam = eParams.get(param.getId());
			eParam.setVisible(true);
		}
		
		Locations locations = filter.getLocations();
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location loc = locations.get(i);
			// A parent location is shown when it is visible at currentTime, even if the child
			// itself is not.
			if (!loc.getParentLocation().isNone()) {
				assert loc.getParentLocation().getId() != null;

				ExplorerLocation parentLocation = eLocations.get(loc.getParentLocation().getId());
				assert parentLocation != null;

				if (parentLocation.getLocation().isVisible(currentTime))
					parentLocation.setVisible(true);
			}

			// The child is looked up only when visible, so an invisible child needs no entry in
			// eLocations.
			if (loc.isVisible(currentTime)) {
				ExplorerLocation eLoc = eLocations.get(loc.getId());
				eLoc.setVisible(true);
			}
		}
		
	}
	
	public boolean isLocationVisibleForParameter(final Location location, final Parameter parameter) {
		// Delegates entirely to the wrapped filter.
		if (filter.isLocationVisibleForParameter(location, parameter)) {
			return true;
		}
		return false;
	}
	
	public String toString() {
		if (toString == null) {
			// The id and name are added when their flags are set, and an empty or null description
			// is skipped. With all flags off the list is empty, and the parts are passed to
			// TextUtils.join with ';'.
			List<String> list = new ArrayList<String>(4);
			if (idVisible)
				list.add(filter.getId());
			if (nameVisible)
				list.add(filter.getName());
			if (descriptionVisible && (filter.getDescription() != null && filter.getDescription().length() > 0))
					list.add(filter.getDescription());
			toString = TextUtils.join(list.toArray(), ';', '\0');
		}
		return toString;		
	}

	public int compareTo(Object o)
	{
		return 0;
	}
	
	public boolean isSelectAllParsByDefault() {
		return selectAllParsByDefault;
	}

	public Filter getFilter() {
		return filter;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Icon getIcon() {
		return filter.isSubFilter() ? ICON : null;
	}
	
	/**
	 * The copy shares the wrapped filter and carries the default flag, selection and a copy of the
	 * parameters. Its explicit selection, visibility and display flags start at their defaults.
	 */
	public ExplorerFilter copy() {
		ExplorerFilter fltr = new ExplorerFilter(filter, selectAllParsByDefault);
		fltr.selected = selected;
		fltr.parameters = parameters.copy();
		return fltr;
	}

	public boolean isIdVisible() {
		return idVisible;
	}

	public void setIdVisible(boolean idVisible) {
		this.idVisible = idVisible;
		// Clears the cached text so toString rebuilds it with the new flag; the other two display
		// setters do the same.
		toString = null;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public void setNameVisible(boolean nameVisible) {
		this.nameVisible = nameVisible;
		toString = null;
	}

	public boolean isDescriptionVisible() {
		return descriptionVisible;
	}

	public void setDescriptionVisible(boolean descriptionVisible) {
		this.descriptionVisible = descriptionVisible;
		toString = null;
	}
				
}
