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
 * Class RateofRiseFallDifferentFunctionComplexType.
 */
@SuppressWarnings("JavaDoc")
public class RateofRiseFallDifferentFunctionComplexType implements Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private RateOfChangeValidationLimitFunctionComplexType _rateOfRise;
	/**
	 * This is the function-based counterpart of RateofRiseFallDifferentComplexType. Both fields
	 * use RateOfChangeValidationLimitFunctionComplexType.
	 */
	private RateOfChangeValidationLimitFunctionComplexType _rateOfFall;
      //----------------/
	//- Constructors -/
	//----------------/

	public RateofRiseFallDifferentFunctionComplexType() {
		// Both limits start as null, so a new instance fails validation until both are set.
		super();
	}
      //-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'rateOfFall'.
	 *
	 * @return the value of field 'rateOfFall'.
	 */
	public RateOfChangeValidationLimitFunctionComplexType getRateOfFall() {
		return this._rateOfFall;
	}

	/**
	 * Returns the value of field 'rateOfRise'.
	 *
	 * @return the value of field 'rateOfRise'.
	 */
	public RateOfChangeValidationLimitFunctionComplexType getRateOfRise() {
		return this._rateOfRise;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException becomes false, so the specific rule that failed is not reported.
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
		// Writes this object as XML to out. Both limits must be set to meet the required rules in
		// the paired descriptor.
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
	public void setRateOfFall(RateOfChangeValidationLimitFunctionComplexType rateOfFall) {
		this._rateOfFall = rateOfFall;
	}

	/**
	 * Sets the value of field 'rateOfRise'.
	 *
	 * @param rateOfRise the value of field 'rateOfRise'.
	 */
	public void setRateOfRise(RateOfChangeValidationLimitFunctionComplexType rateOfRise) {
		this._rateOfRise = rateOfRise;
	}

	/**
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType
	 */
	public static RateofRiseFallDifferentFunctionComplexType unmarshalRateofRiseFallDifferentFunctionComplexType(Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the class passed to the Unmarshaller is this type.
		return (RateofRiseFallDifferentFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateofRiseFallDifferentFunctionComplexType.class, reader);
	}

	/**
	 * A new Validator is created for each call. It applies the descriptor rules to this object and
	 * to the nested function limits.
	 */
	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
