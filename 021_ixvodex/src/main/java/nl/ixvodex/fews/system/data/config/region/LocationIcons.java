/*
 * Reads the location-icons configuration and gives locations their map icons. Each icon is named
 * by id and loaded through the icon file selection. The image is read once and cached by id, then
 * handed to the locations named in each entry, listed one by one or through a location set. A
 * location only takes an icon while it still has the default one. If the configuration file is
 * absent, only a warning is logged. An icon that cannot be loaded is logged, and its entry is
 * skipped.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.LocationIconComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class LocationIcons {
    private static final Logger log = Logger.getLogger(RegionConfig.class);

    private LocationIcons() {
    }

    /**
     * Icons are assigned as a side effect on the Location objects, so nothing is returned.
     * Configuration problems are logged rather than thrown, and only the unmarshal step itself can
     * raise a DataStoreException.
     */
    static void unmarshal(ConfigFile configFile, Locations locations, LocationSets locationSets,
                                 ConfigFileSelection<IconDescriptor> iconFiles) throws DataStoreException {
        if (configFile == null) {
            log.warn("There is no 'LocationIcons' configuration file available.");
            return;
        }
        LocationIconsComplexType locationIconsComplexType = configFile.unmarshal(LocationIconsComplexType.class);
        // With no root dir, icon paths stay relative to the icon file selection; otherwise they
        // are prefixed with the region dir plus the configured root dir.
        String locIconsDir = locationIconsComplexType.getRootDir() == null ? null : FewsInstance.getRegionDir() + "/" + locationIconsComplexType.getRootDir();
        Map<String, Icon> icons = new HashMap<String, Icon>(locationIconsComplexType.getLocationIconCount());
        for (int i = 0, n = locationIconsComplexType.getLocationIconCount(); i < n; i++) {
            LocationIconComplexType locationIconComplexType = locationIconsComplexType.getLocationIcon(i);
            String iconId = locationIconComplexType.getIconId();
            // Caching means entries that share an icon id reuse one Icon. A failed load is not
            // cached, so each later entry with that id tries again and logs again.
            Icon icon = icons.get(iconId);
            if (icon == null) {
                try {
                    icon = createIcon(iconFiles, locIconsDir, iconId);
                } catch (Exception e) {
                    log.error("Config.Error: icon id "+iconId+" "+ ExceptionUtils.getMessage(e)+'\n'+configFile, e);
                }
                // Without an icon there is nothing to assign, so the whole entry, including its
                // locations, is skipped.
                if (icon == null) continue;
                icons.put(iconId, icon);
            }
            LocationIconComplexTypeChoice choice = locationIconComplexType.getLocationIconComplexTypeChoice();
            // The choice holds either a location set id or explicit location ids; a null set id
            // selects the explicit list.
            if (choice.getLocationSetId() == null) {
                String[] locationIds = choice.getLocationId();
                for (int j = 0; j < locationIds.length; j++) {
                    String locationId = locationIds[j];
                    Location location = locations.get(locationId);
                    // Because initIcon is only called while the icon is still the default, the
                    // first entry in the file that reaches a location wins and later entries leave
                    // it unchanged.
                    if (location == null)
                        log.error("Location id " + locationId + " for icon " + iconId +" not found\n" + configFile);
                    else if (location.getIcon() == Location.DEFAULT_ICON)
                        location.initIcon(icon);
                }
            } else {
                String locationSetId = choice.getLocationSetId();
                LocationSet locationSet = locationSets.get(locationSetId);
                if (locationSet == null)
                    log.error("Location set id " + locationSetId + " for icon " + iconId +  " not found\n" + configFile);
                else
                    for (int j = 0, m = locationSet.size(); j < m; j++) {
                        Location location = locationSet.get(j);
                        if (location.getIcon() == Location.DEFAULT_ICON)
                            location.initIcon(icon);
                    }
            }
        }
    }

    private static Icon createIcon(ConfigFileSelection<IconDescriptor> iconFiles, String locIconsDir, String iconId) throws IOException {
        // An id without a dot gets ".gif" appended: "river" becomes "river.gif", while "river.png"
        // is used as is. With a root dir "icons" the lookup path becomes
        // "<regionDir>/icons/river.gif".
        String fileName = iconId.contains(".")? iconId : iconId+".gif";
        String path = locIconsDir == null ? fileName : locIconsDir + '/' + fileName;
        ConfigFile iconFile = iconFiles.get(path);
        // This exception is caught and logged by the caller, which then skips the entry.
        if (iconFile == null) throw new IOException("Icon " + path + " not found");
        InputStream inputStream = iconFile.createInputStream();
        try {
            BufferedImage image = ImageIO.read(inputStream);
            return new ImageIcon(image);
        } finally {
            inputStream.close();
        }
    }
}
