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
 * Class RateofRiseFallDifferentComplexType.
 */
@SuppressWarnings("JavaDoc")
public class RateofRiseFallDifferentComplexType implements Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private RateOfChangeValidationLimitComplexType _rateOfRise;
	/**
	 * Rise and fall each carry their own limit object. The paired descriptor requires both to be
	 * present.
	 */
	private RateOfChangeValidationLimitComplexType _rateOfFall;
      //----------------/
	//- Constructors -/
	//----------------/

	public RateofRiseFallDifferentComplexType() {
		// Both limits stay null until they are set or filled by unmarshalling, so a new instance
		// fails validation.
		super();
	}
      //-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'rateOfFall'.
	 *
	 * @return the value of field 'RateOfFall'.
	 */
	public RateOfChangeValidationLimitComplexType getRateOfFall() {
		return this._rateOfFall;
	}

	/**
	 * Returns the value of field 'rateOfRise'.
	 *
	 * @return the value of field 'RateOfRise'.
	 */
	public RateOfChangeValidationLimitComplexType getRateOfRise() {
		return this._rateOfRise;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Every ValidationException is turned into false, so the caller loses the reason the
		// object was rejected.
		try {
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Writes this object as XML to out. A missing rateOfRise or rateOfFall breaks the required
		// rules in the descriptor.
		Marshaller.marshal(this, out);
	}

	/**
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'rateOfFall'.
	 *
	 * @param rateOfFall the value of field 'rateOfFall'.
	 */
	public void setRateOfFall(RateOfChangeValidationLimitComplexType rateOfFall) {
		this._rateOfFall = rateOfFall;
	}

	/**
	 * Sets the value of field 'rateOfRise'.
	 *
	 * @param rateOfRise the value of field 'rateOfRise'.
	 */
	public void setRateOfRise(RateOfChangeValidationLimitComplexType rateOfRise) {
		this._rateOfRise = rateOfRise;
	}

	/**
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType
	 */
	public static RateofRiseFallDifferentComplexType unmarshalRateofRiseFallDifferentComplexType(Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the Unmarshaller is asked for exactly this class.
		return (RateofRiseFallDifferentComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType.class, reader);
	}

	/**
	 * A new Validator is created on each call. It checks the object against the rules declared in
	 * its descriptor, including nested limit objects.
	 */
	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
