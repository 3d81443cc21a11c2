/*
 * Describes to the Castor XML framework how a ForecastLengthGroup maps to XML. The constructor
 * registers three child element fields. Each field is tied to the group's getter and setter and to
 * a constructor for its value type. The accessor methods report the Java class, XML name and
 * namespace that Castor uses while marshalling and unmarshalling. None of the three single-valued
 * elements is marked required, and their order follows the order in which they are registered.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ForecastLengthGroupDescriptor
 */
public class ForecastLengthGroupDescriptor extends XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ForecastLengthGroup";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastLengthGroupDescriptor() {
        // Makes the content a sequence, so the order of the addFieldDescriptor calls below is the
        // order the child elements take.
        setCompositorAsSequence();
        java.lang.Object toStore;
        java.lang.Object defaultValue = null;

        // _forecastLength
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class,
                "_forecastLength", "forecastLength", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes the field through the group's forecast-length accessors. It
        // uses the TimeSpanComplexType constructor to supply a new value object when one is needed
        // during unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            ForecastLengthGroup::getForecastLength,
            ForecastLengthGroup::setForecastLength,
            TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single valued: at most one forecastLength element maps to this field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastLength
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator gets no occurrence bounds and the descriptor is never marked required, so
        // no minimum count is imposed on this element.
        desc.setValidator(fieldValidator);
        // _cardinalTimeStepForecastLength
        desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class,
                "_cardinalTimeStepForecastLength", "cardinalTimeStepForecastLength",
                org.exolab.castor.xml.NodeType.Element);
        // This field and the next share the TimeStepComplexType value type but bind to different
        // properties, so each getter, setter and XML name must stay paired exactly as written.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            ForecastLengthGroup::getCardinalTimeStepForecastLength,
            ForecastLengthGroup::setCardinalTimeStepForecastLength,
            TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _cardinalTimeStepForecastLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // As with the other two fields, an empty FieldValidator is attached, leaving this element
        // optional.
        desc.setValidator(fieldValidator);
        // _initialForecastLengthCardinalTimeStep
        desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class,
                "_initialForecastLengthCardinalTimeStep", "initialForecastLengthCardinalTimeStep",
                org.exolab.castor.xml.NodeType.Element);
        // The handler is bound to the initial-forecast-length accessors, with TimeStepComplexType
        // again supplying new value objects.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            ForecastLengthGroup::getInitialForecastLengthCardinalTimeStep,
            ForecastLengthGroup::setInitialForecastLengthCardinalTimeStep,
            TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _initialForecastLengthCardinalTimeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ForecastLengthGroupDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null leaves the access mode unspecified for this descriptor.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means the group is described without a parent class descriptor, so only the three
        // fields above apply.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ForecastLengthGroup.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, so validating a group runs the field
        // validators attached in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName(
    ) {
        // This name, together with the namespace from getNameSpaceURI, identifies the group's
        // element.
        return xmlName;
    } //-- java.lang.String getXMLName()

}
