/*
 * Tells Castor how GeneralArchiveDatabaseSectionComplexType maps to XML: the type's element name
 * and namespace, and its four child fields in a fixed sequence. The constructor builds one field
 * descriptor per field. Each is bound to the data class's getter and setter through method
 * references and given a field validator with occurrence and value rules. The order of the
 * addFieldDescriptor calls is the order in which the children must appear.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralArchiveDatabaseSectionComplexTypeDescriptor.
 */
public class GeneralArchiveDatabaseSectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Also never assigned, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public GeneralArchiveDatabaseSectionComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeneralArchiveDatabaseSectionComplexType";
        // With a sequence compositor the child elements are expected in the order their
        // descriptors are added below.
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _generalExportToArchiveDatabaseSection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportToArchiveDatabaseSection.class, "_generalExportToArchiveDatabaseSection", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a constructor, so a new
        // GeneralExportToArchiveDatabaseSection can be created when the unmarshaller fills this
        // field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralArchiveDatabaseSectionComplexType::getGeneralExportToArchiveDatabaseSection,
                GeneralArchiveDatabaseSectionComplexType::setGeneralExportToArchiveDatabaseSection,
                GeneralExportToArchiveDatabaseSection::new));
        // A container field has no element of its own, which is why its XML name is a placeholder;
        // the nested class descriptor set next describes its content.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportToArchiveDatabaseSectionDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _generalExportToArchiveDatabaseSection
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes the section mandatory, in line with setRequired(true) above.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _archiveRootFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveRootFolder", "archiveRootFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralArchiveDatabaseSectionComplexType::getArchiveRootFolder,
                GeneralArchiveDatabaseSectionComplexType::setArchiveRootFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _archiveRootFolder
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Values longer than 255 characters fail validation.
            typeValidator.setMaxLength(255);
            // Preserve means no whitespace is trimmed or collapsed before the pattern is tested,
            // so leading and trailing spaces stay visible to it.
            typeValidator.setWhiteSpace("preserve");
            // The value must be one non-whitespace character, or start and end with one. "a" and
            // "a b" pass, while " a" and "a " fail, and an empty string matches neither branch.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _numberOfDatabaseThreads
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_numberOfDatabaseThreads", "numberOfDatabaseThreads", org.exolab.castor.xml.NodeType.Element);
        // The has-method is passed along with the getter and setter because the int alone cannot
        // show whether it was ever set; an unset count reads as 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GeneralArchiveDatabaseSectionComplexType::getNumberOfDatabaseThreads,
                GeneralArchiveDatabaseSectionComplexType::hasNumberOfDatabaseThreads,
                GeneralArchiveDatabaseSectionComplexType::setNumberOfDatabaseThreads));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfDatabaseThreads
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // A lower bound of 1 rejects 0 and negative counts, so numberOfDatabaseThreads 0 makes
            // validate throw.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _numberOfNetcdfReadThreads
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_numberOfNetcdfReadThreads", "numberOfNetcdfReadThreads", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GeneralArchiveDatabaseSectionComplexType::getNumberOfNetcdfReadThreads,
                GeneralArchiveDatabaseSectionComplexType::hasNumberOfNetcdfReadThreads,
                GeneralArchiveDatabaseSectionComplexType::setNumberOfNetcdfReadThreads));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _numberOfNetcdfReadThreads
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // Same lower bound of 1 for the NetCDF read thread count.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the type is described without a base class descriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, so validating the class runs the field
     * validators registered in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
