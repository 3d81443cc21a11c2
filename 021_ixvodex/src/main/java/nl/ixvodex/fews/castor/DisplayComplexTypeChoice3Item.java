package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class DisplayComplexTypeChoice3Item.
 *  */

public class DisplayComplexTypeChoice3Item implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _thresholdLocationId
	 */
	private String _thresholdLocationId;

	/**
	 * Field _thresholdLocationSetId
	 */
	private String _thresholdLocationSetId;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DisplayComplexTypeChoice3Item()
	{
		// Both threshold fields start as null and are independent. Setting one leaves the other as
		// it was, so both may be non-null, and no check here restricts that.
		super();
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'thresholdLocationId'.
	 * 
	 * @return the value of field 'ThresholdLocationId'.
	 */
	public String getThresholdLocationId(
	)
	{
		return this._thresholdLocationId;
	}//-- java.lang.String getThresholdLocationId() 

	/**
	 * Returns the value of field 'thresholdLocationSetId'.
	 * 
	 * @return the value of field 'ThresholdLocationSetId'.
	 */
	public String getThresholdLocationSetId(
	)
	{
		return this._thresholdLocationSetId;
	}//-- java.lang.String getThresholdLocationSetId() 

	/**
	 * Sets the value of field 'thresholdLocationId'.
	 * 
	 * @param thresholdLocationId the value of field
	 * 'thresholdLocationId'.
	 */
	public void setThresholdLocationId(
			final String thresholdLocationId)
	{
		// The string is stored as given, without trimming or null checks. The getter returns that
		// same reference.
		this._thresholdLocationId = thresholdLocationId;
	}//-- void setThresholdLocationId(java.lang.String) 

	/**
	 * Sets the value of field 'thresholdLocationSetId'.
	 * 
	 * @param thresholdLocationSetId the value of field
	 * 'thresholdLocationSetId'.
	 */
	public void setThresholdLocationSetId(
			final String thresholdLocationSetId)
	{
		this._thresholdLocationSetId = thresholdLocationSetId;
	}//-- void setThresholdLocationSetId(java.lang.String) 

}
