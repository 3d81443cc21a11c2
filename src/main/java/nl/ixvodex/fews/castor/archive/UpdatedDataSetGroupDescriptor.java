/*
 * Describes UpdatedDataSetGroup to Castor as a sequence with no field descriptors, so the group
 * carries no content of its own. Namespace and XML name are set in the constructor; prefix and
 * identity stay null.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor descriptor for the UpdatedDataSetGroup container of the changed data sets file.
 */
public class UpdatedDataSetGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public UpdatedDataSetGroupDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/archive";
        // The same XML name that SnapShotComplexTypeDescriptor gives its inline group field.
        this.xmlName = "-error-if-this-is-used-";
        // No field descriptors are added after this, so the sequence is empty and validation finds
        // no field rules to check for this group.
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.UpdatedDataSetGroup.class;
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
        // Returning itself as the type validator applies its field validators, of which this
        // descriptor has none.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
