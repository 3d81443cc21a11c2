/*
 * Tells the Castor XML framework how a MetadataGroup object maps to and from the "MetadataGroup"
 * element in the fews namespace. The constructor registers one field descriptor per child element,
 * in the order the elements appear: seven single-valued text elements, a repeating keyword
 * element, and a nested customAttributes element of type PropertiesComplexType. Each descriptor
 * pairs MetadataGroup's own accessor method references in a handler with a FieldValidator. Every
 * text value shares one rule: at least one character, with whitespace kept. The overridden getters
 * then give Castor the Java class, the element name and namespace, and this descriptor as the
 * class's validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class MetadataGroupDescriptor.
 */
@SuppressWarnings("all")
public class MetadataGroupDescriptor extends XMLClassDescriptorImpl {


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
    private java.lang.String _xmlName = "MetadataGroup";

    /**
     * Field _identity.
     */
    private XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MetadataGroupDescriptor() {
        // The base constructor leaves the descriptor with no fields; every field is added by the
        // calls below.
        super();
        // The children form a sequence, so they are marshaled and validated in the order of the
        // addFieldDescriptor calls below: title, institution, source, history, references,
        // comment, summary, keyword, customAttributes. Reordering those blocks changes the
        // expected element order.
        setCompositorAsSequence();

        // One holder is reused for every field, but each block assigns a new descriptor before
        // configuring it, so no setting carries over from one field to the next.
        XMLFieldDescriptorImpl  desc          = null;
        // Reused the same way: each field gets its own new FieldValidator.
        FieldValidator          fieldValidator = null;

        //-- _title
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so Castor is told to treat the value as a whole to
        // be set through the handler.
        desc.setImmutable(true);
        // The handler reads and writes the value only through MetadataGroup's getTitle and
        // setTitle.
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getTitle, MetadataGroup::setTitle));
        // The child element is qualified with the same namespace URI as the MetadataGroup element
        // itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // At most one title element maps to this field; compare keyword below, which may repeat.
        desc.setMultivalued(false);
        // No setRequired or setMinOccurs call is made for title, so the element is optional, and
        // the checks below apply only to a value that is present.
        addFieldDescriptor(desc);
        
                //-- validation code for: _title
                fieldValidator = new FieldValidator();
                // A present title needs at least one character: "" fails validation and "x"
                // passes.
                final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength( 1);
                // With "preserve", whitespace is not collapsed before the length check, so a title
                // of a single space has length 1 and passes.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
                // The validator is attached after addFieldDescriptor; this still takes effect
                // because desc refers to the descriptor object that was just registered.
                desc.setValidator(fieldValidator);
        //-- _institution
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_institution", "institution", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getInstitution, MetadataGroup::setInstitution));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _institution
                fieldValidator = new FieldValidator();
                // Same rule as title, but on its own StringValidator instance, so changing one
                // field's limits does not affect another.
                final org.exolab.castor.xml.validators.StringValidator typeValidator_1 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_1.setMinLength( 1);
                typeValidator_1.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_1);
                desc.setValidator(fieldValidator);
        //-- _source
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_source", "source", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getSource, MetadataGroup::setSource));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _source
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator_2 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_2.setMinLength( 1);
                typeValidator_2.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_2);
                desc.setValidator(fieldValidator);
        //-- _history
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_history", "history", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getHistory, MetadataGroup::setHistory));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _history
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator_3 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_3.setMinLength( 1);
                typeValidator_3.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_3);
                desc.setValidator(fieldValidator);
        //-- _references
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_references", "references", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getReferences, MetadataGroup::setReferences));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _references
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator_4 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_4.setMinLength( 1);
                typeValidator_4.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_4);
                desc.setValidator(fieldValidator);
        //-- _comment
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getComment, MetadataGroup::setComment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _comment
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator_5 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_5.setMinLength( 1);
                typeValidator_5.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_5);
                desc.setValidator(fieldValidator);
        //-- _summary
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_summary", "summary", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MetadataGroup::getSummary, MetadataGroup::setSummary));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
                //-- validation code for: _summary
                fieldValidator = new FieldValidator();
                final org.exolab.castor.xml.validators.StringValidator typeValidator_6 = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator_6.setMinLength( 1);
                typeValidator_6.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_6);
                desc.setValidator(fieldValidator);
        //-- _keywordList
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_keywordList", "keyword", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Unlike the single-valued fields, this handler pairs the list reader getKeyword with the
        // adder addKeyword instead of a setter, which fits a field that collects several values.
        desc.setHandler(new XmlListFieldHandler<MetadataGroup, java.lang.String>(MetadataGroup::getKeyword, MetadataGroup::addKeyword));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the keyword element repeat; each occurrence maps to one entry of the
        // list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
                //-- validation code for: _keywordList
                fieldValidator = new FieldValidator();
                // Zero keywords is valid, and no maximum is set here, so the element may be left
                // out entirely.
                fieldValidator.setMinOccurs(0);
                final org.exolab.castor.xml.validators.StringValidator typeValidator_7 = new org.exolab.castor.xml.validators.StringValidator();
                // The length rule applies to each keyword, not to the list: an empty list passes,
                // but a list that holds one empty keyword fails.
                typeValidator_7.setMinLength( 1);
                typeValidator_7.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator_7);
                desc.setValidator(fieldValidator);
        //-- _customAttributes
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_customAttributes", "customAttributes", org.exolab.castor.xml.NodeType.Element);
        // Not marked immutable, since the value is a PropertiesComplexType object; the constructor
        // reference passed as the third argument gives the handler a way to create a new instance.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MetadataGroup::getCustomAttributes, MetadataGroup::setCustomAttributes, nl.ixvodex.fews.castor.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Registered last, so in the sequence customAttributes comes after every keyword.
        addFieldDescriptor(desc);
        
                //-- validation code for: _customAttributes
                fieldValidator = new FieldValidator();
                // Only a bare FieldValidator is set, with no type validator, so this descriptor
                // applies no content rule to customAttributes itself.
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
        // Null means no access mode is specified for MetadataGroup.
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
        // Null means MetadataGroup has no parent descriptor, so only the fields registered in the
        // constructor describe it.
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
        // _identity is never assigned in this class, so this returns null and MetadataGroup has no
        // identity field.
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
        // Tells Castor which class to create when it reads a MetadataGroup element, and which
        // objects this descriptor covers.
        return nl.ixvodex.fews.castor.MetadataGroup.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so this returns null and no particular prefix is requested
        // for the namespace.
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
        // Together with getXMLName, this identifies the element as MetadataGroup in this namespace
        // URI.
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
        // Returns itself, so validating a MetadataGroup runs the FieldValidators registered in the
        // constructor.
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
        // Returns "MetadataGroup" with its capital letters as written, because XML element names
        // are matched case-sensitively.
        return _xmlName;
    }

}
