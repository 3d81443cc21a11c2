package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.RatingCurveAxisChoice;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class RatingAxisComplexType.
 */
@SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
public class RatingAxisComplexType implements Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String _parameterGroupId;

	// This field holds a value from the RatingCurveAxisChoice type rather than free text. It stays
	// null until it is set.
	private RatingCurveAxisChoice _transformationType;

	// This field holds the nested rating curve reference and stays null until it is set or
	// unmarshalled.
	private nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType _ratingCurve;
      //----------------/
	//- Constructors -/
	//----------------/

	/**
	 * Constructor RatingAxisComplexType
	 */
	public RatingAxisComplexType() {
		// All three fields start as null. Whether they must be filled depends on the rules this
		// type is validated against.
		super();
	} //-- nl.ixvodex.fews.castor.RatingAxisComplexType()
      //-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'parameterGroupId'.
	 * 
	 * @return the value of field 'parameterGroupId'.
	 */
	public java.lang.String getParameterGroupId() {
		return this._parameterGroupId;
	} //-- java.lang.String getParameterGroupId()

	/**
	 * Returns the value of field 'ratingCurve'.
	 * 
	 * @return the value of field 'ratingCurve'.
	 */
	public nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType getRatingCurve() {
		return this._ratingCurve;
	} //-- nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType getRatingCurve()

	/**
	 * Returns the value of field 'transformationType'.
	 * 
	 * @return the value of field 'transformationType'.
	 */
	public RatingCurveAxisChoice getTransformationType() {
		return this._transformationType;
	} //-- nl.ixvodex.fews.castor.types.RatingCurveAxisChoice getTransformationType()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Validation failures are turned into false, so the detail in the ValidationException is
		// dropped.
		try {
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Writes this object as XML to out. A MarshalException or ValidationException reaches the
		// caller unchanged.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		// Sends the XML as SAX events to handler instead of writing text, and throws the same
		// exceptions as the Writer version.
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'parameterGroupId'.
	 * 
	 * @param parameterGroupId the value of field 'parameterGroupId'.
	 */
	public void setParameterGroupId(java.lang.String parameterGroupId) {
		this._parameterGroupId = parameterGroupId;
	} //-- void setParameterGroupId(java.lang.String)

	/**
	 * Sets the value of field 'ratingCurve'.
	 * 
	 * @param ratingCurve the value of field 'ratingCurve'.
	 */
	public void setRatingCurve(nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType ratingCurve) {
		this._ratingCurve = ratingCurve;
	} //-- void setRatingCurve(nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType)

	/**
	 * Sets the value of field 'transformationType'.
	 * 
	 * @param transformationType the value of field
	 * 'transformationType'.
	 */
	public void setTransformationType(RatingCurveAxisChoice transformationType) {
		this._transformationType = transformationType;
	} //-- void setTransformationType(nl.ixvodex.fews.castor.types.RatingCurveAxisChoice)

	/**
	 * Method unmarshalRatingAxisComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.RatingAxisComplexType
	 */
	public static nl.ixvodex.fews.castor.RatingAxisComplexType unmarshalRatingAxisComplexType(Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the Unmarshaller is asked for RatingAxisComplexType itself.
		return (nl.ixvodex.fews.castor.RatingAxisComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RatingAxisComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.RatingAxisComplexType unmarshalRatingAxisComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		// A new Validator is created for each call and checks this object against its declared
		// schema rules.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate()

}
