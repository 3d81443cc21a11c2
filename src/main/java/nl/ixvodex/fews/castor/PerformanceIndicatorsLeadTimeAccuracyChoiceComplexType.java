package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a bias or a rootMeanSquareError entry, both of the same type. Nothing in this class stops
 * both from being set at once; the choice between them is left to validation.
 */
public class PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private PerformanceIndicatorsLeadTimeAccuracyComplexType _bias;

    /**
     * Both fields stay null until set or unmarshalled. Because they share one type, only the XML
     * element name tells which of the two was read.
     */
    private PerformanceIndicatorsLeadTimeAccuracyComplexType _rootMeanSquareError;


    //----------------/
    //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bias'.
     *
     * @return
     * the value of field 'Bias'.
     */
    public PerformanceIndicatorsLeadTimeAccuracyComplexType getBias() {
        return this._bias;
    } //-- PerformanceIndicatorsLeadTimeAccuracyComplexType getBias() 

    /**
     * Returns the value of field 'rootMeanSquareError'.
     *
     * @return
     * the value of field 'RootMeanSquareError'.
     */
    public PerformanceIndicatorsLeadTimeAccuracyComplexType getRootMeanSquareError() {
        return this._rootMeanSquareError;
    } //-- PerformanceIndicatorsLeadTimeAccuracyComplexType getRootMeanSquareError() 

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'bias'.
     *
     * @param bias the value of field 'bias'.
     */
    public void setBias(PerformanceIndicatorsLeadTimeAccuracyComplexType bias) {
        // Stores the reference as given; passing null clears the field.
        this._bias = bias;
    } //-- void setBias(PerformanceIndicatorsLeadTimeAccuracyComplexType) 

    /**
     * Sets the value of field 'rootMeanSquareError'.
     *
     * @param rootMeanSquareError the value of field
     * 'rootMeanSquareError'.
     */
    public void setRootMeanSquareError(PerformanceIndicatorsLeadTimeAccuracyComplexType rootMeanSquareError) {
        // Stores the reference as given; passing null clears the field.
        this._rootMeanSquareError = rootMeanSquareError;
    } //-- void setRootMeanSquareError(PerformanceIndicatorsLeadTimeAccuracyComplexType) 

    /**
     * Method unmarshalPerformanceIndicatorsLeadTimeAccuracyChoiceComplexType
     *
     * @param reader
     * @return PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType
     */
    public static PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType unmarshalPerformanceIndicatorsLeadTimeAccuracyChoiceComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates an instance of the class passed in and fills whichever of the two
        // elements the XML contains.
        return (PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType.class, reader);
    } //-- PerformanceIndicatorsLeadTimeAccuracyChoiceComplexType unmarshalPerformanceIndicatorsLeadTimeAccuracyChoiceComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
