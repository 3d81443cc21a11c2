package nl.ixvodex.fews.gui.plugin.watercoach.utils.io;

import java.awt.Color;
import java.io.File;

import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;

/**
 * Reads the water coach's own xml files (scripts, stories, dictionaries) that are files of a
 * scenario folder, not configuration files of the data store.
 */
public final class CastorUtils {

    private CastorUtils() {
    }

    public static <T> T parse(File file, Class<T> clasz) throws Exception {
        return nl.ixvodex.fews.common.config.CastorUtils.unmarshal(file, clasz);
    }

    public static Color createColorFromCastor(String color) throws Exception {
        return DataStoreCastorUtils.createColorFromCastor(color);
    }
}
