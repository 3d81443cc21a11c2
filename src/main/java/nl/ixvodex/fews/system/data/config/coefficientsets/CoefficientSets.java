/*
 * Holds the coefficient sets of one unmarshalled castor configuration, keyed by id, together with
 * the time zone declared for them. Instances are built only through createFromCastor, which checks
 * both arguments and then fills the map once. After that, callers only read the time zone and look
 * sets up by id.
 */
package nl.ixvodex.fews.system.data.config.coefficientsets;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType;
import nl.ixvodex.fews.castor.TransformationCoefficientSetsComplexType;
import nl.ixvodex.fews.system.data.config.region.CoefficientSetsDescriptor;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;

import org.exolab.castor.xml.ValidationException;

public class CoefficientSets
{
	/**
	 * LinkedHashMap keeps the sets in the order the configuration lists them.
	 */
	private final Map<String, TransformationCoefficientSetComplexType> map = new LinkedHashMap<String, TransformationCoefficientSetComplexType>();
	private TimeZone timeZone;

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public static CoefficientSets createFromCastor(final CoefficientSetsDescriptor descriptor, final TransformationCoefficientSetsComplexType castor)
		throws ValidationException
	{
		return new CoefficientSets(descriptor, castor);
	}

	private CoefficientSets(final CoefficientSetsDescriptor descriptor, final TransformationCoefficientSetsComplexType castor)
		throws ValidationException
	{
		// Both arguments are checked before anything is read, so a missing one fails with
		// IllegalArgumentException instead of a later NullPointerException.
		if (descriptor == null)
			throw new IllegalArgumentException("CoefficientSets: argument 'descriptor' missing");

		if (castor == null)
			throw new IllegalArgumentException("CoefficientSets: argument 'castor' missing");

		initialize(descriptor, castor);
	}

	private void initialize(final CoefficientSetsDescriptor descriptor, final TransformationCoefficientSetsComplexType castor)
		throws ValidationException
	{
		timeZone = CastorUtils.createTimeZoneFromCastor(castor.getTimeZone(), DateUtils.GMT);

		final TransformationCoefficientSetComplexType[] coefficientSets = castor.getCoefficientSet();
		for (int n = 0; n < coefficientSets.length; n++)
		{
			final String coefficientSetId = coefficientSets[n].getId();
			// A repeated id aborts construction with a ValidationException naming the descriptor,
			// so no instance is ever returned in which one set silently replaced another.
			if (map.containsKey(coefficientSetId))
			{
				throw new ValidationException("Invalid configuration: multiple coefficient sets defined with id '" + coefficientSetId + "' in coefficient sets config file '" + descriptor + "'.");
			}
			map.put(coefficientSetId, coefficientSets[n]);
		}
	}

	public TransformationCoefficientSetComplexType getCoefficientSet(final String coefficientSetId)
	{
		// Returns null when no set has the given id.
		return map.get(coefficientSetId);
	}
}
