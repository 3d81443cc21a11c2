package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup;
import nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType;

/**
 * Class MultipleTableLookupCoefficientSetComplexType.
 */
public class MultipleTableLookupCoefficientSetComplexType extends CoefficientSetBaseComplexType implements
		Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private SimpleTableLookupInterpolationEnumStringType		_interpolationType;

	/**
	 * Every field starts as null and stays null until a setter or unmarshalling fills it. The
	 * getters return the fields without checking them.
	 */
	private ExtrapolationTypeLookup	_extrapolationType;

	private String					_rowIndexLookupTable;

	private String					_columnIndexLookupTable;

	/**
	 * The setter stores this reference, not a copy, so later changes to the row object show
	 * through this field.
	 */
	private MultipleTableLookupRowComplexType	_outputLookupTable;

	//----------------/
	//- Constructors -/
	//----------------/

	public MultipleTableLookupCoefficientSetComplexType() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'columnIndexLookupTable'.
	 * 
	 * @return String
	 * @return the value of field 'columnIndexLookupTable'.
	 */
	public String getColumnIndexLookupTable() {
		return _columnIndexLookupTable;
	}

	/**
	 * Returns the value of field 'extrapolationType'.
	 * 
	 * @return ExtrapolationTypeLookup
	 * @return the value of field 'extrapolationType'.
	 */
	public ExtrapolationTypeLookup getExtrapolationType() {
		return _extrapolationType;
	}

	/**
	 * Returns the value of field 'interpolationType'.
	 * 
	 * @return SimpleTableLookupInterpolationEnumStringType
	 * @return the value of field 'interpolationType'.
	 */
	public SimpleTableLookupInterpolationEnumStringType getInterpolationType() {
		return _interpolationType;
	}

	/**
	 * Returns the value of field 'outputLookupTable'.
	 * 
	 * @return MultipleTableLookupRowComplexType
	 * @return MultipleTableLookupRowComplexType
	 */
	public MultipleTableLookupRowComplexType getOutputLookupTable() {
		return _outputLookupTable;
	}

	/**
	 * Returns the value of field 'rowIndexLookupTable'.
	 * 
	 * @return String
	 * @return the value of field 'rowIndexLookupTable'.
	 */
	public String getRowIndexLookupTable() {
		return _rowIndexLookupTable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		try {
			// Any ValidationException is turned into false here. Call validate() to get the
			// reason.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// ValidationException is declared because Castor can validate the object while marshalling
		// it.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'columnIndexLookupTable'.
	 * 
	 * @param columnIndexLookupTable
	 *            the value of field 'columnIndexLookupTable'.
	 */
	public void setColumnIndexLookupTable(final String columnIndexLookupTable) {
		this._columnIndexLookupTable = columnIndexLookupTable;
	}

	/**
	 * Sets the value of field 'extrapolationType'.
	 * 
	 * @param extrapolationType
	 *            the value of field 'extrapolationType'.
	 */
	public void setExtrapolationType(final ExtrapolationTypeLookup extrapolationType) {
		// Null is accepted and clears the setting.
		this._extrapolationType = extrapolationType;
	}

	/**
	 * Sets the value of field 'interpolationType'.
	 * 
	 * @param interpolationType
	 *            the value of field 'interpolationType'.
	 */
	public void setInterpolationType(final SimpleTableLookupInterpolationEnumStringType interpolationType) {
		this._interpolationType = interpolationType;
	}

	/**
	 * Sets the value of field 'outputLookupTable'.
	 * 
	 * @param outputLookupTable
	 *            the value of field 'outputLookupTable'.
	 */
	public void setOutputLookupTable(final MultipleTableLookupRowComplexType outputLookupTable) {
		this._outputLookupTable = outputLookupTable;
	}

	/**
	 * Sets the value of field 'rowIndexLookupTable'.
	 * 
	 * @param rowIndexLookupTable
	 *            the value of field 'rowIndexLookupTable'.
	 */
	public void setRowIndexLookupTable(final String rowIndexLookupTable) {
		this._rowIndexLookupTable = rowIndexLookupTable;
	}

	/**
	 * Method unmarshalMultipleTableLookupCoefficientSetComplexType.
	 * 
	 * @param reader
	 * @return MultipleTableLookupCoefficientSetComplexType
	 */
	public static nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType unmarshalMultipleTableLookupCoefficientSetComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is given this class as the target type.
		return (nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType)org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType.class, reader);
	}

	/**
	 * The Validator works from the runtime class of this object, so the rules applied are those
	 * for this subclass.
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
