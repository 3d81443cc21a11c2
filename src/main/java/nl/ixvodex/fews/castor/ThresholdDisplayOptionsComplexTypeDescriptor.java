/*
 * Tells Castor how ThresholdDisplayOptionsComplexType maps to XML in one fixed namespace: the id
 * goes to an attribute and the six other properties go to child elements. The constructor builds
 * one field descriptor per property, each with a handler made from method references to the bound
 * class. The double and the two booleans get an optional handler that also takes the has and
 * delete methods. The overrides below only return values fixed in the constructor, and the
 * descriptor acts as its own validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdDisplayOptionsComplexTypeDescriptor.
 */
public class ThresholdDisplayOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor to the same URI that every field descriptor below is given, so the
     * class and its fields share one namespace.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdDisplayOptionsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ThresholdDisplayOptionsComplexType";
        // One variable is reused for every field, and each instance is passed to
        // addFieldDescriptor before it is replaced.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // Only id is mapped with NodeType.Attribute; all other properties are elements.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdDisplayOptionsComplexType::getId, ThresholdDisplayOptionsComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _backgroundOpaquenessPercentage
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_backgroundOpaquenessPercentage", "backgroundOpaquenessPercentage", 
                org.exolab.castor.xml.NodeType.Element);
        // A primitive double cannot be null, so the has flag marks whether a value was set. A new
        // object returns 0.0 from the getter while hasBackgroundOpaquenessPercentage is false;
        // after setBackgroundOpaquenessPercentage(0.0) the getter still returns 0.0 but has is
        // true.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ThresholdDisplayOptionsComplexType::getBackgroundOpaquenessPercentage,
                ThresholdDisplayOptionsComplexType::hasBackgroundOpaquenessPercentage,
                ThresholdDisplayOptionsComplexType::setBackgroundOpaquenessPercentage,
                ThresholdDisplayOptionsComplexType::deleteBackgroundOpaquenessPercentage));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: each options object holds at most one value for this element.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _color
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", 
                org.exolab.castor.xml.NodeType.Element);
        // String properties use a plain getter and setter, because null already marks an absent
        // value.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdDisplayOptionsComplexType::getColor, ThresholdDisplayOptionsComplexType::setColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelAlignment
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_labelAlignment", "labelAlignment", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdDisplayOptionsComplexType::getLabelAlignment, ThresholdDisplayOptionsComplexType::setLabelAlignment));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelIncludesValue
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_labelIncludesValue", "labelIncludesValue", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional pattern as the percentage: before setLabelIncludesValue is called, the
        // getter returns false and hasLabelIncludesValue is also false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ThresholdDisplayOptionsComplexType::getLabelIncludesValue,
                ThresholdDisplayOptionsComplexType::hasLabelIncludesValue,
                ThresholdDisplayOptionsComplexType::setLabelIncludesValue,
                ThresholdDisplayOptionsComplexType::deleteLabelIncludesValue));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _lineStyle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lineStyle", "lineStyle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdDisplayOptionsComplexType::getLineStyle, ThresholdDisplayOptionsComplexType::setLineStyle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _visible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visible", "visible", 
                org.exolab.castor.xml.NodeType.Element);
        // deleteVisible only clears the has flag, so the getter keeps returning the last value
        // set.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ThresholdDisplayOptionsComplexType::getVisible,
                ThresholdDisplayOptionsComplexType::hasVisible,
                ThresholdDisplayOptionsComplexType::setVisible,
                ThresholdDisplayOptionsComplexType::deleteVisible));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ThresholdDisplayOptionsComplexTypeDescriptor()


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
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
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
        // The method references registered in the constructor must belong to this same class.
        return nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // No prefix is assigned anywhere in this class, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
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
        // Returns itself, so validation uses the rules held by this descriptor.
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
        // Returns the name set in the constructor, ThresholdDisplayOptionsComplexType, which is
        // the XML name of the complex type rather than of an element.
        return xmlName;
    }

}
