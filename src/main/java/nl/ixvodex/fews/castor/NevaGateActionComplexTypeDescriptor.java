package nl.ixvodex.fews.castor;

/**
 * Class NevaGateActionComplexTypeDescriptor.
 */
public class NevaGateActionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public NevaGateActionComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "NevaGateActionComplexType";
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both locals are reassigned for each field; each validator is attached after its
        // descriptor has already been added.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _gateId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_gateId", "gateId", org.exolab.castor.xml.NodeType.Element);
        // gateId is a String and is therefore set as a whole value, which the immutable flag on
        // the next line records.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateActionComplexType::getGateId, NevaGateActionComplexType::setGateId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gateId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs is set for gateId, unlike the id and locationId of the gate descriptor.
        desc.setValidator(fieldValidator);

        //-- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_time", "time", org.exolab.castor.xml.NodeType.Element);
        // NevaGateActionComplexType keeps time as a plain double with no presence flag, so this
        // handler only gets and sets it. An object whose time was never set reports 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(NevaGateActionComplexType::getTime, NevaGateActionComplexType::setTime));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _time
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.NevaGateActionComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is supplied; this returns null.
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned, so this returns null.
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NevaGateActionComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so this returns null.
        return _nsPrefix;
    }

    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Validation runs through this descriptor and its two field validators.
        return this;
    }

    @Override()
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    }

}
