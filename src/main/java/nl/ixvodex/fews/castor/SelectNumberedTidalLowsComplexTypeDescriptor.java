/*
 * Describes to Castor how SelectNumberedTidalLowsComplexType maps to XML in the fews namespace,
 * under the element name SelectNumberedTidalLowsComplexType. The constructor links this descriptor
 * to a separate function base descriptor. It then registers four container fields, one for each
 * choice object. Each field carries a handler that reads, writes or newly creates that object,
 * plus a nested descriptor that maps the object's own elements. getIdentity is the only getter
 * with logic: it defers to the base type when this descriptor holds no identity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeDescriptor.
 */
public class SelectNumberedTidalLowsComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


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

    public SelectNumberedTidalLowsComplexTypeDescriptor() {
        super();
        // Registers a new FunctionBaseComplexTypeDescriptor as the extended base without
        // flattening, so the fields added below belong to this subtype only.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        // Root element name, returned unchanged by getXMLName.
        xmlName = "SelectNumberedTidalLowsComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _selectNumberedTidalLowsComplexTypeChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice.class, "_selectNumberedTidalLowsComplexTypeChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh
        // SelectNumberedTidalLowsComplexTypeChoice when none is set yet; the getter and setter
        // then read and store it on the owning object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectNumberedTidalLowsComplexType::getSelectNumberedTidalLowsComplexTypeChoice, SelectNumberedTidalLowsComplexType::setSelectNumberedTidalLowsComplexTypeChoice,
                nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice::new));
        // As a container, the choice object's own elements are read and written directly inside
        // this type's element, so the placeholder XML name given above never appears as an
        // element.
        temp.setContainer(true);
        // SelectNumberedTidalLowsComplexTypeChoiceDescriptor sets a choice compositor over two
        // elements: minutesBeforeTidalExtreme as an optional long and
        // minutesBeforeTidalExtremeAttributeId as a string. Only one of them is expected in a
        // given document.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _selectNumberedTidalLowsComplexTypeChoice2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2.class, "_selectNumberedTidalLowsComplexTypeChoice2", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the first choice field: getter, setter and constructor reference for the
        // second choice type.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectNumberedTidalLowsComplexType::getSelectNumberedTidalLowsComplexTypeChoice2, SelectNumberedTidalLowsComplexType::setSelectNumberedTidalLowsComplexTypeChoice2,
                nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2::new));
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _selectNumberedTidalLowsComplexTypeChoice3
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3.class, "_selectNumberedTidalLowsComplexTypeChoice3", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectNumberedTidalLowsComplexType::getSelectNumberedTidalLowsComplexTypeChoice3, SelectNumberedTidalLowsComplexType::setSelectNumberedTidalLowsComplexTypeChoice3,
                nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3::new));
        temp.setContainer(true);
        // Choice three maps regressionPeriodInMinutes as an optional long against
        // regressionPeriodInMinutesAttributeId as a string, under a choice compositor.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _selectNumberedTidalLowsComplexTypeChoice4
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4.class, "_selectNumberedTidalLowsComplexTypeChoice4", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SelectNumberedTidalLowsComplexType::getSelectNumberedTidalLowsComplexTypeChoice4, SelectNumberedTidalLowsComplexType::setSelectNumberedTidalLowsComplexTypeChoice4,
                nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4::new));
        temp.setContainer(true);
        // Choice four maps validDifferenceExceedence as an optional float against its attribute id
        // string. The float's presence is tracked by its has flag, and delete clears that flag.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4Descriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- SelectNumberedTidalLowsComplexTypeDescriptor()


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
        // With no identity held here, the base descriptor's identity is returned, so an identity
        // defined for the function base type still applies to this subtype.
        if (identity == null) {
            return super.getIdentity();
        }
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
        return nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // The constructor never assigns nsPrefix, so this returns null.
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
        // The descriptor itself serves as the type validator, since XMLClassDescriptorImpl
        // implements TypeValidator.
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
