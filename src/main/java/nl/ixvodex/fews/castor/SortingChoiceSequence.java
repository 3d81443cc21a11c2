package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * class mapping SortingChoiceSequence
 */
@SuppressWarnings("all")
public class SortingChoiceSequence implements Serializable {

	// --------------------/
	// - Instance Members -/
	// -------------------/

	private java.lang.String _chainageLocationAttributeId;

	/**
	 * Both ids stay null until set. Nothing in this class requires either one to be present.
	 */
	private java.lang.String _chainageLabelLocationAttributeId;

	// -----------/
	// - Methods -/
	// ----------/

	/**
	 * Returns the value of field 'chainageLabelLocationAttributeId'.
	 * 
	 * @return the value of field 'ChainageLabelLocationAttributeId'.
	 */
	public java.lang.String getChainageLabelLocationAttributeId() {
		return this._chainageLabelLocationAttributeId;
	}

	/**
	 * Returns the value of field 'chainageLocationAttributeId'.
	 * 
	 * @return the value of field 'ChainageLocationAttributeId'.
	 */
	public java.lang.String getChainageLocationAttributeId() {
		return this._chainageLocationAttributeId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException is turned into false. Any other exception still propagates.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Writes this object as XML through Castor's static marshaller. Failures surface as the
		// declared exceptions.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'chainageLabelLocationAttributeId'.
	 * 
	 * @param chainageLabelLocationAttributeId
	 *            the value of field
	 *            'chainageLabelLocationAttributeId'.
	 */
	public void setChainageLabelLocationAttributeId(java.lang.String chainageLabelLocationAttributeId) {
		this._chainageLabelLocationAttributeId = chainageLabelLocationAttributeId;
	}

	/**
	 * Sets the value of field 'chainageLocationAttributeId'.
	 * 
	 * @param chainageLocationAttributeId
	 *            the value of field 'chainageLocationAttributeId'
	 *            .
	 */
	public void setChainageLocationAttributeId(java.lang.String chainageLocationAttributeId) {
		this._chainageLocationAttributeId = chainageLocationAttributeId;
	}

	/**
	 * Method unmarshalSortingChoiceSequence.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SortingChoiceSequence
	 */
	public static nl.ixvodex.fews.castor.SortingChoiceSequence unmarshalSortingChoiceSequence(Reader reader) throws MarshalException, ValidationException {
		// The target class is passed explicitly, and the cast relies on the unmarshaller returning
		// an instance of it.
		return (nl.ixvodex.fews.castor.SortingChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SortingChoiceSequence.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is made on every call. It throws ValidationException when a rule is
		// broken.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
