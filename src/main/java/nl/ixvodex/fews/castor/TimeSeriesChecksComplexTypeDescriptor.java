/*
 * Tells Castor how TimeSeriesChecksComplexType maps to XML: the constructor fixes the namespace
 * and element name and registers one repeatable timeSeriesFile element, and the overrides return
 * those values to the marshaller and unmarshaller.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesChecksComplexTypeDescriptor.
 */
public class TimeSeriesChecksComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public TimeSeriesChecksComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeSeriesChecksComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;

        //-- _timeSeriesFileList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFileComplexType.class, "_timeSeriesFileList", "timeSeriesFile", 
                org.exolab.castor.xml.NodeType.Element);
        // When unmarshalling, each timeSeriesFile element becomes a new TimeSeriesFileComplexType
        // passed to addTimeSeriesFile; when marshalling, getTimeSeriesFile supplies the items.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesChecksComplexType, TimeSeriesFileComplexType>(TimeSeriesChecksComplexType::getTimeSeriesFile, TimeSeriesChecksComplexType::addTimeSeriesFile,
                TimeSeriesFileComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The element may repeat; unlike the sibling descriptors, no FieldValidator is attached
        // here.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

    } //-- TimeSeriesChecksComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeSeriesChecksComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor acts as its own validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
