/*
 * Holds transformations keyed by id, built from parsed configuration. createFromCastor builds each
 * one through Transformation.createFromCastor; a validation failure or a duplicate id is logged
 * together with the config file and that entry is skipped, so one bad entry does not stop the rest
 * from loading. The accepted entries are passed as an array to the array constructor, which fills
 * the map.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TransformationComplexType;
import nl.ixvodex.fews.castor.TransformationsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class Transformations {

    private static final Logger log = Logger.getLogger(Transformations.class);
    private final Map<String, Transformation> map;

    public static Transformations createFromCastor(TransformationsComplexType castor, ConfigFile configFile) throws ValidationException {
        Transformation[] transformations = new Transformation[castor.getTransformationCount()];

        Set<String> set = new HashSet<String>(castor.getTransformationCount());
        int j = 0;
        // j counts accepted entries, filling transformations from index 0; the array is resized to
        // j before construction.
        for (int i = 0, n = castor.getTransformationCount(); i < n; i++) {
            TransformationComplexType transformationComplexType = castor.getTransformation(i);
            try {
                Transformation transformation = Transformation.createFromCastor(transformationComplexType);
                // The set keeps the ids seen so far, so the first occurrence wins: ids A, B, A
                // give A and B with j = 2, and the second A is logged.
                boolean successful = set.add(transformation.getId());
                if (!successful) {
                    throw new Exception("Duplicate transformation id found");
                }
                transformations[j++] = transformation;
            } catch (Exception e) {
                log.error("Error.Conifg: Transformation id " + transformationComplexType.getId() + " " + e.getMessage() + "\n" + configFile, e);
            }
        }
        return new Transformations(ObjectArrayUtils.resize(transformations, j));
    }

    public Transformations() {
        map = new HashMap<String, Transformation>(0);
    }

    /**
     * A null array throws; if the array holds an id twice, the later transformation replaces the
     * earlier in the map.
     */
    public Transformations(Transformation[] transformations) {
        if (transformations == null)
            throw new NullPointerException("argument RatingCurves");

        this.map = new HashMap<String, Transformation>(transformations.length);
        for (Transformation transformation : transformations)
            map.put(transformation.getId(), transformation);
    }

    public int size() {
        return map.size();
    }

    /**
     * Returns null for an unknown id.
     */
    public Transformation get(String id) {
        return map.get(id);
    }

}
