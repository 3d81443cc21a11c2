package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FilterComplexTypeChoiceSequence2.
 */
public class FilterComplexTypeChoiceSequence2 implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private FilterComplexTypeChoiceSequence2Choice _filterComplexTypeChoiceSequence2Choice;

	/**
	 * Constraints filter by location,parameter or qualifier id. The
	 * constraint filter will be matched on wild-cards.
	 */
	private ConstraintsComplexType _locationConstraints;

	/**
	 * Constraints filter by location,parameter or qualifier id. The
	 * constraint filter will be matched on wild-cards.
	 */
	private ConstraintsComplexType _parameterConstraints;

	/**
	 * Constraints filter by location,parameter or qualifier id. The
	 * constraint filter will be matched on wild-cards.
	 */
	private ConstraintsComplexType _qualifierConstraints;

	/**
	 * Defines the grouping of the filter (location,parameter or
	 * locationParameter)
	 */
	private GroupByComplexType _groupBy;

	public FilterComplexTypeChoiceSequence2() {
		super();
	} //-- nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence2()

	/**
	 * All fields start null and stay null until set. Each getter returns null for anything not
	 * configured.
	 */
	public FilterComplexTypeChoiceSequence2Choice getFilterComplexTypeChoiceSequence2Choice() {
		return this._filterComplexTypeChoiceSequence2Choice;
	} //-- FilterComplexTypeChoiceSequence2Choice getFilterComplexTypeChoiceSequence2Choice()

	public int getTimeSeriesSetsIdCount() {
		return _filterComplexTypeChoiceSequence2Choice == null ? 0 : _filterComplexTypeChoiceSequence2Choice.getTimeSeriesSetsIdCount();
	}

	public java.lang.String getTimeSeriesSetsId(int index) throws java.lang.IndexOutOfBoundsException {
		if (_filterComplexTypeChoiceSequence2Choice == null) throw new IndexOutOfBoundsException("getTimeSeriesSetsId: Index value '" + index + "' not in range [0..-1]");
		return _filterComplexTypeChoiceSequence2Choice.getTimeSeriesSetsId(index);
	}

	public GroupByComplexType getGroupBy()
	{
		return this._groupBy;
	} //-- GroupByComplexType getGroupBy()

	/**
	 * Location, parameter and qualifier constraints are separate references of one type, and
	 * setting one leaves the others unchanged.
	 */
	public ConstraintsComplexType getLocationConstraints()
	{
		return this._locationConstraints;
	} //-- ConstraintsComplexType getLocationConstraints()

	public ConstraintsComplexType getParameterConstraints()
	{
		return this._parameterConstraints;
	} //-- ConstraintsComplexType getParameterConstraints()

	public ConstraintsComplexType getQualifierConstraints()
	{
		return this._qualifierConstraints;
	} //-- ConstraintsComplexType getQualifierConstraints()

	/**
	 * Only ValidationException becomes false. Other exceptions propagate to the caller.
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
	} //-- boolean isValid()

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	public void setFilterComplexTypeChoiceSequence2Choice(FilterComplexTypeChoiceSequence2Choice filterComplexTypeChoiceSequence2Choice)
	{
		this._filterComplexTypeChoiceSequence2Choice = filterComplexTypeChoiceSequence2Choice;
	} //-- void setFilterComplexTypeChoiceSequence2Choice(FilterComplexTypeChoiceSequence2Choice)

	/**
	 * Stores the reference as given, so later changes to that object show through getGroupBy.
	 */
	public void setGroupBy(GroupByComplexType groupBy)
	{
		this._groupBy = groupBy;
	} //-- void setGroupBy(GroupByComplexType)

	public void setLocationConstraints(ConstraintsComplexType locationConstraints)
	{
		this._locationConstraints = locationConstraints;
	} //-- void setLocationConstraints(ConstraintsComplexType)

	public void setParameterConstraints(ConstraintsComplexType parameterConstraints)
	{
		this._parameterConstraints = parameterConstraints;
	} //-- void setParameterConstraints(ConstraintsComplexType)

	public void setQualifierConstraints(ConstraintsComplexType qualifierConstraints)
	{
		this._qualifierConstraints = qualifierConstraints;
	} //-- void setQualifierConstraints(ConstraintsComplexType)

	/**
	 * Castor parses the reader into a new instance. The cast holds because this class is the
	 * requested target type.
	 */
	public static FilterComplexTypeChoiceSequence2 unmarshalFilterComplexTypeChoiceSequence2(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (FilterComplexTypeChoiceSequence2) Unmarshaller.unmarshal(FilterComplexTypeChoiceSequence2.class, reader);
	} //-- FilterComplexTypeChoiceSequence2 unmarshalFilterComplexTypeChoiceSequence2(java.io.Reader)

	/**
	 * A fresh Castor Validator checks this object against its descriptor rules.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate()

}
