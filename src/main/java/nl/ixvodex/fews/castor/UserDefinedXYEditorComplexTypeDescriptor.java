/*
 * Describes to Castor XML how a UserDefinedXYEditorComplexType maps to child elements in the fews
 * namespace, with one field descriptor per bean property. The constructor builds nine element
 * descriptors and registers them, each bound to the bean's getter and setter by method reference.
 * The four primitive properties (invertXAxis and the three doubles) also pass their has and delete
 * methods. The overridden getters supply the namespace, XML name and Java class that go with those
 * descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserDefinedXYEditorComplexTypeDescriptor.
 */
public class UserDefinedXYEditorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Read by getNameSpaceURI; the constructor gives it the same URI that every field descriptor
     * gets, so the type and its child elements share one namespace.
     */
    private java.lang.String nsURI;

    /**
     * Read by getXMLName; the constructor sets it to the bean class's simple name.
     */
    private java.lang.String xmlName;

    /**
     * Returned by getIdentity; nothing in this class assigns it, so it stays null and the type
     * reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDefinedXYEditorComplexTypeDescriptor() {
        super();
        // Namespace and name are kept in this class's own fields and served by the overridden
        // getters below. There is no setCompositorAsSequence call here, unlike the other
        // descriptors in this package.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "UserDefinedXYEditorComplexType";
        // temp is reused for each field in turn, so each block must reach addFieldDescriptor
        // before temp is reassigned, or that descriptor is dropped.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _expression
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_expression", "expression", 
                org.exolab.castor.xml.NodeType.Element);
        // A plain getter and setter pair is enough for a String, which is simply null when no
        // value was set.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserDefinedXYEditorComplexType::getExpression, UserDefinedXYEditorComplexType::setExpression));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one expression element; every descriptor here is single-valued, so no property
        // is a list.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _invertXAxis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_invertXAxis", "invertXAxis", 
                org.exolab.castor.xml.NodeType.Element);
        // A boolean cannot be null, so the handler also gets hasInvertXAxis and deleteInvertXAxis.
        // After setInvertXAxis(false), has returns true; a fresh bean gives the same false value
        // but has returns false. The delete method only lowers the flag and keeps the last value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UserDefinedXYEditorComplexType::getInvertXAxis,
                UserDefinedXYEditorComplexType::hasInvertXAxis,
                UserDefinedXYEditorComplexType::setInvertXAxis,
                UserDefinedXYEditorComplexType::deleteInvertXAxis));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _showVerticalLine
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShowVerticalLine.class, "_showVerticalLine", "showVerticalLine", 
                org.exolab.castor.xml.NodeType.Element);
        // Also given the ShowVerticalLine constructor, which gives the handler a way to create the
        // nested object; the String and primitive fields need no such factory.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(UserDefinedXYEditorComplexType::getShowVerticalLine, UserDefinedXYEditorComplexType::setShowVerticalLine,
                nl.ixvodex.fews.castor.ShowVerticalLine::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisEnd
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_xAxisEnd", "xAxisEnd", 
                org.exolab.castor.xml.NodeType.Element);
        // Same presence pattern for a double: a fresh bean returns 0.0 from getXAxisEnd and false
        // from hasXAxisEnd, so only the flag separates an explicit 0.0 from no value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UserDefinedXYEditorComplexType::getXAxisEnd,
                UserDefinedXYEditorComplexType::hasXAxisEnd,
                UserDefinedXYEditorComplexType::setXAxisEnd,
                UserDefinedXYEditorComplexType::deleteXAxisEnd));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisParameterId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xAxisParameterId", "xAxisParameterId", 
                org.exolab.castor.xml.NodeType.Element);
        // xAxisParameterId is a String, so it uses the plain pair, like expression.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserDefinedXYEditorComplexType::getXAxisParameterId, UserDefinedXYEditorComplexType::setXAxisParameterId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisScaleUnit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_xAxisScaleUnit", "xAxisScaleUnit", 
                org.exolab.castor.xml.NodeType.Element);
        // The get, has, set and delete references must all name the same property, or the wrong
        // field would be reported as present or cleared.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UserDefinedXYEditorComplexType::getXAxisScaleUnit,
                UserDefinedXYEditorComplexType::hasXAxisScaleUnit,
                UserDefinedXYEditorComplexType::setXAxisScaleUnit,
                UserDefinedXYEditorComplexType::deleteXAxisScaleUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisStart
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_xAxisStart", "xAxisStart", 
                org.exolab.castor.xml.NodeType.Element);
        // Registered after xAxisScaleUnit: the blocks follow the alphabetical order of the bean's
        // field names, not start before end.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(UserDefinedXYEditorComplexType::getXAxisStart,
                UserDefinedXYEditorComplexType::hasXAxisStart,
                UserDefinedXYEditorComplexType::setXAxisStart,
                UserDefinedXYEditorComplexType::deleteXAxisStart));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _xAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xAxisTitle", "xAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserDefinedXYEditorComplexType::getXAxisTitle, UserDefinedXYEditorComplexType::setXAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _yAxisTitle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_yAxisTitle", "yAxisTitle", 
                org.exolab.castor.xml.NodeType.Element);
        // Last of the nine descriptors. A new bean property needs its own block like these, with
        // the fews namespace, or it gets no XML mapping.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UserDefinedXYEditorComplexType::getYAxisTitle, UserDefinedXYEditorComplexType::setYAxisTitle));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- UserDefinedXYEditorComplexTypeDescriptor()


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
        // No access mode is supplied for this class.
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
        // Ties the descriptor to the bean class, and every method reference in the constructor
        // must belong to that class.
        return nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned in this class, so this returns null.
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
        // Returns the descriptor itself, which the return type shows is a TypeValidator through
        // its superclass.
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
        return xmlName;
    }

}
