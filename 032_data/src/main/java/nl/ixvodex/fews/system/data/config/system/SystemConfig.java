/*
 * Reads the color schemes, the default custom colors and the archives from a selection of system
 * config files. This happens in the private constructor, which is reached only through unmarshal.
 * The results are then served by index, by id, as an array or as a list. applyDefaultCustomColors
 * pushes each default custom color into the CustomColors registry by name.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.colors.CustomColors;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

/**
 * Container for the archives, color schemes and default custom colors read from the system config files
 */
public final class SystemConfig {

    @Nullable
    private List<ColorScheme> colorSchemes = null;

    private List<DefaultCustomColor> defaultCustomColors = null;
    private final Archives archives;

    /**
     * All three lists are built here, in this order, and the fields are not assigned anywhere else
     * afterwards.
     */
    private SystemConfig(ConfigFileSelection<Type.Systems> systemsConfig) {
        Arguments.require.notNull(systemsConfig);
        colorSchemes = ColorScheme.create(systemsConfig);
        defaultCustomColors = DefaultCustomColor.create(systemsConfig);
        archives = Archives.create(systemsConfig);
    }

    public ColorScheme getColorScheme(int index) {
        ColorScheme colorScheme = null;
        // Gives null when there are no schemes or the index is past the end. For example, with two
        // schemes index 2 returns null instead of throwing.
        if (colorSchemes != null && colorSchemes.size() > index) {
            colorScheme = colorSchemes.get(index);
        }
        return colorScheme;
    }

    public static SystemConfig unmarshal(ConfigFileSelection<Type.Systems> systemsConfigFiles) {
        Arguments.require.notNull(systemsConfigFiles);

        return new SystemConfig(systemsConfigFiles);
    }

    public Archives getArchives() {
        return archives;
    }

    @Nullable
    public ColorScheme getColorScheme(String id) {
        if (colorSchemes == null)
            {return null;}
        // Scans in list order, so if two schemes share an id the first one is returned.
        for (ColorScheme colorScheme : colorSchemes) {
            if (TextUtils.equals(colorScheme.getId(), id))
                {return colorScheme;}
        }
        return null;
    }

    public ColorScheme[] getColorSchemes() {
        return ColorScheme.clasz.newArrayFrom(colorSchemes);
    }

    @Nullable
    public String[] getColorSchemeIds() {
        // Gives null, not an empty array, both when the list is null and when it is empty, so
        // callers must check for null.
        if (colorSchemes == null || colorSchemes.isEmpty())
            {return null;}
        return Clasz.strings.newArrayFromMapped(colorSchemes, ColorScheme::getId);
    }

    /**
     * Get the list of default custom colors
     */
    public List<DefaultCustomColor> getDefaultCustomColors() {
        return defaultCustomColors;
    }

    /**
     * Apply all the default custom colors
     */
    public void applyDefaultCustomColors() {
        // Walks the list in order and passes each entry's name and color to
        // CustomColors.setDefaultCustomColor.
        for (DefaultCustomColor customColor : defaultCustomColors)
            {CustomColors.setDefaultCustomColor(customColor.getName(), customColor.getColor());}
    }
}
