/*
 * Caches CoefficientSets per ConfigFile in a static map, so each file is unmarshalled and
 * validated once and later calls share that same instance.
 */
package nl.ixvodex.fews.system.data.config.coefficientsets;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TransformationCoefficientSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;

import org.exolab.castor.xml.ValidationException;

public class CoefficientSetsList
{
	/**
	 * NONE carries no state, since the class has no instance fields.
	 */
	public static final CoefficientSetsList NONE = new CoefficientSetsList();
	private static final Map<ConfigFile, CoefficientSets> cachedCoefficientSets = new HashMap<ConfigFile, CoefficientSets>();

	public static CoefficientSets createFromConfigFile(final ConfigFile configFile, final CoefficientSetsDescriptor descriptor)
		throws DataStoreException, ValidationException
	{
		// The descriptor matters only on the first call for a file, where it feeds error messages;
		// a cached hit ignores it. If unmarshalling or validation throws, nothing is stored and
		// the next call tries again.
		CoefficientSets coefficientSets = cachedCoefficientSets.get(configFile);
		if (coefficientSets == null)
		{
			final TransformationCoefficientSetsComplexType castor = configFile.unmarshal(TransformationCoefficientSetsComplexType.class);
			coefficientSets = CoefficientSets.createFromCastor(descriptor, castor);
			cachedCoefficientSets.put(configFile, coefficientSets);
		}
		return coefficientSets;
	}
}
