package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * Holds ten alternative structure transformations, one field each, covering weir and pump
 * variants. Every setter assigns only its own field and never clears the others, so several can be
 * non-null at once. Callers must test each getter for null to find the one that was set.
 */
public class StructureTransformationChoiceComplexType implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private StructureCrumpWeirComplexType _crumpWeir;

	private StructureCrumpWeirBackwaterComplexType _crumpWeirBackwater;

	private StructureFlatVWeirComplexType _flatVWeir;

	private StructureFlatVWeirBackwaterComplexType _flatVWeirBackwater;

	private StructureGeneralWeirFixedHeightComplexType _generalWeirFixedHeight;

	private StructureGeneralWeirVariableHeightComplexType _generalWeirVariableHeight;

	private StructurePumpFixedDischargeComplexType _pumpFixedDischarge;

	private StructurePumpHeadDischargeTableComplexType _pumpHeadDischargeTable;

	private StructurePumpSpeedDischargeTableComplexType _pumpSpeedDischargeTable;

	/**
	 * Speed/head/discharge pump alternative; its table choices and records are held by the
	 * StructurePumpSpeedHeadDischargeTable classes.
	 */
	private StructurePumpSpeedHeadDischargeTableComplexType _pumpSpeedHeadDischargeTable;

	//----------------/
	//- Constructors -/
	//----------------/

	public StructureTransformationChoiceComplexType() {
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'crumpWeir'.
	 * 
	 * @return StructureCrumpWeirComplexType
	 * @return the value of field 'crumpWeir'.
	 */
	public StructureCrumpWeirComplexType getCrumpWeir() {
		// Returns null until setCrumpWeir has been called; the same holds for every other getter
		// in this class.
		return this._crumpWeir;
	}

	/**
	 * Returns the value of field 'crumpWeirBackwater'.
	 * 
	 * @return StructureCrumpWeirBackwaterComplexType
	 * @return the value of field 'crumpWeirBackwater'.
	 */
	public StructureCrumpWeirBackwaterComplexType getCrumpWeirBackwater() {
		return this._crumpWeirBackwater;
	}

	/**
	 * Returns the value of field 'flatVWeir'.
	 * 
	 * @return StructureFlatVWeirComplexType
	 * @return the value of field 'flatVWeir'.
	 */
	public StructureFlatVWeirComplexType getFlatVWeir() {
		return this._flatVWeir;
	}

	/**
	 * Returns the value of field 'flatVWeirBackwater'.
	 * 
	 * @return StructureFlatVWeirBackwaterComplexType
	 * @return the value of field 'flatVWeirBackwater'.
	 */
	public StructureFlatVWeirBackwaterComplexType getFlatVWeirBackwater() {
		return this._flatVWeirBackwater;
	}

	/**
	 * Returns the value of field 'generalWeirFixedHeight'.
	 * 
	 * @return StructureGeneralWeirFixedHeightComplexType
	 * @return the value of field 'generalWeirFixedHeight'.
	 */
	public StructureGeneralWeirFixedHeightComplexType getGeneralWeirFixedHeight() {
		return this._generalWeirFixedHeight;
	}

	/**
	 * Returns the value of field 'generalWeirVariableHeight'.
	 * 
	 * @return StructureGeneralWeirVariableHeightComplexType
	 * @return the value of field 'generalWeirVariableHeight'.
	 */
	public StructureGeneralWeirVariableHeightComplexType getGeneralWeirVariableHeight() {
		return this._generalWeirVariableHeight;
	}

	/**
	 * Returns the value of field 'pumpFixedDischarge'.
	 * 
	 * @return StructurePumpFixedDischargeComplexType
	 * @return the value of field 'pumpFixedDischarge'.
	 */
	public StructurePumpFixedDischargeComplexType getPumpFixedDischarge() {
		return this._pumpFixedDischarge;
	}

	/**
	 * Returns the value of field 'pumpHeadDischargeTable'.
	 * 
	 * @return StructurePumpHeadDischargeTableComplexType
	 * @return the value of field 'pumpHeadDischargeTable'.
	 */
	public StructurePumpHeadDischargeTableComplexType getPumpHeadDischargeTable() {
		return this._pumpHeadDischargeTable;
	}

	/**
	 * Returns the value of field 'pumpSpeedDischargeTable'.
	 * 
	 * @return StructurePumpSpeedDischargeTableComplexType
	 * @return the value of field 'pumpSpeedDischargeTable'.
	 */
	public StructurePumpSpeedDischargeTableComplexType getPumpSpeedDischargeTable() {
		return this._pumpSpeedDischargeTable;
	}

	/**
	 * Returns the value of field 'pumpSpeedHeadDischargeTable'.
	 * 
	 * @return StructurePumpSpeedHeadDischargeTableComplexType
	 * @return the value of field 'pumpSpeedHeadDischargeTable'.
	 */
	public StructurePumpSpeedHeadDischargeTableComplexType getPumpSpeedHeadDischargeTable() {
		return this._pumpSpeedHeadDischargeTable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException becomes false; other exceptions from validate() still
		// propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Writes this object through Castor's static Marshaller; failures surface as
		// MarshalException or ValidationException.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'crumpWeir'.
	 * 
	 * @param crumpWeir the value of field 'crumpWeir'.
	 */
	public void setCrumpWeir(
			StructureCrumpWeirComplexType crumpWeir) {
		// Passing null clears this alternative only; the other nine fields keep their values.
		this._crumpWeir = crumpWeir;
	}

	/**
	 * Sets the value of field 'crumpWeirBackwater'.
	 * 
	 * @param crumpWeirBackwater the value of field
	 * 'crumpWeirBackwater'.
	 */
	public void setCrumpWeirBackwater(
			StructureCrumpWeirBackwaterComplexType crumpWeirBackwater) {
		this._crumpWeirBackwater = crumpWeirBackwater;
	}

	/**
	 * Sets the value of field 'flatVWeir'.
	 * 
	 * @param flatVWeir the value of field 'flatVWeir'.
	 */
	public void setFlatVWeir(
			StructureFlatVWeirComplexType flatVWeir) {
		this._flatVWeir = flatVWeir;
	}

	/**
	 * Sets the value of field 'flatVWeirBackwater'.
	 * 
	 * @param flatVWeirBackwater the value of field
	 * 'flatVWeirBackwater'.
	 */
	public void setFlatVWeirBackwater(
			StructureFlatVWeirBackwaterComplexType flatVWeirBackwater) {
		this._flatVWeirBackwater = flatVWeirBackwater;
	}

	/**
	 * Sets the value of field 'generalWeirFixedHeight'.
	 * 
	 * @param generalWeirFixedHeight the value of field
	 * 'generalWeirFixedHeight'.
	 */
	public void setGeneralWeirFixedHeight(
			StructureGeneralWeirFixedHeightComplexType generalWeirFixedHeight) {
		this._generalWeirFixedHeight = generalWeirFixedHeight;
	}

	/**
	 * Sets the value of field 'generalWeirVariableHeight'.
	 * 
	 * @param generalWeirVariableHeight the value of field
	 * 'generalWeirVariableHeight'.
	 */
	public void setGeneralWeirVariableHeight(
			StructureGeneralWeirVariableHeightComplexType generalWeirVariableHeight) {
		this._generalWeirVariableHeight = generalWeirVariableHeight;
	}

	/**
	 * Sets the value of field 'pumpFixedDischarge'.
	 * 
	 * @param pumpFixedDischarge the value of field
	 * 'pumpFixedDischarge'.
	 */
	public void setPumpFixedDischarge(
			StructurePumpFixedDischargeComplexType pumpFixedDischarge) {
		this._pumpFixedDischarge = pumpFixedDischarge;
	}

	/**
	 * Sets the value of field 'pumpHeadDischargeTable'.
	 * 
	 * @param pumpHeadDischargeTable the value of field
	 * 'pumpHeadDischargeTable'.
	 */
	public void setPumpHeadDischargeTable(
			StructurePumpHeadDischargeTableComplexType pumpHeadDischargeTable) {
		this._pumpHeadDischargeTable = pumpHeadDischargeTable;
	}

	/**
	 * Sets the value of field 'pumpSpeedDischargeTable'.
	 * 
	 * @param pumpSpeedDischargeTable the value of field
	 * 'pumpSpeedDischargeTable'.
	 */
	public void setPumpSpeedDischargeTable(
			StructurePumpSpeedDischargeTableComplexType pumpSpeedDischargeTable) {
		this._pumpSpeedDischargeTable = pumpSpeedDischargeTable;
	}

	/**
	 * Sets the value of field 'pumpSpeedHeadDischargeTable'.
	 * 
	 * @param pumpSpeedHeadDischargeTable the value of field
	 * 'pumpSpeedHeadDischargeTable'.
	 */
	public void setPumpSpeedHeadDischargeTable(
			StructurePumpSpeedHeadDischargeTableComplexType pumpSpeedHeadDischargeTable) {
		this._pumpSpeedHeadDischargeTable = pumpSpeedHeadDischargeTable;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * StructureTransformationChoiceComplexType
	 */
	public static StructureTransformationChoiceComplexType unmarshalStructureTransformationChoiceComplexType(
			Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the one passed to Unmarshaller, so the returned
		// object is of this type.
		return (StructureTransformationChoiceComplexType) Unmarshaller.unmarshal(
				StructureTransformationChoiceComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call; nothing is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
