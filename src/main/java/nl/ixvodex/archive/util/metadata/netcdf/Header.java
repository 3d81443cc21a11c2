/*
 * Describes one NetCDF content header, which has a parameter, an optional ensemble id and a fixed
 * list of domain parameters. It also holds the locations and ensemble members gathered for it.
 * isSuitable reports whether a parameter, a list of domain parameters and an ensemble match this
 * header, and add grows the header with a location or a member. createComplexType copies the
 * collected state into the archive's content header type.
 */
package nl.ixvodex.archive.util.metadata.netcdf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import nl.ixvodex.fews.castor.archive.ContentHeaderComplexType;
import nl.ixvodex.util.TextUtils;

public class Header
{
	/**
	 * Because this is a set, adding a location twice has no effect, whereas ensembleMembers is a
	 * list.
	 */
	private final Set<String> locationIds = new HashSet<String>();
	private final String parameterId;
	private final String ensembleId;
	private final ArrayList<String> domainParameterIds;
	private final ArrayList<String> ensembleMembers = new ArrayList<String>();

	public Header( final String parameterID, final String ensembleId, final ArrayList<String> domainParameterIds )
	{
		this.parameterId = parameterID;
		this.ensembleId = ensembleId;
		this.domainParameterIds = domainParameterIds;
	}

	/**
	 * The constant 2 is added even when ensembleId is null. For example, 3 locations, no members
	 * and 1 domain parameter give 6.
	 */
	public int size()
	{
		return locationIds.size() + ensembleMembers.size() + domainParameterIds.size() + 2; // locations, ensemblemembers,
																							// domainparameters, parameter,
																							// ensemble
	}

	public void addLocation( final String locationId )
	{
		locationIds.add( locationId );
	}

	public void addEnsembleMember( final String ensembleMemberId )
	{
		ensembleMembers.add( ensembleMemberId );
	}

	/**
	 * Starts with one location already stored. A null member is left out, so the member list can
	 * start empty.
	 */
	public Header( final String parameterID, final String locationId, final String ensembleId, final String ensembleMemberId,
			final ArrayList<String> domainParameterIds )
	{
		this.parameterId = parameterID;
		locationIds.add( locationId );
		this.ensembleId = ensembleId;
		if( ensembleMemberId != null )
		{
			ensembleMembers.add( ensembleMemberId );
		}
		this.domainParameterIds = domainParameterIds;
	}

	/**
	 * Domain parameters match when the counts are equal and each given id appears in this header,
	 * in any order. For the ensemble, the explicit case where both are null or both are "main"
	 * returns true at once, and every other pairing is decided by TextUtils.equals.
	 */
	public boolean isSuitable( final String parameter, final ArrayList<String> domainParameters, final String ensemble )
	{
		if( !TextUtils.equals( parameter, parameterId ) )
		{
			return false;
		} // parameter

		if( domainParameters.size() != domainParameterIds.size() )
		{
			return false;
		}
		for( int i = 0; i < domainParameters.size(); i++ )
		{
			if( !domainParameterIds.contains( domainParameters.get( i ) ) )
			{
				return false;
			}
		} // domain parameters

		if( ( ensemble == null && ensembleId == null ) || ( Objects.equals( ensemble, "main" ) && "main".equals( ensembleId ) ) )
		{
			return true;
		}
		else
		{
			return TextUtils.equals( ensemble, ensembleId ); // ensemble id
		}
	}

	public int getDomainParameterCount()
	{
		return domainParameterIds.size();
	}

	public Set<String> getLocationIds()
	{
		return locationIds;
	}

	/**
	 * The location is stored when there is no ensemble, the ensemble is "main", or the member is
	 * already known. Otherwise only the new member is recorded, and this call does not store the
	 * location.
	 */
	public void add( final String location, final String ensemble, final String ensembleMember )
	{
		if( ensemble == null || ensemble.equals( "main" ) || ensembleMembers.contains( ensembleMember ) )
		{
			locationIds.add( location );
		}
		else
		{
			ensembleMembers.add( ensembleMember );
		}
	}

	public String getParameterId()
	{
		return parameterId;
	}

	/**
	 * Locations keep the set's order and domain parameters keep their list order. The ensemble id
	 * and members are written only when ensembleId is not null.
	 */
	public ContentHeaderComplexType createComplexType()
	{
		final ContentHeaderComplexType contentHeaderComplexType = new ContentHeaderComplexType();
		contentHeaderComplexType.setLocationId( locationIds.toArray( new String[ locationIds.size() ] ) );
		contentHeaderComplexType.setParameterId( parameterId );
		for( int i = 0; i < domainParameterIds.size(); i++ )
		{
			contentHeaderComplexType.addDomainParameterId( domainParameterIds.get( i ) );
		}
		if( ensembleId != null )
		{
			contentHeaderComplexType.setEnsembleId( ensembleId );
			contentHeaderComplexType.setEnsembleMemberId( ensembleMembers.toArray( new String[ ensembleMembers.size() ] ) );
		}

		return contentHeaderComplexType;
	}
}
