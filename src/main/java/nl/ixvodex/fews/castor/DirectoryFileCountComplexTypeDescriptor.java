/*
 * Tells Castor how DirectoryFileCountComplexType maps to and from XML. It has three required
 * string elements, itemText, benchmarkText and directoryNameToCount, in the namespace held in
 * nsURI and under the type name directoryFileCountComplexType. The constructor builds one field
 * descriptor per element and gives each a getter/setter handler and a validator. It registers them
 * in sequence order, which is the order marshalling writes them. The getter overrides report the
 * target class, the namespace, the name, and this descriptor as the type validator.
 */
package nl.ixvodex.fews.castor;

public class DirectoryFileCountComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned in this class, so getNameSpacePrefix returns null and this descriptor fixes
     * no prefix.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "directoryFileCountComplexType";

    public DirectoryFileCountComplexTypeDescriptor() {
        super();
        // With the sequence compositor, the fields registered below form an ordered sequence:
        // itemText, then benchmarkText, then directoryNameToCount.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _itemTextFD = null;
        org.exolab.castor.xml.FieldValidator _itemTextFV = null;
        _itemTextFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_itemText", "itemText", org.exolab.castor.xml.NodeType.Element);
        // The String value is marked immutable, so Castor replaces it through the setter instead
        // of changing it in place.
        _itemTextFD.setImmutable(true);
        // The handler reads through getItemText and writes through setItemText, so the element
        // text ends up in the bean property.
        _itemTextFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DirectoryFileCountComplexType::getItemText, DirectoryFileCountComplexType::setItemText));
        _itemTextFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below, means a document without an itemText element
        // fails validation.
        _itemTextFD.setRequired(true);
        _itemTextFD.setMultivalued(false);
        addFieldDescriptor(_itemTextFD);
        _itemTextFV = new org.exolab.castor.xml.FieldValidator();
        _itemTextFV.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // The whitespace mode is preserve, so the text is checked as read, with no trimming or
          // collapsing of spaces.
          typeValidator.setWhiteSpace("preserve");
          _itemTextFV.setValidator(typeValidator);
        }
        _itemTextFD.setValidator(_itemTextFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _benchmarkTextFD = null;
        org.exolab.castor.xml.FieldValidator _benchmarkTextFV = null;
        _benchmarkTextFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_benchmarkText", "benchmarkText", org.exolab.castor.xml.NodeType.Element);
        _benchmarkTextFD.setImmutable(true);
        _benchmarkTextFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DirectoryFileCountComplexType::getBenchmarkText, DirectoryFileCountComplexType::setBenchmarkText));
        _benchmarkTextFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // benchmarkText has the same rules as itemText: exactly one required element, no length
        // limit, and whitespace kept as is.
        _benchmarkTextFD.setRequired(true);
        _benchmarkTextFD.setMultivalued(false);
        addFieldDescriptor(_benchmarkTextFD);
        _benchmarkTextFV = new org.exolab.castor.xml.FieldValidator();
        _benchmarkTextFV.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          typeValidator.setWhiteSpace("preserve");
          _benchmarkTextFV.setValidator(typeValidator);
        }
        _benchmarkTextFD.setValidator(_benchmarkTextFV);
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _directoryNameToCountFD = null;
        org.exolab.castor.xml.FieldValidator _directoryNameToCountFV = null;
        _directoryNameToCountFD = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_directoryNameToCount", "directoryNameToCount", org.exolab.castor.xml.NodeType.Element);
        _directoryNameToCountFD.setImmutable(true);
        _directoryNameToCountFD.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DirectoryFileCountComplexType::getDirectoryNameToCount, DirectoryFileCountComplexType::setDirectoryNameToCount));
        _directoryNameToCountFD.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _directoryNameToCountFD.setRequired(true);
        _directoryNameToCountFD.setMultivalued(false);
        addFieldDescriptor(_directoryNameToCountFD);
        _directoryNameToCountFV = new org.exolab.castor.xml.FieldValidator();
        _directoryNameToCountFV.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
          // directoryNameToCount is the only field here with a length and pattern rule, and its
          // length is capped at 255 characters.
          typeValidator.setMaxLength(255);
          typeValidator.setWhiteSpace("preserve");
          // The pattern accepts one non-whitespace character, or text that starts and ends with
          // non-whitespace, with inner spaces allowed. For example, "data" and "my dir" pass,
          // while " data", "data " and the empty string fail, because preserve mode keeps the
          // outer spaces.
          typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
          _directoryNameToCountFV.setValidator(typeValidator);
        }
        _directoryNameToCountFD.setValidator(_directoryNameToCountFV);
    }

    /**
     * Null access mode, no extended descriptor and no identity field: these three overrides add no
     * base type or key to the mapping.
     */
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
        return null;

    }

    /**
     * The class that Castor creates and fills when it reads this element type.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return DirectoryFileCountComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {

        return nsPrefix;

    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own TypeValidator, so validating an instance runs the field validators
     * set up in the constructor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
