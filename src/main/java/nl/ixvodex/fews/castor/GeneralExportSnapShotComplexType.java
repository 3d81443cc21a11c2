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
 * General settings which are applied for all export of snapshots (sections).
 * 
 */
public class GeneralExportSnapShotComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * If set to true _all results of an export snapshot task is exported as
     * one zip result to the specified destinations.
     * 
     */
    private boolean _zipExportedSnapShot = true;

    /**
     * keeps track of state for field: _zipExportedSnapShot
     */
    private boolean _has_zipExportedSnapShot;

    private ExportSnapShotFrequencyChoice _exportSnapShotFrequencyChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportSnapShotComplexType() {
        // Every field keeps its declared default. The zip flag is already true but not marked as
        // set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteZipExportedSnapShot()
    {
        // Only the presence marker is cleared. After setZipExportedSnapShot(false) and then this
        // call, the getter returns false, not the declared default true.
        this._has_zipExportedSnapShot= false;
    } //-- void deleteZipExportedSnapShot()

    /**
     * Returns the value of field 'exportSnapShotFrequencyChoice'.
     * 
     * @return the value of field 'exportSnapShotFrequencyChoice'.
     */
    public ExportSnapShotFrequencyChoice getExportSnapShotFrequencyChoice()
    {
        // Null when no frequency choice was configured; the descriptor treats this element as
        // optional.
        return this._exportSnapShotFrequencyChoice;
    } //-- ExportSnapShotFrequencyChoice getExportSnapShotFrequencyChoice()

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()
    {
        return this._sharedGeneralSettingsGroup;
    } //-- SharedGeneralSettingsGroup getSharedGeneralSettingsGroup()

    /**
     * If set to true _all results of an export snapshot task is
     * exported as one zip result to the specified destinations.
     * 
     * 
     * @return the value of field 'zipExportedSnapShot'.
     */
    public boolean getZipExportedSnapShot()
    {
        // Defaults to true, unlike the flags of the other export sections. An instance that never
        // had the element set reports true here, while hasZipExportedSnapShot reports false.
        return this._zipExportedSnapShot;
    } //-- boolean getZipExportedSnapShot()

    /**
     * Method hasZipExportedSnapShot
     * 
     * 
     * 
     * @return true if the field 'zipExportedSnapShot' has been
     * set
     */
    public boolean hasZipExportedSnapShot()
    {
        return this._has_zipExportedSnapShot;
    } //-- boolean hasZipExportedSnapShot()

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            // A validation failure becomes false and its message is discarded.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(Writer)

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(ContentHandler)

    /**
     * Sets the value of field 'exportSnapShotFrequencyChoice'.
     * 
     * @param exportSnapShotFrequencyChoice the value of field
     * 'exportSnapShotFrequencyChoice'.
     */
    public void setExportSnapShotFrequencyChoice(ExportSnapShotFrequencyChoice exportSnapShotFrequencyChoice)
    {
        this._exportSnapShotFrequencyChoice = exportSnapShotFrequencyChoice;
    } //-- void setExportSnapShotFrequencyChoice(ExportSnapShotFrequencyChoice)

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(SharedGeneralSettingsGroup sharedGeneralSettingsGroup)
    {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    } //-- void setSharedGeneralSettingsGroup(SharedGeneralSettingsGroup)

    /**
     * If set to true _all results of an export snapshot task is
     * exported as one zip result to the specified destinations.
     * 
     * 
     * @param zipExportedSnapShot the value of field
     * 'zipExportedSnapShot'.
     */
    public void setZipExportedSnapShot(boolean zipExportedSnapShot)
    {
        this._zipExportedSnapShot = zipExportedSnapShot;
        // Marks the field present even for the default value true, so the explicit setting can be
        // told apart from an absent element.
        this._has_zipExportedSnapShot = true;
    } //-- void setZipExportedSnapShot(boolean)

    /**
     * Method unmarshalGeneralExportSnapShotComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled GeneralExportSnapShotComplexType
     */
    public static GeneralExportSnapShotComplexType unmarshalGeneralExportSnapShotComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because Castor builds an instance of the class passed in.
        return (GeneralExportSnapShotComplexType) Unmarshaller.unmarshal(GeneralExportSnapShotComplexType.class, reader);
    } //-- GeneralExportSnapShotComplexType unmarshalGeneralExportSnapShotComplexType(Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
