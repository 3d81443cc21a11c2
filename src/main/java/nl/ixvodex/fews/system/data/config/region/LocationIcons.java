/*
 * Gives configured icons to locations. It parses the location icon config file, looks up each
 * entry's icon id through Icons, and applies that icon either to each listed location id or to
 * every member of a referenced location set. Entries are handled in file order, and an icon only
 * replaces the default icon, so the first entry that reaches a location decides its icon. A file
 * that cannot be parsed is logged, and no icons are applied from it.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.LocationIconComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LocationIcons
{
    private static final Logger log = LogManager.getLogger();

    private LocationIcons()
    {
    }

    static void unmarshal(final ConfigFile file, final Locations locations, final LocationSets locationSets, final Icons icons)
    {
        Arguments.require
            .notNull(file)
            .notNull(locationSets)
            .notNull(icons);

        final LocationIconsComplexType locationIcons;

        try
        {
            locationIcons = file.unmarshal(LocationIconsComplexType.class);
        }
        catch (Exception e)
        {
            // A parse failure ends the whole call after logging, so none of the file's entries are
            // applied.
            log.error(e);
            return;
        }

        for (int i = 0, n = locationIcons.getLocationIconCount(); i < n; i++)
        {
            final LocationIconComplexType locationIcon = locationIcons.getLocationIcon(i);
            final String iconId = locationIcon.getIconId();
            // An unresolved icon id gives null, and the entry is then skipped without any log line
            // from this method.
            BufferedImageIcon icon = icons.get(iconId, null, file);
            if (icon != null)
            {
                final LocationIconComplexTypeChoice locationIconComplexTypeChoice = locationIcon.getLocationIconComplexTypeChoice();
                // An entry holds either a location set id or a list of location ids; without a set
                // id, the ids list is used, and it may be empty.
                if (locationIconComplexTypeChoice.getLocationSetId() == null)
                {
                    for (String locationId : locationIconComplexTypeChoice.getLocationId())
                    {
                        Location location = locations.get(locationId);
                        if (location == null)
                        {
                            // An unknown id only skips that one location; the remaining ids of the
                            // entry are still processed.
                            log.error("Location id %s for icon %s not found%n%s", locationId, iconId, file);
                            continue;
                        }
                        // The identity check against the default icon makes the first matching
                        // entry win; a later entry for the same location leaves the icon alone.
                        if (location.getIcon() == Location.getDefaultIcon())
                            location.initIcon(icon);
                    }
                }
                else
                {
                    String locationSetId = locationIconComplexTypeChoice.getLocationSetId();
                    LocationSet locationSet = locationSets.get(locationSetId);
                    if (locationSet == null)
                    {
                        log.error("Location set id %s for icon %s not found%n%s", locationSetId, iconId, file);
                        // An unknown set id skips only this entry and moves on to the next one.
                        continue;
                    }
                    // The same first-wins rule is applied to each set member that still has the
                    // default icon.
                    locationSet.forEachWhere(
                        location -> location.getIcon() == Location.getDefaultIcon(),
                        location -> location.initIcon(icon)
                    );
                }
            }
        }
    }
}
