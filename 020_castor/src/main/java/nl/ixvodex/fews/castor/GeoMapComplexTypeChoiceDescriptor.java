package nl.ixvodex.fews.castor;

/**
 * Class GeoMapComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of GeoMapComplexTypeChoice for castor, one field per element.
 */
public class GeoMapComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public GeoMapComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        setCompositorAsChoice();
        //-- _extents
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoMapExtentsComplexType.class, "_extents", "extents", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeoMapComplexTypeChoice::getExtents, GeoMapComplexTypeChoice::setExtents, nl.ixvodex.fews.castor.GeoMapExtentsComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _geoMapComplexTypeChoiceSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence.class, "_geoMapComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeoMapComplexTypeChoice::getGeoMapComplexTypeChoiceSequence, GeoMapComplexTypeChoice::setGeoMapComplexTypeChoiceSequence, nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence::new));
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
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeoMapComplexTypeChoice.class;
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
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
