/*
 * Maps TimeSeriesFileComplexType to XML for Castor: the constructor registers one attribute, name,
 * and three namespaced elements, fileLocation, hardThreshold and softThreshold, each wired to the
 * bean's getter and setter by method reference. The getters below hand Castor the namespace, XML
 * name and bound Java class; prefix and identity are never assigned and stay null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesFileComplexTypeDescriptor.
 */
public class TimeSeriesFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TimeSeriesFileComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Reported by getXMLName as the name under which this type is bound.
        xmlName = "TimeSeriesFileComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The attribute gets no namespace URI of its own, unlike the three elements below, so name
        // is read and written as an unqualified attribute.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesFileComplexType::getName, TimeSeriesFileComplexType::setName));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _fileLocation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileLocation", "fileLocation", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesFileComplexType::getFileLocation, TimeSeriesFileComplexType::setFileLocation));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        // Element descriptors are kept in the order they are added, so moving these blocks changes
        // the order in which Castor handles the elements.
        addFieldDescriptor(temp);

        //-- _hardThreshold
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdComplexType.class, "_hardThreshold", "hardThreshold", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides getter and setter, the handler receives ThresholdComplexType::new, a factory for
        // a fresh threshold object for this element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesFileComplexType::getHardThreshold, TimeSeriesFileComplexType::setHardThreshold,
                ThresholdComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _softThreshold
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdComplexType.class, "_softThreshold", "softThreshold", 
                org.exolab.castor.xml.NodeType.Element);
        // Same Java type as hardThreshold; only the XML name softThreshold and these method
        // references tell the two apart, so swapping them would cross the thresholds.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesFileComplexType::getSoftThreshold, TimeSeriesFileComplexType::setSoftThreshold,
                ThresholdComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- TimeSeriesFileComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null: no access mode is specified for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null, since identity is never assigned: the type has no identity field.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesFileComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returns the descriptor itself, so checks come from XMLClassDescriptorImpl over the
        // registered fields.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
