/*
 * Tells Castor how StatisticsHeaderComplexType maps to an XML element named
 * StatisticsHeaderComplexType in the archive namespace. The constructor registers four
 * single-valued String element fields, each read and written through the matching getter and
 * setter. They are registered in the order parameterId, locationId, ensembleId, ensembleMemberId.
 * The parameter and location ids are required and limited to 1 to 64 characters. The ensemble id
 * is optional with the same length limit. The ensemble member id is optional and only needs at
 * least one character. The trailing methods report the fixed class, name and namespace used to
 * select this descriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class StatisticsHeaderComplexTypeDescriptor extends XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "StatisticsHeaderComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsHeaderComplexTypeDescriptor() {
        super();
        // The sequence compositor makes the registration order below the expected child element
        // order.
        this.setCompositorAsSequence();
        java.lang.reflect.Field _parameterId_field = null;
        java.lang.reflect.Method _parameterId_getter = null;
        java.lang.reflect.Method _parameterId_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        // Maps the Java field _parameterId to a single parameterId child element holding a String.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _parameterId_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterId", "parameterId", org.exolab.castor.xml.NodeType.Element);
        // Marking the String immutable makes Castor replace the value through the setter rather
        // than change it in place.
        _parameterId_descriptor.setImmutable(true);
        // The handler wraps the getter and setter method references, so no reflection on the field
        // is needed.
        org.exolab.castor.mapping.FieldHandler string_handler = new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsHeaderComplexType::getParameterId, StatisticsHeaderComplexType::setParameterId);
        _parameterId_descriptor.setHandler(string_handler);
        _parameterId_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required and not multivalued means exactly one parameterId element is expected.
        _parameterId_descriptor.setRequired(true);
        _parameterId_descriptor.setMultivalued(false);
        // validation for "parameterId"
        typeValidator = new org.exolab.castor.xml.FieldValidator();
        // A header without a parameterId fails validation.
        typeValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator2  = new org.exolab.castor.xml.validators.StringValidator();
        // The id must be 1 to 64 characters long. An empty string or a 65-character value fails.
        typeValidator2.setMinLength(1);
        typeValidator2.setMaxLength(64);
        // Whitespace is kept as written, so surrounding spaces count toward the length.
        typeValidator2.setWhiteSpace("preserve");
        typeValidator.setValidator(typeValidator2);
        _parameterId_descriptor.setValidator(typeValidator);
        this.addFieldDescriptor(_parameterId_descriptor);

        java.lang.reflect.Field _locationId_field = null;
        java.lang.reflect.Method _locationId_getter = null;
        java.lang.reflect.Method _locationId_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator3 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _locationId_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        _locationId_descriptor.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler string_handler2 = new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsHeaderComplexType::getLocationId, StatisticsHeaderComplexType::setLocationId);
        _locationId_descriptor.setHandler(string_handler2);
        _locationId_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Like parameterId, exactly one locationId element is expected.
        _locationId_descriptor.setRequired(true);
        _locationId_descriptor.setMultivalued(false);
        // validation for "locationId"
        typeValidator3 = new org.exolab.castor.xml.FieldValidator();
        // A missing locationId fails validation.
        typeValidator3.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator4  = new org.exolab.castor.xml.validators.StringValidator();
        // The length must be 1 to 64 characters, for example a 10-character id passes and a
        // 70-character id fails.
        typeValidator4.setMinLength(1);
        typeValidator4.setMaxLength(64);
        typeValidator4.setWhiteSpace("preserve");
        typeValidator3.setValidator(typeValidator4);
        _locationId_descriptor.setValidator(typeValidator3);
        this.addFieldDescriptor(_locationId_descriptor);

        java.lang.reflect.Field _ensembleId_field = null;
        java.lang.reflect.Method _ensembleId_getter = null;
        java.lang.reflect.Method _ensembleId_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator5 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _ensembleId_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleId", "ensembleId", org.exolab.castor.xml.NodeType.Element);
        _ensembleId_descriptor.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler string_handler3 = new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsHeaderComplexType::getEnsembleId, StatisticsHeaderComplexType::setEnsembleId);
        _ensembleId_descriptor.setHandler(string_handler3);
        _ensembleId_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // No required flag and no minimum occurrence are set, so ensembleId may be absent.
        _ensembleId_descriptor.setMultivalued(false);
        // validation for "ensembleId"
        typeValidator5 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator6  = new org.exolab.castor.xml.validators.StringValidator();
        // When present, ensembleId must be 1 to 64 characters long.
        typeValidator6.setMinLength(1);
        typeValidator6.setMaxLength(64);
        typeValidator6.setWhiteSpace("preserve");
        typeValidator5.setValidator(typeValidator6);
        _ensembleId_descriptor.setValidator(typeValidator5);
        this.addFieldDescriptor(_ensembleId_descriptor);

        java.lang.reflect.Field _ensembleMemberId_field = null;
        java.lang.reflect.Method _ensembleMemberId_getter = null;
        java.lang.reflect.Method _ensembleMemberId_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator7 = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _ensembleMemberId_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ensembleMemberId", "ensembleMemberId", org.exolab.castor.xml.NodeType.Element);
        _ensembleMemberId_descriptor.setImmutable(true);
        org.exolab.castor.mapping.FieldHandler string_handler4 = new org.exolab.castor.xml.XmlFieldGetterSetter(StatisticsHeaderComplexType::getEnsembleMemberId, StatisticsHeaderComplexType::setEnsembleMemberId);
        _ensembleMemberId_descriptor.setHandler(string_handler4);
        _ensembleMemberId_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Also optional: it is neither required nor given a minimum occurrence.
        _ensembleMemberId_descriptor.setMultivalued(false);
        // validation for "ensembleMemberId"
        typeValidator7 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator8  = new org.exolab.castor.xml.validators.StringValidator();
        // Unlike the other three ids, no maximum length is set, so only an empty value fails the
        // length check.
        typeValidator8.setMinLength(1);
        typeValidator8.setWhiteSpace("preserve");
        typeValidator7.setValidator(typeValidator8);
        _ensembleMemberId_descriptor.setValidator(typeValidator7);
        // Registered last, so it comes after ensembleId in the sequence.
        this.addFieldDescriptor(_ensembleMemberId_descriptor);
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.archive.StatisticsHeaderComplexType.class;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is not assigned in this class, so this returns null.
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
        // Returning the descriptor itself makes Castor apply the four field validators above when
        // validating an instance.
        return this;
    }

}
