package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Choice between a data feed id and an element that disables the data feed info.
 */
public class ThresholdExportComplexTypeChoice implements java.io.Serializable {

    /**
     * The descriptor marks this group as a choice, so only one of _dataFeedId and
     * _disableDataFeedInfo should be set.
     */
    private java.lang.String _dataFeedId;

    /**
     * The element has no content; a non-null value means the element is present, and null means it
     * is absent.
     */
    private EmptyElement _disableDataFeedInfo;

    public ThresholdExportComplexTypeChoice() {
        super();
    }

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return String
     * @return the value of field 'dataFeedId'.
     */
    public java.lang.String getDataFeedId() {
        return this._dataFeedId;
    }

    /**
     * Returns the value of field 'disableDataFeedInfo'.
     * 
     * @return EmptyElement
     * @return the value of field 'disableDataFeedInfo'.
     */
    public EmptyElement getDisableDataFeedInfo() {
        return this._disableDataFeedInfo;
    }

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Returns false instead of throwing when validate() rejects the instance, for example
            // when both alternatives are set.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
                   org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(final java.lang.String dataFeedId) {
        // Setting this does not clear _disableDataFeedInfo. To switch to the other alternative,
        // set this field back to null.
        this._dataFeedId = dataFeedId;
    }

    /**
     * Sets the value of field 'disableDataFeedInfo'.
     * 
     * @param disableDataFeedInfo the value of field 'disableDataFeedInfo'.
     */
    public void setDisableDataFeedInfo(final EmptyElement disableDataFeedInfo) {
        // Does not clear _dataFeedId; the two setters are independent, and the choice rule is
        // checked only on validation.
        this._disableDataFeedInfo = disableDataFeedInfo;
    }

    /**
     * Method unmarshalThresholdExportComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     * @return ThresholdExportComplexTypeChoice
     */
    public static ThresholdExportComplexTypeChoice unmarshalThresholdExportComplexTypeChoice(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException {
        return (ThresholdExportComplexTypeChoice) Unmarshaller.unmarshal(ThresholdExportComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
