/*
 * Holds the settings of a tide-adjustment transformation function as a bean that Castor can bind
 * to XML. It has three input variables, one output variable and the name of the function class to
 * run. Castor's Marshaller and Unmarshaller read and write it through the getters and setters,
 * validate checks it against the field rules Castor finds for this class, and isValid turns a
 * failed check into false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustTideComplexType.
 */
public class AdjustTideComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

    /**
     * Each variable starts as null and is changed only through its setter or by unmarshalling; the
     * setters accept null without a check.
     */
    private InputVariableComplexType _observedTidalStage;

    private InputVariableComplexType _forecastTidalStage;

    private InputVariableComplexType _tideBalance;

    private OutputVariableComplexType _adjustedTidalStage;

    /**
     * Default function class name; the constructor assigns the same value again, and setClassName
     * or an unmarshalled document can replace it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustTideFunction";


    public AdjustTideComplexType() {
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustTideFunction");
    }


    public OutputVariableComplexType getAdjustedTidalStage() {
        return this._adjustedTidalStage;
    }


    @Override
    public String getClassName() {
        return this._className;
    }


    public InputVariableComplexType getForecastTidalStage() {
        return this._forecastTidalStage;
    }


    public InputVariableComplexType getObservedTidalStage() {
        return this._observedTidalStage;
    }


    public InputVariableComplexType getTideBalance() {
        return this._tideBalance;
    }


    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // Only ValidationException is caught and turned into false; other exceptions from validate
        // reach the caller.
        try {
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds this class's mapping at run time and writes the fields as XML text to the
        // writer.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    /**
     * Method marshal.
     *
     * @param handler
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Sends the same content as SAX events to the handler instead of writing text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public void setAdjustedTidalStage(final OutputVariableComplexType adjustedTidalStage) {
        this._adjustedTidalStage = adjustedTidalStage;
    }


    @Override
    public void setClassName(final String className) {
        this._className = className;
    }


    public void setForecastTidalStage(final InputVariableComplexType forecastTidalStage) {
        this._forecastTidalStage = forecastTidalStage;
    }


    public void setObservedTidalStage(final InputVariableComplexType observedTidalStage) {
        this._observedTidalStage = observedTidalStage;
    }


    public void setTideBalance(final InputVariableComplexType tideBalance) {
        this._tideBalance = tideBalance;
    }


    /**
     * Method unmarshalAdjustTideComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AdjustTideComplexType
     */
    public static AdjustTideComplexType unmarshalAdjustTideComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from XML; the cast holds because Castor is asked for this exact
        // class, and bad input raises an exception instead of returning null.
        return (AdjustTideComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustTideComplexType.class, reader);
    }


    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
