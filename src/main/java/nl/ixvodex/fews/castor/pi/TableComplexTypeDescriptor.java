package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class TableComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class TableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * nsURI is the namespace of TableComplexType itself. Each element field repeats the same URI
     * on its own descriptor; the version attribute gets none.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * identity is never assigned, so getIdentity always returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "TableComplexType";
        
        org.exolab.castor.mapping.FieldHandler    handler;
        org.exolab.castor.xml.FieldValidator      typeValidator;

        // The sequence compositor set below means the order of the element descriptors added here
        // is the order the children must appear in: the timeZoneChoice fields, then rel, then
        // comment. Reordering the blocks changes both the marshalled output and what validation
        // accepts.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.types.VersionString.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        {
             //-- generate "version"
             handler = (new XmlFieldGetterSetter(TableComplexType::getVersion, TableComplexType::setVersion)); 
             // EnumFieldHandler converts between the attribute text and a VersionString, so the
             // wrapped getter and setter only ever see enum values. There is no setRequired, so
             // the version attribute may be absent.
             fieldDescriptor.setHandler( new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.pi.types.VersionString.class, handler));
             fieldDescriptor.setImmutable(true);
            addFieldDescriptor(fieldDescriptor);
            //-- validation code for: _version
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            fieldDescriptor.setValidator(typeValidator);
        }
            //-- initialize element descriptors
        
        
        //-- _timeZoneChoice
         
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.TimeZoneChoice.class, "_timeZoneChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        {
             //-- generate "timezonechoice"
             handler =  (new XmlFieldGetterSetterNewInstance(TableComplexType::getTimeZoneChoice, TableComplexType::setTimeZoneChoice, TimeZoneChoice::new));
            // The TimeZoneChoice::new factory lets the handler create the nested object during
            // unmarshalling instead of needing one to exist already.
            fieldDescriptor.setHandler(handler);
            // As a container, TimeZoneChoice has no element of its own. Its fields are read and
            // written directly among TableComplexType's children, so the placeholder XML name is
            // not used.
            fieldDescriptor.setContainer(true);
            // The nested descriptor is set explicitly so the container's own fields can be
            // resolved.
            fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.pi.TimeZoneChoiceDescriptor());
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _timeZoneChoice
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            fieldDescriptor.setValidator(typeValidator);
        }
        
        //-- _relList
         
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.RelationComplexType.class, "_relList", "rel", org.exolab.castor.xml.NodeType.Element);
        {
             //-- generate "rel"
             handler =  (new XmlListFieldHandler<TableComplexType, nl.ixvodex.fews.castor.pi.RelationComplexType>(TableComplexType::getRel, TableComplexType::addRel, RelationComplexType::new));
            // One RelationComplexType is created per rel element and appended through addRel in
            // document order.
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(true);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _relList
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            // Together with setRequired(true), this makes validation fail unless at least one rel
            // element is present.
            typeValidator.setMinOccurs(1);
            fieldDescriptor.setValidator(typeValidator);
        }
        
        //-- _comment
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        // The String value is replaced through the setter as a whole, never updated in place.
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "comment"
             handler = (new XmlFieldGetterSetter(TableComplexType::getComment, TableComplexType::setComment)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            // The comment element is optional: it has neither setRequired nor a minOccurs.
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _comment
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              // "preserve" keeps the comment text exactly as written, including leading, trailing
              // and repeated whitespace.
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
    } //-- nl.ixvodex.fews.castor.pi.TableComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // null means no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends element defined in the XML Schema
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // null: no base-type descriptor is declared for TableComplexType.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.pi.TableComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, applying the field validators registered
        // in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
