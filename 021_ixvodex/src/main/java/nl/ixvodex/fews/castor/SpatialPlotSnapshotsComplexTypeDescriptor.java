package nl.ixvodex.fews.castor;

/**
 * Class SpatialPlotSnapshotsComplexTypeDescriptor.
 */
public class SpatialPlotSnapshotsComplexTypeDescriptor extends nl.ixvodex.fews.castor.AviComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialPlotSnapshotsComplexTypeDescriptor(
    ) {
        super();
        
        
        // Registers the parent descriptor without copying its fields into this one, so inherited
        // fields stay described by the parent descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.AviComplexTypeDescriptor());
        // nsPrefix and nsURI are never assigned in this class, so both namespace getters return
        // null.
        xmlName = "SpatialPlotSnapshotsComplexType";
        
        
        //--------------------/
        //- Initialize fields -/
        //--------------------/
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem.class, "_items", null, org.exolab.castor.xml.NodeType.Element);
        // The field has a null XML name and is marked as a container below. Each item is therefore
        // written directly inside this element, with no wrapper element of its own.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType target = (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType) object;
                // Returns a copied array. The marshaller writes one element per entry, and none at
                // all for an empty list.
                return target.getSpatialPlotSnapshotsComplexTypeItem();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType target = (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType) object;
                    // Called once per unmarshalled item, and each call appends. Any failure,
                    // including a value of the wrong type, is rethrown as IllegalStateException
                    // carrying only the message text.
                    target.addSpatialPlotSnapshotsComplexTypeItem( (nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Gives the unmarshaller an empty item, which it then fills from the child
                // content.
                return new nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItem();
            }
        };
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexTypeItemDescriptor());
        // As a multivalued field, values are passed to setValue one at a time, while getValue
        // supplies the whole array.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The minimum is zero and no maximum is set, so an empty list, or any number of items,
        // validates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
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
        // identity is never assigned in this class, so this always defers to the parent's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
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
        // The descriptor itself is returned as the type validator for this class.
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
