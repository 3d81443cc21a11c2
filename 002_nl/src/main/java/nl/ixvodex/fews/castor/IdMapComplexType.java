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
 * IdMapComplexType describes how external and internal id's
 * map for import or all id's are mapped when exporting.
 * 
 */
public class IdMapComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version.
     */
    private String _version = "1.1";

    /**
     * A full id map can be defined in case of exceptions the
     * compact option may not be usable.
     */
    private FullIdMapSequence _fullIdMapSequence;

    /**
     * A compact id map can be used when location or
     * timeseries qualifiers differ.
     */
    private CompactIdMapSequence _compactIdMapSequence;

    /**
     * ThresholdIdMap contains rules for converting thresholds from internal to external ids and vice versa. 
     * A threshold alarm level may for instance have the
     * following external and internal id: 
     * Internal id: LHMDG.level.H2.LHRIJN_ALARM_1
     * External id: LHRIJNH2.ALARM1 
     * By converting the external alarm level
     * to the internal id the internal tresholdgroup: LHMDG.level.H2 can be determined.
     * 
     */
    private ThresholdIdMapSequence _thresholdIdMapSequence;

    /**
     * Enable export using timeseries ids using the one-to-one mapping instead of the normal
     * mapping. This option is only used when external table export is used.
     * 
     */
    private EmptyElement _enableOneToOneMapping;

    /**
     * Flag for ignoring external qualifiers when mapping to internal ids.
     * 
     */
    private EmptyElement _ignoreExternalQualifiersWhenMappingToInternal;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdMapComplexType() {
        super();
        // Version starts at "1.1", the only value the descriptor's fixed-value rule accepts, so a
        // new instance passes that check without further setup.
        setVersion("1.1");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compactIdMapSequence'. The
     * field 'compactIdMapSequence' has the following description: A
     * compact id map can be used when location or  timeseries
     * qualifiers differ.
     * 
     * @return the value of field 'compactIdMapSequence'.
     */
    public CompactIdMapSequence getCompactIdMapSequence()
    {
        // Null when no compact map was configured.
        return this._compactIdMapSequence;
    } //-- CompactIdMapSequence getCompactIdMapSequence()

    /**
     * Returns the value of field 'enableOneToOneMapping'. The
     * field 'enableOneToOneMapping' has the following description:
     * Enable export using timeseries ids using the one-to-one
     * mapping instead of the normal  mapping. This option is only used
     * when external table export is used.
     * 
     * @return the value of field 'enableOneToOneMapping'.
     */
    public EmptyElement getEnableOneToOneMapping()
    {
        // EmptyElement carries no data. Non-null means the option is on, and null means it is off.
        return this._enableOneToOneMapping;
    } //-- EmptyElement getEnableOneToOneMapping()

    /**
     * Returns the value of field 'fullIdMapSequence'. The field
     * 'fullIdMapSequence' has the following description: A full id
     * map can be defined in case of exceptions the  compact option may
     * not be usable.
     * 
     * @return the value of field 'fullIdMapSequence'.
     */
    public FullIdMapSequence getFullIdMapSequence()
    {
        // The full, compact and threshold sequences are each optional and independent here.
        // Nothing in this class stops more than one from being set.
        return this._fullIdMapSequence;
    } //-- FullIdMapSequence getFullIdMapSequence()

    /**
     * Returns the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     * 
     * @return the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     */
    public EmptyElement getIgnoreExternalQualifiersWhenMappingToInternal()
    {
        // Same presence rule: non-null turns the option on, null leaves it off.
        return this._ignoreExternalQualifiersWhenMappingToInternal;
    } //-- EmptyElement getIgnoreExternalQualifiersWhenMappingToInternal()

    /**
     * Returns the value of field 'thresholdIdMapSequence'. The
     * field 'thresholdIdMapSequence' has the following description:
     * ThresholdIdMap contains rules for converting thresholds from
     * internal to external ids and vice versa.  A threshold alarm level
     * may for instance have the following external and internal id: 
     * Internal id: LHMDG.level.H2.LHRIJN_ALARM_1  External id:
     * LHRIJNH2.ALARM1  By converting the external alarm level  to the
     * internal id the internal tresholdgroup: LHMDG.level.H2 can be
     * determined.
     * 
     * @return the value of field 'thresholdIdMapSequence'.
     */
    public ThresholdIdMapSequence getThresholdIdMapSequence()
    {
        return this._thresholdIdMapSequence;
    } //-- ThresholdIdMapSequence getThresholdIdMapSequence()

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'version'.
     */
    public String getVersion()
    {
        // Returns "1.1" unless setVersion stored something else.
        return this._version;
    } //-- String getVersion()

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
            // Any failure, including a version other than "1.1", becomes false and its message is
            // lost.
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
        // Marshalling can fail with ValidationException, for example when the version attribute
        // has been set to null.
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
     * Sets the value of field 'compactIdMapSequence'. The field
     * 'compactIdMapSequence' has the following description: A compact
     * id map can be used when location or  timeseries qualifiers differ.
     * 
     * @param compactIdMapSequence the value of field
     * 'compactIdMapSequence'.
     */
    public void setCompactIdMapSequence(CompactIdMapSequence compactIdMapSequence)
    {
        this._compactIdMapSequence = compactIdMapSequence;
    } //-- void setCompactIdMapSequence(CompactIdMapSequence)

    /**
     * Sets the value of field 'enableOneToOneMapping'. The field
     * 'enableOneToOneMapping' has the following description: Enable
     * export using timeseries ids using the one-to-one  mapping
     * instead of the normal  mapping. This option is only used when
     * external table export is used.
     * 
     * @param enableOneToOneMapping the value of field
     * 'enableOneToOneMapping'.
     */
    public void setEnableOneToOneMapping(EmptyElement enableOneToOneMapping)
    {
        // Pass null to switch the option off.
        this._enableOneToOneMapping = enableOneToOneMapping;
    } //-- void setEnableOneToOneMapping(EmptyElement)

    /**
     * Sets the value of field 'fullIdMapSequence'. The field
     * 'fullIdMapSequence' has the following description: A full id map
     * can be defined in case of exceptions the  compact option may not
     * be usable.
     * 
     * @param fullIdMapSequence the value of field
     * 'fullIdMapSequence'.
     */
    public void setFullIdMapSequence(FullIdMapSequence fullIdMapSequence)
    {
        this._fullIdMapSequence = fullIdMapSequence;
    } //-- void setFullIdMapSequence(FullIdMapSequence)

    /**
     * Sets the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     * 
     * @param ignoreExternalQualifiersWhenMappingToInternal the
     * value of field 'ignoreExternalQualifiersWhenMappingToInternal'.
     */
    public void setIgnoreExternalQualifiersWhenMappingToInternal(EmptyElement ignoreExternalQualifiersWhenMappingToInternal)
    {
        // Pass null to switch the option off.
        this._ignoreExternalQualifiersWhenMappingToInternal = ignoreExternalQualifiersWhenMappingToInternal;
    } //-- void setIgnoreExternalQualifiersWhenMappingToInternal(EmptyElement)

    /**
     * Sets the value of field 'thresholdIdMapSequence'. The field
     * 'thresholdIdMapSequence' has the following description:
     * ThresholdIdMap contains rules for converting thresholds from
     * internal to external ids and vice versa.  A threshold alarm level
     * may for instance have the following external and internal id: 
     * Internal id: LHMDG.level.H2.LHRIJN_ALARM_1  External id:
     * LHRIJNH2.ALARM1  By converting the external alarm level  to the
     * internal id the internal tresholdgroup: LHMDG.level.H2 can be
     * determined.
     * 
     * @param thresholdIdMapSequence the value of field
     * 'thresholdIdMapSequence'.
     */
    public void setThresholdIdMapSequence(ThresholdIdMapSequence thresholdIdMapSequence)
    {
        this._thresholdIdMapSequence = thresholdIdMapSequence;
    } //-- void setThresholdIdMapSequence(ThresholdIdMapSequence)

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(String version)
    {
        // Any string is stored here, including null. A value other than "1.1" is only rejected
        // later by validate or during marshalling.
        this._version = version;
    } //-- void setVersion(String)

    /**
     * Method unmarshalIdMapComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled IdMapComplexType
     */
    public static IdMapComplexType unmarshalIdMapComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast holds because Castor builds an instance of the class passed in. A version
        // attribute other than "1.1" surfaces as ValidationException.
        return (IdMapComplexType) Unmarshaller.unmarshal(IdMapComplexType.class, reader);
    } //-- IdMapComplexType unmarshalIdMapComplexType(Reader)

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
