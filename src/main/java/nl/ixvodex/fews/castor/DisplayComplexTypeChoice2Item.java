package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class DisplayComplexTypeChoice2Item.
 *  */

public class DisplayComplexTypeChoice2Item implements Serializable
{

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _parentLocationId
	 */
	private String _parentLocationId;

	/**
	 * Field _parentLocationSetId
	 */
	private String _parentLocationSetId;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public DisplayComplexTypeChoice2Item()
	{
		// Both fields start as null and neither setter clears the other. So parentLocationId and
		// parentLocationSetId can both be non-null at once, and nothing here limits that.
		super();
	}//-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice2Item()

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'parentLocationId'.
	 * 
	 * @return the value of field 'ParentLocationId'.
	 */
	public String getParentLocationId(
	)
	{
		return this._parentLocationId;
	}//-- java.lang.String getParentLocationId() 

	/**
	 * Returns the value of field 'parentLocationSetId'.
	 * 
	 * @return the value of field 'ParentLocationSetId'.
	 */
	public String getParentLocationSetId(
	)
	{
		return this._parentLocationSetId;
	}//-- java.lang.String getParentLocationSetId() 

	/**
	 * Sets the value of field 'parentLocationId'.
	 * 
	 * @param parentLocationId the value of field 'parentLocationId'.
	 */
	public void setParentLocationId(
			final String parentLocationId)
	{
		// The string is stored as given, including null, with no trimming or checks.
		this._parentLocationId = parentLocationId;
	}//-- void setParentLocationId(java.lang.String) 

	/**
	 * Sets the value of field 'parentLocationSetId'.
	 * 
	 * @param parentLocationSetId the value of field
	 * 'parentLocationSetId'.
	 */
	public void setParentLocationSetId(
			final String parentLocationSetId)
	{
		this._parentLocationSetId = parentLocationSetId;
	}//-- void setParentLocationSetId(java.lang.String) 

}
