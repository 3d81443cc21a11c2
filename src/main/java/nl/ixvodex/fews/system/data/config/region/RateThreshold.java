/*
 * Holds a rate threshold's id, name and its up and down int ids, copied from a deprecated config
 * element or passed in directly; getName turns a missing name into an empty string.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType;

import org.exolab.castor.xml.ValidationException;

public class RateThreshold implements Threshold
{
	private String id;
	private String name;
	private int upIntId;
	private int downIntId;
	
	/**
	 * A null element throws; its fields are copied as read, with no checks.
	 */
	public RateThreshold( DeprecatedRateThresholdComplexType rateThreshold ) throws ValidationException
	{
		if ( rateThreshold == null )
			throw new IllegalArgumentException( "Argument 'RateThreshold' is null." );
		this.id = rateThreshold.getId();
		this.name = rateThreshold.getName();
		this.upIntId =  rateThreshold.getUpIntId();
		this.downIntId = rateThreshold.getDownIntId();
	}

	public RateThreshold( String id, String name, int upIntId, int downIntId )
	{
		this.id = id;
		this.name = name;
		this.upIntId = upIntId;
		this.downIntId = downIntId;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		if (name != null)
			return name;
		return new String("");
	}

	public int getUpIntId()
	{
		return upIntId;
	}

	public int getDownIntId()
	{
		return downIntId;
	}
}
