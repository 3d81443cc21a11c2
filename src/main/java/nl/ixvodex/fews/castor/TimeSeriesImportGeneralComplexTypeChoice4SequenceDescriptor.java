package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice4SequenceDescriptor.
 */
@SuppressWarnings("unused")
public class TimeSeriesImportGeneralComplexTypeChoice4SequenceDescriptor extends XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private String nsPrefix;

    /**
     * Field nsURI
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice4SequenceDescriptor() {
        super();
        // Sequence compositor: wanted period content comes first, then onlyGaps.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl temp;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _wantedPeriod
        temp = new XMLFieldDescriptorImpl(WantedPeriod.class, "_wantedPeriod", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Castor creates the WantedPeriod through WantedPeriod::new when its content is met.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4Sequence::getWantedPeriod, TimeSeriesImportGeneralComplexTypeChoice4Sequence::setWantedPeriod, WantedPeriod::new));
        // As a container, the wanted period's own elements sit directly in this sequence with no
        // wrapping element. The XML name given above is not meant to appear.
        temp.setContainer(true);
        // The child descriptor is given directly, so the container's fields are known without a
        // lookup.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.WantedPeriodDescriptor());
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _wantedPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence limits are set, so the wanted period may be absent.
        temp.setValidator(fieldValidator);

        //-- _onlyGaps
        temp = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_onlyGaps", "onlyGaps", org.exolab.castor.xml.NodeType.Element);
        // The has and delete methods let an absent element leave the flag false, so no false value
        // is written for it.
        temp.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesImportGeneralComplexTypeChoice4Sequence::getOnlyGaps, TimeSeriesImportGeneralComplexTypeChoice4Sequence::hasOnlyGaps, TimeSeriesImportGeneralComplexTypeChoice4Sequence::setOnlyGaps, TimeSeriesImportGeneralComplexTypeChoice4Sequence::deleteOnlyGaps));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _onlyGaps
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The element content is checked as a boolean value.
            final BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
