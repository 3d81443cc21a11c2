/*
 * Loads the transformation definitions of a region from its TRANSFORMATIONS config file and keeps
 * them in a map keyed by id. create takes the file from the selection, unmarshals it and converts
 * each entry with DeprecatedTransformation.createFromCastor. Entries that convert are packed into
 * an array, which the private constructor then indexes by id. A missing file, or one that fails to
 * unmarshal, gives the shared NONE instance, whose map is empty; an entry that fails to convert is
 * logged and left out.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.TransformationComplexType;
import nl.ixvodex.fews.castor.TransformationsComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeprecatedTransformations implements None {
    private static final Logger log = LogManager.getLogger();

    public static final DeprecatedTransformations NONE = new DeprecatedTransformations();
    private final Map<String, DeprecatedTransformation> map;

    static DeprecatedTransformations create(ConfigFileSelection<Type.Regions> configFileSelection) {
        Arguments.require.notNull(configFileSelection);

        ConfigFile configFile = configFileSelection.get(RegionConfigType.TRANSFORMATIONS);
        // Without a transformations file the result is NONE, so size() is 0 and get returns null
        // for every id.
        if (configFile == null) {
            return NONE;
        }
        TransformationsComplexType transformationsCastor;
        try {
            transformationsCastor = configFile.unmarshal(TransformationsComplexType.class);
        } catch (Exception e) {
            log.error(e);
            return NONE;
        }

        // The array is sized for every entry, and count tracks how many slots are filled by
        // entries that converted.
        DeprecatedTransformation[] transformations = new DeprecatedTransformation[transformationsCastor.getTransformationCount()];
        HashSet<String> ids = new HashSet<String>(transformationsCastor.getTransformationCount());
        int count = 0;
        for (int i = 0, n = transformationsCastor.getTransformationCount(); i < n; i++) {
            TransformationComplexType transformationCastor = transformationsCastor.getTransformation(i);
            try {
                DeprecatedTransformation transformation = DeprecatedTransformation.createFromCastor(transformationCastor, configFile);
                // This runs inside the try, so if it throws, the entry is logged and not stored.
                CollectionUtils.extend(ids, transformation.getId());
                transformations[count++] = transformation;
            } catch (Exception e) {
                log.error("Config.Error: Transformation id %s %s%n%s", transformationCastor.getId(), e, configFile);
            }
        }
        // The array is cut down to the filled slots: for example, 5 entries with 1 failing give an
        // array of 4.
        return new DeprecatedTransformations(DeprecatedTransformation.clasz.resizeArray(transformations, count));
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private DeprecatedTransformations() {
        map = new HashMap<String, DeprecatedTransformation>(0);
    }

    private DeprecatedTransformations(DeprecatedTransformation[] parameters) {
        Arguments.require.notNull(parameters);
        map = new HashMap<String, DeprecatedTransformation>(parameters.length);
        for (DeprecatedTransformation parameter : parameters) {
            // If two entries share an id, the later one replaces the earlier one in the map.
            map.put(parameter.getId(), parameter);
        }
    }

    public int size() {
        return map.size();
    }

    /**
     * Returns null for an unknown id, and for every id on NONE.
     */
    @Nullable
    public DeprecatedTransformation get(String transformationId) {
        return map.get(transformationId);
    }

    /**
     * This is an identity check, so an instance built from a file whose entries all failed is
     * empty but is not none.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
