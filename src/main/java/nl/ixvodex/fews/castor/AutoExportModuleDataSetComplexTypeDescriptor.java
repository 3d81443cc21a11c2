/*
 * Describes AutoExportModuleDataSetComplexType to Castor as an XML type of the same name in the
 * package namespace. The constructor registers two string fields, name and exportDir, and maps
 * each one to an XML attribute read and written through a handler built from the data class's
 * getter and setter. Both fields are marked required and immutable. Each is checked by a
 * FieldValidator with a minimum of one occurrence and by a string validator that preserves
 * whitespace. The overridden getters give Castor the mapped class, the XML name and the namespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class AutoExportModuleDataSetComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * The XML type name reported by getXMLName.
     */
    private String xmlName = "AutoExportModuleDataSetComplexType";

    private XMLFieldDescriptor identity;

    public AutoExportModuleDataSetComplexTypeDescriptor() {
        super();

        Object _attributeHandler = null;
        Object _attributeAccessor = null;
        FieldValidator _fieldValidator = null;
        TypeValidator _typeValidator = null;

        // Mapped as an attribute, not a child element, named name and bound to the _name field.
        XMLFieldDescriptorImpl nameDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        _attributeHandler = new XmlFieldGetterSetter(AutoExportModuleDataSetComplexType::getName, AutoExportModuleDataSetComplexType::setName);
        // Immutable: Castor sets a new String value instead of changing the existing one in place.
        nameDescriptor.setImmutable(true);
        nameDescriptor.setHandler((FieldHandler) _attributeHandler);
        // Required, so validation reports a missing name attribute.
        nameDescriptor.setRequired(true);
        addFieldDescriptor(nameDescriptor);

        //validation code for: nameDescriptor

        _fieldValidator = new FieldValidator();
        // Minimum of one: a null name fails validation; no maximum is set.
        _fieldValidator.setMinOccurs(1);
        {//-- local scope
            StringValidator _stringValidator = new StringValidator();
            // Keeps whitespace exactly as written, with no trimming or collapsing of spaces.
            _stringValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(_stringValidator);
        }
        nameDescriptor.setValidator(_fieldValidator);

        XMLFieldDescriptorImpl exportDirDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportDir", "exportDir", NodeType.Attribute);
        _attributeHandler = new XmlFieldGetterSetter(AutoExportModuleDataSetComplexType::getExportDir, AutoExportModuleDataSetComplexType::setExportDir);
        // Same rules as for name: immutable, required and at least one occurrence.
        exportDirDescriptor.setImmutable(true);
        exportDirDescriptor.setHandler((FieldHandler) _attributeHandler);
        exportDirDescriptor.setRequired(true);
        addFieldDescriptor(exportDirDescriptor);

        //validation code for: exportDirDescriptor

        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        {//-- local scope
            StringValidator _stringValidator = new StringValidator();
            _stringValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(_stringValidator);
        }
        exportDirDescriptor.setValidator(_fieldValidator);

    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // No base type descriptor: the mapping starts at this class.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return AutoExportModuleDataSetComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor itself acts as the type-level validator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
