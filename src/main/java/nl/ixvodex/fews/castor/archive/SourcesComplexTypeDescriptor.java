/*
 * Tells Castor how SourcesComplexType maps to an XML element named SourcesComplexType in the
 * archive namespace. The constructor registers two multivalued element fields in order: source,
 * which requires at least one occurrence, and mappedSource, which is optional. Each field's
 * handler reads the list through the matching array getter. It adds one item per element read
 * through the matching adder, and it creates new items with the child type's no-argument
 * constructor. The remaining methods return the fixed class, name and namespace used to select
 * this descriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class SourcesComplexTypeDescriptor extends XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "SourcesComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourcesComplexTypeDescriptor() {
        super();
        // With a sequence compositor, source elements are expected before mappedSource elements
        // because that is the order in which the fields are registered.
        this.setCompositorAsSequence();
        java.lang.reflect.Field _sourceList_field = null;
        java.lang.reflect.Method _sourceList_getter = null;
        java.lang.reflect.Method _sourceList_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        // Maps _sourceList to repeated source elements whose content is a SourceComplexType.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _sourceList_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.SourceComplexType.class, "_sourceList", "source", org.exolab.castor.xml.NodeType.Element);
        // The third argument supplies a factory, so Castor can create an empty SourceComplexType
        // for each source element before filling it.
        org.exolab.castor.mapping.FieldHandler sourceComplexType_handler = new org.exolab.castor.xml.XmlListFieldHandler<SourcesComplexType, nl.ixvodex.fews.castor.archive.SourceComplexType>(SourcesComplexType::getSource, SourcesComplexType::addSource, nl.ixvodex.fews.castor.archive.SourceComplexType::new);
        _sourceList_descriptor.setHandler(sourceComplexType_handler);
        _sourceList_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        _sourceList_descriptor.setRequired(true);
        _sourceList_descriptor.setMultivalued(true);
        // validation for "source"
        typeValidator = new org.exolab.castor.xml.FieldValidator();
        // A SourcesComplexType with no source entry fails validation. With one or more entries it
        // passes this rule.
        typeValidator.setMinOccurs(1);
        _sourceList_descriptor.setValidator(typeValidator);
        this.addFieldDescriptor(_sourceList_descriptor);

        java.lang.reflect.Field _mappedSourceList_field = null;
        java.lang.reflect.Method _mappedSourceList_getter = null;
        java.lang.reflect.Method _mappedSourceList_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator3 = null;
        // Maps _mappedSourceList to repeated mappedSource elements, registered second so it
        // follows source in the sequence.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _mappedSourceList_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.MappedSourceComplexType.class, "_mappedSourceList", "mappedSource", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler mappedSourceComplexType_handler = new org.exolab.castor.xml.XmlListFieldHandler<SourcesComplexType, nl.ixvodex.fews.castor.archive.MappedSourceComplexType>(SourcesComplexType::getMappedSource, SourcesComplexType::addMappedSource, nl.ixvodex.fews.castor.archive.MappedSourceComplexType::new);
        _mappedSourceList_descriptor.setHandler(mappedSourceComplexType_handler);
        _mappedSourceList_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // No required flag is set, unlike source, so this element may be absent.
        _mappedSourceList_descriptor.setMultivalued(true);
        // validation for "mappedSource"
        typeValidator3 = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero allows an empty mapped source list to pass validation.
        typeValidator3.setMinOccurs(0);
        _mappedSourceList_descriptor.setValidator(typeValidator3);
        this.addFieldDescriptor(_mappedSourceList_descriptor);
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.archive.SourcesComplexType.class;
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

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, applying the field rules built in the
        // constructor.
        return this;
    }

}
