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
 * CHECKSTYLE:OFF
 */
public class StatisticsRelatedLocationsLargeComplexType extends
        FunctionBaseComplexType implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * An int cannot be null, so _has_rank records whether a rank was given. The descriptor treats
     * rank as required through hasRank, and validation also demands at least 1, so the default 0
     * never passes.
     */
    private int _rank;

    /**
     * keeps track of state for field: _rank
     */
    private boolean _has_rank;

    private ValidationRulesGroup _validationRulesGroup;

    private String _locationRelationId;

    /**
     * Starts true while _has_ignoreMissing starts false, so a document without the element reads
     * as true, and only hasIgnoreMissing tells an absent value from a given one.
     */
    private boolean _ignoreMissing = true;

    /**
     * keeps track of state for field: _ignoreMissing
     */
    private boolean _has_ignoreMissing;

    private OutputVariableComplexType _outputVariable;

    /**
     * Pre-filled with the same implementation class name that the constructor sets again through
     * setClassName, so every new instance starts with it; a className element read from XML
     * replaces it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin." +
            "transformationmodule.function.implementation." +
            "statistics.StatisticsSingleTimeFunction";


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsLargeComplexType() {
        super();
        // setClassName is overridden below to write _className of this class.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void deleteIgnoreMissing() {
        // Clears only the flag. _ignoreMissing keeps its last value: after setIgnoreMissing(false)
        // and deleteIgnoreMissing(), hasIgnoreMissing() is false while getIgnoreMissing() still
        // returns false.
        this._has_ignoreMissing = false;
    }

    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'ClassName'.
     */
    @Override
    public String getClassName() {
        return this._className;
    }

    /**
     * Returns the value of field 'ignoreMissing'.
     *
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing() {
        return this._ignoreMissing;
    }

    /**
     * Returns the value of field 'inputVariable'.
     *
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'locationRelationId'.
     *
     * @return the value of field 'LocationRelationId'.
     */
    public String getLocationRelationId() {
        return this._locationRelationId;
    }

    /**
     * Returns the value of field 'outputVariable'.
     *
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Returns the value of field 'rank'.
     *
     * @return the value of field 'Rank'.
     */
    public int getRank() {
        return this._rank;
    }

    /**
     * Returns the value of field 'validationRulesGroup'.
     *
     * @return the value of field 'ValidationRulesGroup'.
     */
    public ValidationRulesGroup getValidationRulesGroup() {
        return this._validationRulesGroup;
    }

    /**
     * Method hasIgnoreMissing.
     *
     * @return boolean
     */
    public boolean hasIgnoreMissing() {
        return this._has_ignoreMissing;
    }

    /**
     * Method hasRank.
     *
     * @return boolean
     */
    public boolean hasRank() {
        return this._has_rank;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    @Override
    public boolean isValid() {
        // Reports failure without the reason; call validate() to get the ValidationException.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'ignoreMissing'.
     *
     * @param ignoreMissing the value of field 'ignoreMissing'.
     */
    public void setIgnoreMissing(boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
        // The flag marks the value as present for hasIgnoreMissing, which the descriptor hands to
        // Castor together with the getter.
        this._has_ignoreMissing = true;
    }

    /**
     * Sets the value of field 'inputVariable'.
     *
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'locationRelationId'.
     *
     * @param locationRelationId the value of field
     * 'locationRelationId'.
     */
    public void setLocationRelationId(String locationRelationId) {
        this._locationRelationId = locationRelationId;
    }

    /**
     * Sets the value of field 'outputVariable'.
     *
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'rank'.
     *
     * @param rank the value of field 'rank'.
     */
    public void setRank(int rank) {
        this._rank = rank;
        // Any value marks rank as present, including 0 or a negative number, which then fails
        // validation because at least 1 is required.
        this._has_rank = true;
    }

    /**
     * Sets the value of field 'validationRulesGroup'.
     *
     * @param validationRulesGroup the value of field
     * 'validationRulesGroup'.
     */
    public void setValidationRulesGroup(ValidationRulesGroup validationRulesGroup) {
        this._validationRulesGroup = validationRulesGroup;
    }

    /**
     * Method unmarshalStatisticsRelatedLocationsLargeComplexType.
     *
     * @param reader
     * @return StatisticsRelatedLocationsLargeComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static StatisticsRelatedLocationsLargeComplexType unmarshalStatisticsRelatedLocationsLargeComplexType(Reader reader)
            throws MarshalException, ValidationException {
        return (StatisticsRelatedLocationsLargeComplexType) Unmarshaller.unmarshal(StatisticsRelatedLocationsLargeComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws ValidationException {
        // Runs the checks registered in StatisticsRelatedLocationsLargeComplexTypeDescriptor. For
        // example, a rank of at least 1 and a locationRelationId of 1 to 64 characters.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
