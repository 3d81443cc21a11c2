/*
 * Holds an int total number and a nested SelectionTransformationTotalNumberChoiceGroupSequence,
 * and lets Castor marshal, unmarshal and validate them as XML. The number has a presence flag
 * raised by its setter, while the sequence signals absence by being null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectionTransformationTotalNumberChoiceGroup.
 * 
 */
@SuppressWarnings("serial")
public class SelectionTransformationTotalNumberChoiceGroup implements java.io.Serializable {

	/**
	 * Meaningful only when _has_totalNumber is true; an unset field reads as 0, the same as an
	 * explicit 0.
	 */
	private int _totalNumber;

	/**
	 * Set by setTotalNumber and never cleared in this class, so once any number is set it counts
	 * as present.
	 */
	private boolean _has_totalNumber;

	/**
	 * Has no presence flag; null means the sequence is absent.
	 */
	private nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence _selectionTransformationTotalNumberChoiceGroupSequence;

	public SelectionTransformationTotalNumberChoiceGroup(
	) {
		super();
	}

	public SelectionTransformationTotalNumberChoiceGroupSequence getSelectionTransformationTotalNumberChoiceGroupSequence(
	) {
		return this._selectionTransformationTotalNumberChoiceGroupSequence;
	}

	public int getTotalNumber(
	) {
		return this._totalNumber;
	}

	public boolean hasTotalNumber(
	) {
		return this._has_totalNumber;
	}

	public boolean isValid(
	) {
		// Only a ValidationException becomes false; any other exception from validate propagates
		// to the caller.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setSelectionTransformationTotalNumberChoiceGroupSequence(
			final nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroupSequence _selectionTransformationTotalNumberChoiceGroupSequence) {
		// Accepts null, which leaves the group without a sequence.
		this._selectionTransformationTotalNumberChoiceGroupSequence = _selectionTransformationTotalNumberChoiceGroupSequence;
	}

	public void setTotalNumber(
			final int totalNumber) {
		this._totalNumber = totalNumber;
		this._has_totalNumber = true;
	}

	public static nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup unmarshalSelectionTransformationTotalNumberChoiceGroup(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor is asked for an instance of this exact class, which is why the result can be cast
		// to it.
		return (nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectionTransformationTotalNumberChoiceGroup.class, reader);
	}

	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so validations share no validator state.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
