/*
 * Tells Castor how to map ReportsattachmentType to and from XML in its namespace. The constructor
 * registers a descriptor for the boolean zip attribute and another for the required reportcontents
 * element. Each descriptor gets a handler that reads and writes the field through the object's
 * accessors. AbstractattachmentTypeDescriptor is linked as the parent descriptor, and child
 * elements use sequence order. The overridden getters report the Java class, XML name, namespace
 * and validator that Castor uses for this type.
 */
package nl.ixvodex.fews.castor;

public class ReportsattachmentTypeDescriptor extends nl.ixvodex.fews.castor.AbstractattachmentTypeDescriptor {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ReportsattachmentTypeDescriptor() {
        super();
        // Registers the base type's descriptor as the parent without merging its fields into this
        // descriptor, so the inherited attachment fields stay described by
        // AbstractattachmentTypeDescriptor.
        this.setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.AbstractattachmentTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "reportsattachmentType";
        // Child elements are expected in the order they are declared.
        this.setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize attribute descriptors

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_zip", "zip", org.exolab.castor.xml.NodeType.Attribute);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object )
            throws IllegalStateException
            {
                ReportsattachmentType target = (ReportsattachmentType) object;
                // Returns null while the presence marker is unset, so a zip flag that was never
                // set is reported as having no value instead of false.
                if (!target.hasZip()) { return null; }
                return (target.getZip() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( java.lang.Object object, java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ReportsattachmentType target = (ReportsattachmentType) object;
                    // a null value clears the optional attribute
                    if (value == null) {
                        target.deleteZip();
                        return;
                    }

                    // Unboxes the value; a value that is not a Boolean throws ClassCastException,
                    // which the catch below wraps again.
                    target.setZip( ((Boolean)value).booleanValue());
                } catch (Exception ex) {
                    // Rethrows any failure as IllegalStateException that carries only the original
                    // exception's text, not the exception as its cause.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // The attribute is a primitive boolean, so there is no object for Castor to create
                // here.
                return null;
            }
        } );
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _zip
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- initialize element descriptors

        //-- _reportcontents
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportcontentsType.class, "_reportcontents", "reportcontents", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object )
            throws IllegalStateException
            {
                ReportsattachmentType target = (ReportsattachmentType) object;
                return target.getReportcontents();
            }
            public void setValue( java.lang.Object object, java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ReportsattachmentType target = (ReportsattachmentType) object;
                    target.setReportcontents( (nl.ixvodex.fews.castor.ReportcontentsType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Gives Castor an empty ReportcontentsType to fill while it reads the element;
                // setValue then stores that object on the target.
                return new nl.ixvodex.fews.castor.ReportcontentsType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, this makes validation fail when reportcontents is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _reportcontents
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned in this class, so this always falls back to the
        // parent descriptor's identity.
        return identity == null ? super.getIdentity(): identity ;
    }

    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ReportsattachmentType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // The constructor leaves nsPrefix null, so no namespace prefix is reported.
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
        // The descriptor itself serves as the TypeValidator for ReportsattachmentType objects.
        return this;
    }

    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }
}
