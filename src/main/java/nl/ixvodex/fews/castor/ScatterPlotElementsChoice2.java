package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ScatterPlotElementsChoice2 implements java.io.Serializable {
	
	// Defaults to true. The getter returns it even when nothing was set, so use
	// hasCreatePairsByMatchingParameter to tell the default from an explicit value.
	private boolean _createPairsByMatchingParameter = true;
	
	// A primitive boolean cannot be null, so this flag records whether the value was actually set.
	private boolean _has_createPairsByMatchingParameter;
	
	private MatchTimeSeriesPairBy _matchTimeSeriesPair;
	
	
	// -----------/
	// - Methods -/
	// -----------/
	
	public void deleteCreatePairsByMatchingParameter()
	{
		// Clears only the presence flag. The stored value stays, and the getter keeps returning
		// it.
		this._has_createPairsByMatchingParameter= false;
	}
	
	/**
	 * Returns the value of field 'createPairsByMatchingParameter'.
	 * 
	 * @return the value of field 'CreatePairsByMatchingParameter'.
	 */
	public boolean getCreatePairsByMatchingParameter()
	{
		return this._createPairsByMatchingParameter;
	}
	
	/**
	 * Returns the value of field 'matchTimeSeriesPair'.
	 * 
	 * @return the value of field 'MatchTimeSeriesPair'.
	 */
	public MatchTimeSeriesPairBy getMatchTimeSeriesPair()
	{
		return this._matchTimeSeriesPair;
	}
	
	/**
	 * Method hasCreatePairsByMatchingParameter.
	 * 
	 * @return true if the field
	 * CreatePairsByMatchingParameter has been set
	 */
	public boolean hasCreatePairsByMatchingParameter()
	{
		return this._has_createPairsByMatchingParameter;
	}
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}
	
	/**
	 * Sets the value of field 'createPairsByMatchingParameter'.
	 * 
	 * @param createPairsByMatchingParameter the value of field
	 * 'createPairsByMatchingParameter'.
	 */
	public void setCreatePairsByMatchingParameter(boolean createPairsByMatchingParameter)
	{
		this._createPairsByMatchingParameter = createPairsByMatchingParameter;
		// Setting the value also marks it present, so the optional-primitive handler treats it as
		// set when marshalling.
		this._has_createPairsByMatchingParameter = true;
	}
	
	/**
	 * Sets the value of field 'matchTimeSeriesPair'.
	 * 
	 * @param matchTimeSeriesPair the value of field
	 * 'matchTimeSeriesPair'.
	 */
	public void setMatchTimeSeriesPair(MatchTimeSeriesPairBy matchTimeSeriesPair)
	{
		this._matchTimeSeriesPair = matchTimeSeriesPair;
	}
	
	/**
	 * Method unmarshalScatterPlotElementsChoice2.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ScatterPlotElementsChoice2
	 */
	public static ScatterPlotElementsChoice2 unmarshalScatterPlotElementsChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (ScatterPlotElementsChoice2) Unmarshaller.unmarshal(ScatterPlotElementsChoice2.class, reader);
	}
	
	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
