/*
 * Describes to Castor the sequence inside InterpolationSpatialGridToPolygonsComplexTypeSequence,
 * in the fews namespace. It is a repeatable localDatumCoverageTileArchiveFile string element
 * followed by a single zoomLevel string element. The list handler adds one entry per occurrence,
 * while zoomLevel is set through its setter. The descriptor has no parent. nsPrefix, xmlName and
 * identity are never assigned, so their accessors return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialGridToPolygonsComplexTypeSequenceDescriptor.
 * 
 * Describes the sequence elements of InterpolationSpatialGridToPolygonsComplexTypeSequence for castor, one field per element.
 */
public class InterpolationSpatialGridToPolygonsComplexTypeSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public InterpolationSpatialGridToPolygonsComplexTypeSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // temp and fieldValidator are reused, one field after the other.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // The sequence compositor fixes the element order as added: all archive file entries
        // first, then zoomLevel.
        setCompositorAsSequence();
        //-- _localDatumCoverageTileArchiveFileList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_localDatumCoverageTileArchiveFileList", "localDatumCoverageTileArchiveFile", org.exolab.castor.xml.NodeType.Element);
        // During unmarshalling each localDatumCoverageTileArchiveFile occurrence is appended
        // through addLocalDatumCoverageTileArchiveFile. The getter supplies the list when
        // marshalling.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InterpolationSpatialGridToPolygonsComplexTypeSequence, java.lang.String>(InterpolationSpatialGridToPolygonsComplexTypeSequence::getLocalDatumCoverageTileArchiveFile, InterpolationSpatialGridToPolygonsComplexTypeSequence::addLocalDatumCoverageTileArchiveFile));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // No occurrence bounds are set on this validator, so no minimum count of archive file
        // elements is enforced here.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _zoomLevel
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_zoomLevel", "zoomLevel", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable: the String is replaced as a whole through setZoomLevel rather than
        // modified.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSpatialGridToPolygonsComplexTypeSequence::getZoomLevel, InterpolationSpatialGridToPolygonsComplexTypeSequence::setZoomLevel));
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
        // Null: unlike the complex-type descriptors, this sequence descriptor declares no parent.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null, because identity is never assigned.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSpatialGridToPolygonsComplexTypeSequence.class;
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
        // The descriptor serves as its own TypeValidator for the sequence class.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        // Returns null, because xmlName is never assigned in this class.
        return xmlName;
    }

}
