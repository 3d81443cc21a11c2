/*
 * Tells Castor that TimeSeriesSetComplexTypeChoice2 maps to a choice among three fews-namespace
 * elements: a repeatable locationId, a single locationSetId, or a single chainageLocationSetId.
 * The constructor switches the compositor to choice and registers one field descriptor per
 * element, each with a handler and a validator that sets no limits. The accessors report the class
 * and the namespace, and return the descriptor itself as the validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetComplexTypeChoice2Descriptor.
 * 
 * Describes the choice elements of TimeSeriesSetComplexTypeChoice2 for castor, one field per element.
 */
public class TimeSeriesSetComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetComplexTypeChoice2Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the fields as alternatives, so an instance is expected to carry one of the three
        // elements rather than a sequence of all of them.
        setCompositorAsChoice();
        //-- _locationIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId", org.exolab.castor.xml.NodeType.Element);
        // Each repeated locationId element is appended through addLocationId. When marshalling,
        // every entry returned by getLocationId is written as its own element.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesSetComplexTypeChoice2, java.lang.String>(TimeSeriesSetComplexTypeChoice2::getLocationId, TimeSeriesSetComplexTypeChoice2::addLocationId));
        // Multivalued, so several consecutive locationId elements map to the single list field
        // _locationIdList.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // The validator sets neither occurrence nor length limits for this field.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _locationSetId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", org.exolab.castor.xml.NodeType.Element);
        // The string is replaced through setLocationSetId rather than modified in place.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetComplexTypeChoice2::getLocationSetId, TimeSeriesSetComplexTypeChoice2::setLocationSetId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _chainageLocationSetId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_chainageLocationSetId", "chainageLocationSetId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetComplexTypeChoice2::getChainageLocationSetId, TimeSeriesSetComplexTypeChoice2::setChainageLocationSetId));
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
        return nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2.class;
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
        // The descriptor validates instances itself, using the choice compositor and the field
        // validators registered above.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
