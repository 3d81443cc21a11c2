/*
 * Indexes transformations by id. createFromCastor builds each configured transformation and keeps
 * going when one fails. Any exception, including a repeated id, is logged as a configuration error
 * together with the config file, and that entry is dropped. The array is then trimmed to the
 * successful entries before it is indexed.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.TransformationComplexType;
import nl.ixvodex.fews.castor.TransformationsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class DeprecatedTransformations
{
    private static final Logger log = Logger.getLogger(DeprecatedTransformations.class);

    private final Map<String,DeprecatedTransformation> map;

    /**
     * j counts successes, so a repeated id keeps the first occurrence and skips later ones; the
     * set holds only the ids of entries that built.
     */
    public static DeprecatedTransformations createFromCastor(final TransformationsComplexType castor, final ConfigFile configFile) throws ValidationException
    {
        final DeprecatedTransformation[] transformations = new DeprecatedTransformation[castor.getTransformationCount()];
        final Set<String> set = new HashSet<String>(castor.getTransformationCount());

        int j=0;
        for(int i=0, n = castor.getTransformationCount(); i<n; i++)
        {
            final TransformationComplexType transformationComplexType = castor.getTransformation(i);
            try
            {
                final DeprecatedTransformation transformation = DeprecatedTransformation.createFromCastor(transformationComplexType);

                final boolean successful = set.add(transformation.getId());
                if(!successful)
                    throw new Exception("Duplicate transformation id found");
                
                transformations[j++] = transformation;
            }
            catch(Exception e)
            {
                log.error("Error.Conifg: Transformation id "+transformationComplexType.getId()+' '+ExceptionUtils.getMessage(e)+'\n'+configFile, e);
            }
        }
        return new DeprecatedTransformations(ObjectArrayUtils.resize(transformations, j));
    }

    public DeprecatedTransformations()
    {
        map = new HashMap<>(0);
    }

    /**
     * A later array entry whose id is already present replaces the earlier one; a null element
     * fails on getId.
     */
    public DeprecatedTransformations(final DeprecatedTransformation[] transformations)
    {
        if(transformations == null)
            throw new NullPointerException("argument RatingCurves");

        map = new HashMap<>(transformations.length);

        for(DeprecatedTransformation transformation:transformations)
            map.put(transformation.getId(),transformation);
    }

    public int size()
    {
        return map.size();
    }

    /**
     * Returns null for an unknown id.
     */
    public DeprecatedTransformation get(String id)
    {
        return map.get(id);
    }
}
