package nl.ixvodex.archive.client;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The locations and parameters of the observed data sets the catalogue found for an area and
 * period (ElasticSearchClient.parseLocationsAndParameters: location id to its parameter ids).
 */
public class ParameterLocationResponse
{
	private final Set<String> internalLocations = new LinkedHashSet<String>();
	private final Set<String> internalParameters = new LinkedHashSet<String>();

	public ParameterLocationResponse(Map<String, Set<String>> parametersByLocation)
	{
		for (Map.Entry<String, Set<String>> entry : parametersByLocation.entrySet())
		{
			internalLocations.add(entry.getKey());
			internalParameters.addAll(entry.getValue());
		}
	}

	public Set<String> getInternalLocations()
	{
		return Collections.unmodifiableSet(internalLocations);
	}

	public Set<String> getInternalParameters()
	{
		return Collections.unmodifiableSet(internalParameters);
	}

	/**
	 * The catalogue's ids of a parameter. The catalogue of this client keeps the archive's own ids
	 * (no id map between them), so these are the id itself.
	 */
	public Set<String> getExternalParameterIds(String internalParameterId)
	{
		return Collections.singleton(internalParameterId);
	}

	/**
	 * The catalogue's ids of a location; as for parameters, the id itself.
	 */
	public Set<String> getExternalLocationIds(String internalLocationId)
	{
		return Collections.singleton(internalLocationId);
	}
}
