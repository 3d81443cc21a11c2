package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice4Sequence2Descriptor.
 */
@SuppressWarnings({"unchecked", "unused"})
public class TimeSeriesImportGeneralComplexTypeChoice4Sequence2Descriptor extends XMLClassDescriptorImpl {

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

    public TimeSeriesImportGeneralComplexTypeChoice4Sequence2Descriptor() {
        super();
        // Sequence compositor: elements are expected in the order they are added below, search
        // period first, then time step. Reordering the additions changes the expected XML order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl temp;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- initialize element descriptors

        //-- _externalForecastTimesSearchRelativePeriod
        temp = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_externalForecastTimesSearchRelativePeriod", "externalForecastTimesSearchRelativePeriod", org.exolab.castor.xml.NodeType.Element);
        // When the element is read, Castor creates the child through
        // RelativePeriodComplexType::new and then calls the setter.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4Sequence2::getExternalForecastTimesSearchRelativePeriod, TimeSeriesImportGeneralComplexTypeChoice4Sequence2::setExternalForecastTimesSearchRelativePeriod, RelativePeriodComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked required: a missing search period fails validation.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _externalForecastTimesSearchRelativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 repeats the required rule for the validator. Keep it in step with
        // setRequired.
        fieldValidator.setMinOccurs(1);
        temp.setValidator(fieldValidator);

        //-- _externalForecastTimesCardinalTimeStep
        temp = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_externalForecastTimesCardinalTimeStep", "externalForecastTimesCardinalTimeStep", org.exolab.castor.xml.NodeType.Element);
        // The time step child is created through TimeStepComplexType::new when its element is
        // read.
        temp.setHandler(new XmlFieldGetterSetterNewInstance(TimeSeriesImportGeneralComplexTypeChoice4Sequence2::getExternalForecastTimesCardinalTimeStep, TimeSeriesImportGeneralComplexTypeChoice4Sequence2::setExternalForecastTimesCardinalTimeStep, TimeStepComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked required: a missing time step fails validation.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _externalForecastTimesCardinalTimeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Must agree with setRequired above, or the two checks disagree.
        fieldValidator.setMinOccurs(1);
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
        // No parent descriptor, so both fields are declared here.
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
        return nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2.class;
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
