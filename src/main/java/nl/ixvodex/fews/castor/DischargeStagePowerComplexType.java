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
 * Castor-bound configuration for the DischargeStagePowerFunction implementation named in
 * className. It holds a discharge input, a choice object for the coefficient source, and a stage
 * output.
 */
public class DischargeStagePowerComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements Serializable
{

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private InputVariableComplexType _discharge;
    /**
     * The choice object decides which coefficient source is filled. This class only holds the
     * reference.
     */
    private DischargeStagePowerComplexTypeChoice _dischargeStagePowerComplexTypeChoice;
    private OutputVariableComplexType _stage;

    /**
     * Field _className
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStagePowerFunction";


    //----------------/
    //- Constructors -/
    //----------------/
    public DischargeStagePowerComplexType()
    {
        super();
        // Sets the same name as the field initializer. A className read from XML replaces it
        // through setClassName.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.dischargestage.DischargeStagePowerFunction");
    }


    //-----------/
    //- Methods -/
    //-----------/
    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'ClassName'.
     */
    public String getClassName()
    {
        return this._className;
    } //-- String getClassName()

    /**
     * Returns the value of field 'discharge'.
     *
     * @return the value of field 'Discharge'.
     */
    public InputVariableComplexType getDischarge()
    {
        return this._discharge;
    } //-- InputVariableComplexType getDischarge()

    /**
     * Returns the value of field 'dischargeStagePowerComplexTypeChoice'.
     * 
     * @return the value of field
     *         'DischargeStagePowerComplexTypeChoice'.
     */
    public DischargeStagePowerComplexTypeChoice getDischargeStagePowerComplexTypeChoice()
    {
        return this._dischargeStagePowerComplexTypeChoice;
    } //-- DischargeStagePowerComplexTypeChoice getDischargeStagePowerComplexTypeChoice()

    /**
     * Returns the value of field 'stage'.
     *
     * @return the value of field 'Stage'.
     */
    public OutputVariableComplexType getStage()
    {
        return this._stage;
    } //-- OutputVariableComplexType getStage()

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid()
    {
        try
        {
            // A ValidationException becomes false. Other runtime exceptions from validate still
            // propagate.
            validate();
        }
        catch( org.exolab.castor.xml.ValidationException vex )
        {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        // Writes this object as XML through Castor. Schema violations surface as
        // ValidationException rather than output.
        Marshaller.marshal( this, out );
    } //-- void marshal(Writer)

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal( this, handler );
    } //-- void marshal(ContentHandler)

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    public void setClassName(String className)
    {
        // Castor also calls this when reading XML, replacing the default set in the constructor.
        this._className = className;
    } //-- void setClassName(String)

    /**
     * Sets the value of field 'discharge'.
     *
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(InputVariableComplexType discharge)
    {
        this._discharge = discharge;
    } //-- void setDischarge(InputVariableComplexType)

    /**
     * Sets the value of field 'dischargeStagePowerComplexTypeChoice'.
     * 
     * @param dischargeStagePowerComplexTypeChoice the value of
     * field 'dischargeStagePowerComplexTypeChoice'.
     */
    public void setDischargeStagePowerComplexTypeChoice(DischargeStagePowerComplexTypeChoice dischargeStagePowerComplexTypeChoice)
    {
        // Replaces the whole choice object, and the previous one is not kept.
        this._dischargeStagePowerComplexTypeChoice = dischargeStagePowerComplexTypeChoice;
    } //-- void setDischargeStagePowerComplexTypeChoice(DischargeStagePowerComplexTypeChoice)

    /**
     * Sets the value of field 'stage'.
     *
     * @param stage the value of field 'stage'.
     */
    public void setStage(OutputVariableComplexType stage)
    {
        this._stage = stage;
    } //-- void setStage(OutputVariableComplexType)

    /**
     * Method unmarshalDischargeStagePowerComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @return DischargeStagePowerComplexType
     */
    public static DischargeStagePowerComplexType unmarshalDischargeStagePowerComplexType(Reader reader) throws MarshalException, ValidationException
    {
        // Parses the XML into a new instance. Passing this class to the Unmarshaller is what makes
        // the cast hold.
        return (DischargeStagePowerComplexType)Unmarshaller.unmarshal( DischargeStagePowerComplexType.class, reader );
    } //-- DischargeStagePowerComplexType unmarshalDischargeStagePowerComplexType(Reader)

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // Uses a new Validator on each call to check this object against the constraints Castor
        // holds for its class.
        Validator validator = new Validator();
        validator.validate( this );
    } //-- void validate()

}
