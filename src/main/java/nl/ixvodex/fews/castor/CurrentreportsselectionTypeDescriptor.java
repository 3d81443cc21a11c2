/*
 * Describes to Castor how CurrentreportsselectionType maps to XML: its element name, its
 * namespace, sequence ordering and one required child element named excludes. The constructor
 * records the parent reports selection descriptor as the type it extends. It then adds a field
 * descriptor whose handler reads and writes the excludes property through the bean's getter and
 * setter, and creates new ModuleinstanceselectionType objects when unmarshalling. Castor's
 * Marshaller, Unmarshaller and Validator read these settings when they process the bean.
 */
package nl.ixvodex.fews.castor;

public class CurrentreportsselectionTypeDescriptor extends nl.ixvodex.fews.castor.ReportsselectionTypeDescriptor
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ----------------/
    // - Constructors -/
    // ----------------/
    public CurrentreportsselectionTypeDescriptor()
    {
        super();
        // Links to the parent descriptor instead of copying its fields, so the inherited fields
        // are handled through the parent alongside excludes.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ReportsselectionTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "currentreportsselectionType";
        // Child elements must appear in their declared order when read or written.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.XmlFieldGetterSetterNewInstance handler;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        // -- _excludes
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleinstanceselectionType.class, "_excludes", "excludes", org.exolab.castor.xml.NodeType.Element);
        // The third argument is the factory Castor calls to create the child object when it
        // reaches an excludes element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CurrentreportsselectionType::getExcludes, CurrentreportsselectionType::setExcludes, ModuleinstanceselectionType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, this makes validation fail when excludes is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _excludes
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    // -----------/
    // - Methods -/
    // -----------/
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Returns null, leaving no access mode set.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return super.getExtends();
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // Falls back to the parent descriptor's identity when none is set here; this class never
        // assigns identity.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.CurrentreportsselectionType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned in this class, so this returns null.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, which applies each registered field
        // validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName()
    {
        return xmlName;
    }
}
