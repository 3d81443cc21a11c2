/*
 * Tells the Castor XML framework how a SourceElements object maps to and from XML. The XML is an
 * element named SourceElements in the archive namespace that holds a sequence of sourceId child
 * elements. The constructor builds a single multivalued field descriptor. Its handler reads the
 * values through SourceElements.getSourceId and appends each parsed value through addSourceId. It
 * also attaches validation that demands at least one sourceId of 1 to 64 characters. The
 * overriding getters report the fixed class, element name and namespace that Castor uses to pick
 * this descriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class SourceElementsDescriptor extends XMLClassDescriptorImpl
{
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "SourceElements";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SourceElementsDescriptor() {
        super();
        // Child elements are treated as a sequence, so registered fields are matched in the order
        // they are added.
        this.setCompositorAsSequence();
        java.lang.reflect.Field _sourceIdList_field = null;
        java.lang.reflect.Method _sourceIdList_getter = null;
        java.lang.reflect.Method _sourceIdList_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        // The descriptor maps the Java list _sourceList to repeated sourceId elements of type
        // String.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _sourceIdList_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_sourceIdList", "sourceId", org.exolab.castor.xml.NodeType.Element);
        // The String values are flagged immutable, so Castor stores each parsed value as a new
        // item rather than changing an existing object.
        _sourceIdList_descriptor.setImmutable(true);
        // The list handler pairs a getter for the whole collection with an adder that receives one
        // value per sourceId element read.
        org.exolab.castor.mapping.FieldHandler sourceId_handler = new org.exolab.castor.xml.XmlListFieldHandler<SourceElements, java.lang.String>(SourceElements::getSourceId, SourceElements::addSourceId);
        _sourceIdList_descriptor.setHandler(sourceId_handler);
        _sourceIdList_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required plus multivalued means the element may repeat and must not be missing
        // altogether.
        _sourceIdList_descriptor.setRequired(true);
        _sourceIdList_descriptor.setMultivalued(true);
        // validation for "sourceId"
        typeValidator = new org.exolab.castor.xml.FieldValidator();
        // Validation fails when no sourceId is present, for example after the list has been
        // cleared.
        typeValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator2  = new org.exolab.castor.xml.validators.StringValidator();
        // Each id must be 1 to 64 characters long. An empty id or a 65-character id fails.
        typeValidator2.setMinLength(1);
        typeValidator2.setMaxLength(64);
        // Whitespace is kept exactly as written instead of being trimmed or collapsed before the
        // length check.
        typeValidator2.setWhiteSpace("preserve");
        typeValidator.setValidator(typeValidator2);
        _sourceIdList_descriptor.setValidator(typeValidator);
        this.addFieldDescriptor(_sourceIdList_descriptor);
    }

    public java.lang.Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.archive.SourceElements.class;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Returns the descriptor itself, so instances are checked against the field validators
     * registered in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    }

}
