/*
 * Collects the locations shown by the display groups linked to a topology segment node. For each
 * linked display group id it finds the node in the display groups tree and unmarshals that node's
 * config file. It then walks every display group and its choices, adding the original locations of
 * each display to a set the caller supplies. Locations are only added to that set, never removed
 * or returned, so one set can gather locations over several calls; the set drops repeated
 * locations itself.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.util.HashMap;
import java.util.Set;

import nl.ixvodex.fews.castor.DisplayComplexType;
import nl.ixvodex.fews.castor.DisplayGroupComplexType;
import nl.ixvodex.fews.castor.DisplayGroupsComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TabularConfigFilesDisplayGroupsUtils
{
    private static final Logger log = LogManager.getLogger();

    private TabularConfigFilesDisplayGroupsUtils()
    {
    }

    /**
     * A node without display group ids adds nothing, and ids not found in the tree are skipped. A
     * data store failure on one id is logged, and the loop goes on with the next id.
     */
    static void getLocationsForSegmentNode(SegmentNode segmentNode, Set<Location> selectedLocations, FewsEnvironment environment)
    {
        final String[] displayGroupIds = segmentNode.getDisplayGroupIds() == null ? Clasz.strings.emptyArray() : segmentNode.getDisplayGroupIds();
        if (displayGroupIds.length > 0)
        {
            // Built once per call, and only when there is at least one id, from the environment's
            // current data store, region config, system time and visibility setting.
            final DisplayGroups displayGroups = DisplayGroups.getInstance(environment.getDataStore(), environment.getRegionConfig(), false, environment.getSystemTime(), environment.isShowLocationsOutsideVisibilityPeriod());
            for (final String id : displayGroupIds)
            {
                DisplayGroups.Node node = displayGroups.getNode(id);
                if (node != null)
                {
                    try
                    {
                        final DisplayGroupsComplexType displayGroupComplexType = node.getConfigFile().unmarshal(DisplayGroupsComplexType.class);
                        for (int i = 0; i < displayGroupComplexType.getDisplayGroupCount(); ++i)
                        {
                            final DisplayGroupComplexType displayGroup = displayGroupComplexType.getDisplayGroup(i);
                            for (int j = 0; j < displayGroup.getDisplayGroupComplexTypeChoiceCount(); ++j)
                            {
                                final DisplayComplexType display = displayGroup.getDisplayGroupComplexTypeChoice()[j].getDisplayGroupComplexTypeChoiceItem().getDisplay();
                                // Choice items that hold something other than a display are
                                // skipped.
                                if (display != null)
                                {
                                    final Locations locations = DisplayGroups.getAllOriginalLocations(display, new HashMap(), environment.getRegionConfig(), ConfigFile.NONE);
                                    if (locations != null)
                                    {
                                        for (int k = 0; k < locations.size(); ++k)
                                        {
                                            final Location castorLocation = locations.get(k);
                                            // Adding to a set means a location shown by several
                                            // displays or groups appears only once.
                                            selectedLocations.add(castorLocation);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    catch (DataStoreException e)
                    {
                        log.error("Error getting locations for related display groups of selected topology node. %s", e);
                    }
                }
            }
        }
    }
}
