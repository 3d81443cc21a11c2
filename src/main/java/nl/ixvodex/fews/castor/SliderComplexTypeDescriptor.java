/*
 * Describes to Castor how a SliderComplexType maps to XML elements in the fews namespace. The
 * constructor registers four field descriptors in sequence order, each bound to the
 * SliderComplexType getter and setter plus a constructor reference, and each given a
 * FieldValidator that enforces its occurrence rule. currentTimeSeries and modifiedTimeSeries are
 * required child elements. The climatology sets and the slider choice are container fields, laid
 * out by their own nested descriptors. The overridden getters return fixed values from the field
 * initialisers.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SliderComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class SliderComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * The element descriptors below each set this same URI themselves, so changing it here alone
     * leaves the child elements in the old namespace.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName = "SliderComplexType";

    /**
     * Never assigned, so getIdentity always returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliderComplexTypeDescriptor() {
        super();
        // The sequence compositor makes the children expected in the order their descriptors are
        // added below: currentTimeSeries, modifiedTimeSeries, the climatology sets, then the
        // choice. Reordering the addFieldDescriptor calls changes that expected order.
        setCompositorAsSequence();
                Object unused = null;
                Object unused1 = null;
                Object unused2 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc01 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_currentTimeSeries", "currentTimeSeries",org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler takes a TimeSeriesFilterComplexType
        // constructor reference for building the child object.
        desc01.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliderComplexType::getCurrentTimeSeries,SliderComplexType::setCurrentTimeSeries,nl.ixvodex.fews.castor.TimeSeriesFilterComplexType::new));
            desc01.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc01.setRequired(true);
        desc01.setMultivalued(false);
        addFieldDescriptor(desc01);
        org.exolab.castor.xml.FieldValidator valu011 = new org.exolab.castor.xml.FieldValidator();
        // Together with setRequired(true), minOccurs 1 makes validation of a SliderComplexType
        // fail when currentTimeSeries is absent.
        valu011.setMinOccurs(1);
        desc01.setValidator(valu011);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc02 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_modifiedTimeSeries", "modifiedTimeSeries",org.exolab.castor.xml.NodeType.Element);
        desc02.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliderComplexType::getModifiedTimeSeries,SliderComplexType::setModifiedTimeSeries,nl.ixvodex.fews.castor.TimeSeriesFilterComplexType::new));
            desc02.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc02.setRequired(true);
        desc02.setMultivalued(false);
        addFieldDescriptor(desc02);
        org.exolab.castor.xml.FieldValidator valu021 = new org.exolab.castor.xml.FieldValidator();
        // Same rule as currentTimeSeries: a missing modifiedTimeSeries fails validation.
        valu021.setMinOccurs(1);
        desc02.setValidator(valu021);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc03 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClimatologyTimeSeriesSets.class, "_climatologyTimeSeriesSets", "-error-if-this-is-used-",org.exolab.castor.xml.NodeType.Element);
        desc03.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliderComplexType::getClimatologyTimeSeriesSets,SliderComplexType::setClimatologyTimeSeriesSets,nl.ixvodex.fews.castor.ClimatologyTimeSeriesSets::new));
        // As a container, this field is not written as an element of its own, so the placeholder
        // XML name above is not used. ClimatologyTimeSeriesSetsDescriptor describes the elements
        // that appear in its place.
        desc03.setContainer(true);
        desc03.setClassDescriptor(new nl.ixvodex.fews.castor.ClimatologyTimeSeriesSetsDescriptor());
        desc03.setMultivalued(false);
        addFieldDescriptor(desc03);
        org.exolab.castor.xml.FieldValidator valu031 = new org.exolab.castor.xml.FieldValidator();
        // This validator has no minOccurs and the field is not marked required, so the climatology
        // sets are optional, unlike the choice below.
        desc03.setValidator(valu031);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc04 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SliderComplexTypeChoice.class, "_sliderComplexTypeChoice", "-error-if-this-is-used-",org.exolab.castor.xml.NodeType.Element);
        desc04.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SliderComplexType::getSliderComplexTypeChoice,SliderComplexType::setSliderComplexTypeChoice,nl.ixvodex.fews.castor.SliderComplexTypeChoice::new));
        desc04.setContainer(true);
        desc04.setClassDescriptor(new nl.ixvodex.fews.castor.SliderComplexTypeChoiceDescriptor());
            // The choice container is required with minOccurs 1, so one alternative described by
            // SliderComplexTypeChoiceDescriptor must be present.
            desc04.setRequired(true);
        desc04.setMultivalued(false);
        addFieldDescriptor(desc04);
        org.exolab.castor.xml.FieldValidator valu041 = new org.exolab.castor.xml.FieldValidator();
        valu041.setMinOccurs(1);
        desc04.setValidator(valu041);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null: no access mode is specified for this type.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends abstract class for this descriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null: this descriptor has no base class descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity field.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SliderComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so validating a SliderComplexType runs
        // the field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns "SliderComplexType" from the field initialiser.
        return xmlName;
    }

}
