/*
 * Describes to Castor how MaximumAroundPeakSearchPeriodChoiceGroup maps to XML in the ixvodex fews
 * namespace. The constructor registers two child elements in sequence: timeWindow as a nested
 * TimeSpanComplexType and timeWindowInWholeDays as a primitive int. Castor reads and writes each
 * element through the method references given to its handler. The accessor overrides report the
 * Java class, namespace and validator that go with these fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MaximumAroundPeakSearchPeriodChoiceGroupDescriptor.
 * 
 * Describes the sequence elements of MaximumAroundPeakSearchPeriodChoiceGroup for castor, one field per element.
 */
public class MaximumAroundPeakSearchPeriodChoiceGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaximumAroundPeakSearchPeriodChoiceGroupDescriptor() {
        super();
        // Returned by getNameSpaceURI; the same URI is also set on each field descriptor below, so
        // the child elements share the class's namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence order means timeWindow comes before timeWindowInWholeDays, the order in which
        // the two descriptors are added.
        setCompositorAsSequence();
        //-- _timeWindow
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_timeWindow", "timeWindow", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a fresh TimeSpanComplexType whenever unmarshalling needs an
        // instance to fill.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MaximumAroundPeakSearchPeriodChoiceGroup::getTimeWindow, MaximumAroundPeakSearchPeriodChoiceGroup::setTimeWindow, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _timeWindowInWholeDays
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_timeWindowInWholeDays", "timeWindowInWholeDays", org.exolab.castor.xml.NodeType.Element);
        // An int cannot be null, so hasTimeWindowInWholeDays tells an unset value apart from an
        // explicit 0; only setTimeWindowInWholeDays turns that flag true.
        temp.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MaximumAroundPeakSearchPeriodChoiceGroup::getTimeWindowInWholeDays, MaximumAroundPeakSearchPeriodChoiceGroup::hasTimeWindowInWholeDays, MaximumAroundPeakSearchPeriodChoiceGroup::setTimeWindowInWholeDays));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so this returns null and the class has no identity
        // field.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
