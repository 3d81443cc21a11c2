package nl.ixvodex.fews.system.data.config.system;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CustomColorKeyComplexType;
import nl.ixvodex.fews.castor.CustomColorsComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Container for a default custom color
 */
@Immutable
public final class DefaultCustomColor {

    private static final Logger log = LogManager.getLogger();

    private final String name;
    private final Color color;

    public DefaultCustomColor(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Create a list of DefaultCustomColors from the custom colors system config file
     */
    public static List<DefaultCustomColor> create(ConfigFileSelection<Type.Systems> systemsConfigFiles) {
        // With no custom colors file the result is an empty list, never null.
        final ConfigFile file = systemsConfigFiles.get(SystemConfigType.CUSTOM_COLORS);

        final List<DefaultCustomColor> colors = new ArrayList<>();
        if (file == null) {
            return colors;
        }

        try {
            // Keys seen so far. The first entry for a key wins, and later entries with the same
            // key are logged and skipped.
            final Set<String> duplicateIds = new HashSet<>();
            final CustomColorsComplexType customColors = file.unmarshal(CustomColorsComplexType.class);
            for (int i = 0; i < customColors.getDefaultCustomColorKeys().getCustomColorKeyCount(); i++) {
                final CustomColorKeyComplexType customColor = customColors.getDefaultCustomColorKeys().getCustomColorKey(i);
                if (duplicateIds.contains(customColor.getKey())) {
                    log.error("Config.Error: Duplicate custom color found in customColor xml. element name: %s", customColor.getKey());
                } else {
                    duplicateIds.add(customColor.getKey());
                    colors.add(DataStoreCastorUtils.createFromCastor(customColor, file));
                }
            }
        } catch (Exception e) {
            log.error("Config.Error: Failed to read customColors config: %s", e);
        }

        return colors;
    }
}
