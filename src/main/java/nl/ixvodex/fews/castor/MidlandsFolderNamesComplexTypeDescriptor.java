/*
 * Tells Castor how a MidlandsFolderNamesComplexType object maps to and from the element of that
 * name in the fews namespace. The constructor registers five mandatory single-valued String
 * elements in sequence: configDir, workDir, moduleDir, importDir and exportDir. Each is read and
 * written through the matching getter and setter. All five share one rule: the element occurs
 * exactly once, the value is at most 255 characters, whitespace is preserved, and a pattern
 * forbids leading or trailing whitespace. The overridden getters supply the class, the element
 * name and namespace, and this descriptor as its own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class MidlandsFolderNamesComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class MidlandsFolderNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName = "MidlandsFolderNamesComplexType";

    /**
     * Field _identity.
     */
    private XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsFolderNamesComplexTypeDescriptor() {
        // The base constructor starts the descriptor empty; the five fields are added below.
        super();
        // Sequence order follows the addFieldDescriptor calls: configDir, workDir, moduleDir,
        // importDir, exportDir.
        setCompositorAsSequence();

        // The holder is reassigned to a new descriptor for each field, so no settings carry over
        // between fields.
        XMLFieldDescriptorImpl  desc          = null;
        FieldValidator          fieldValidator = null;

        //-- _configDir
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_configDir", "configDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MidlandsFolderNamesComplexType::getConfigDir, MidlandsFolderNamesComplexType::setConfigDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks configDir as required, so an object without it fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _configDir
                fieldValidator = new FieldValidator();
                { //-- local scope
                    // minOccurs 1 requires at least one configDir element; together with
                    // setMultivalued(false), that means exactly one.
                    fieldValidator.setMinOccurs(1);
                }
                final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // At most 255 characters: a 255-character path passes and a 256-character one
                // fails. No minimum length is set, but the pattern below still rejects "" because
                // it needs at least one non-whitespace character.
                typeValidator.setMaxLength( 255);
                // With "preserve", whitespace is not stripped before the pattern runs, so leading
                // and trailing spaces are seen and rejected.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
                // As an XML Schema pattern, it must match the whole value: either a single
                // non-whitespace character, or a first and last character that are both
                // non-whitespace with anything between them. "a" and "my config" pass; " config",
                // "config " and "" fail.
                typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
                // Attached after registration; desc still refers to the registered descriptor, so
                // the validator applies.
                desc.setValidator(fieldValidator);
        //-- _workDir
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MidlandsFolderNamesComplexType::getWorkDir, MidlandsFolderNamesComplexType::setWorkDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Same rules as configDir: workDir is required, occurs exactly once, is at most 255
        // characters, and has no leading or trailing whitespace.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _workDir
                fieldValidator = new FieldValidator();
                { //-- local scope
                    fieldValidator.setMinOccurs(1);
                }
                final org.exolab.castor.xml.validators.StringValidator typeValidator_1 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_1.setMaxLength( 255);
                typeValidator_1.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_1);
                // Each field has its own StringValidator carrying the same pattern, so changing
                // one field's pattern leaves the others as they are.
                typeValidator_1.addPattern("([^\\s])|([^\\s].*[^\\s])");
                desc.setValidator(fieldValidator);
        //-- _moduleDir
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_moduleDir", "moduleDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MidlandsFolderNamesComplexType::getModuleDir, MidlandsFolderNamesComplexType::setModuleDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _moduleDir
                fieldValidator = new FieldValidator();
                { //-- local scope
                    fieldValidator.setMinOccurs(1);
                }
                final org.exolab.castor.xml.validators.StringValidator typeValidator_2 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_2.setMaxLength( 255);
                typeValidator_2.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_2);
                typeValidator_2.addPattern("([^\\s])|([^\\s].*[^\\s])");
                desc.setValidator(fieldValidator);
        //-- _importDir
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_importDir", "importDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MidlandsFolderNamesComplexType::getImportDir, MidlandsFolderNamesComplexType::setImportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _importDir
                fieldValidator = new FieldValidator();
                { //-- local scope
                    fieldValidator.setMinOccurs(1);
                }
                final org.exolab.castor.xml.validators.StringValidator typeValidator_3 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_3.setMaxLength( 255);
                typeValidator_3.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_3);
                typeValidator_3.addPattern("([^\\s])|([^\\s].*[^\\s])");
                desc.setValidator(fieldValidator);
        //-- _exportDir
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_exportDir", "exportDir", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MidlandsFolderNamesComplexType::getExportDir, MidlandsFolderNamesComplexType::setExportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // exportDir is required like the other four, so all five folder names must be present for
        // the object to validate.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _exportDir
                fieldValidator = new FieldValidator();
                { //-- local scope
                    fieldValidator.setMinOccurs(1);
                }
                final org.exolab.castor.xml.validators.StringValidator typeValidator_4 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_4.setMaxLength( 255);
                typeValidator_4.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_4);
                typeValidator_4.addPattern("([^\\s])|([^\\s].*[^\\s])");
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
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means there is no parent descriptor, so the five fields above are the full
        // description.
        return null;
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
        // _identity is never assigned here, so this returns null.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        // Tells Castor which class to create when it reads this element.
        return nl.ixvodex.fews.castor.MidlandsFolderNamesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no particular prefix is requested.
        return _nsPrefix;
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
        // Matches the namespace given to each child element in the constructor.
        return _nsURI;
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
        // Returns itself, so validation runs the per-field validators registered above.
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
        // Element name, matched case-sensitively within the namespace URI above.
        return _xmlName;
    }

}
