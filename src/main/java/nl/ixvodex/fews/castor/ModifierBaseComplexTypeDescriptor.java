/*
 * Castor descriptor that tells the XML marshaller and unmarshaller how ModifierBaseComplexType
 * maps to XML in the fews namespace. The constructor registers seven field descriptors. Each one
 * pairs an anonymous handler, which reads and writes the bean through its getters, setters or add
 * method, with a FieldValidator that carries the schema limits. id and name are attributes. The
 * other fields are child elements, expected in the order they are added because the compositor is
 * a sequence. The overridden getters at the end give the class-level XML name, the namespace and
 * the Java class to which these descriptors belong.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.WhatIfModifierType;

import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ModifierBaseComplexTypeDescriptor.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ModifierBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private String xmlName = "ModifierBaseComplexType";

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // Each block below reassigns the shared desc, handler and fieldValidator variables. A
    // validator set after addFieldDescriptor still takes effect, because desc still points at the
    // descriptor object that was just added.
    public ModifierBaseComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are validated in the order their descriptors
        // are added below.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        // -- _id
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id",
                org.exolab.castor.xml.NodeType.Attribute);
        // Marks the String value as immutable: Castor builds it from the attribute text and hands
        // it to setValue whole, rather than creating an instance to fill.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getId();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setId((java.lang.String) value);
                } catch (final Exception ex) {
                    // Any failure, such as a ClassCastException when the value is not a String, is
                    // rethrown as IllegalStateException carrying only the original exception's
                    // toString text, not its cause.
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                // No instance is needed for a String attribute, so null is returned and the value
                // comes from the text.
                return null;
            }
        });
        desc.setHandler(handler);
        // The id attribute is required; together with minOccurs 1 below, an object whose id is
        // null fails validate().
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // -- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters, so an empty id fails and so does one of 65
            // characters.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // "preserve" applies no trimming or collapsing, so leading and trailing spaces count
            // toward the 64-character limit.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- _name
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name",
                org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getName();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setName((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                return null;
            }
        });
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // -- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // name gets the same rules as id: required, 1 to 64 characters, whitespace preserved.
            fieldValidator.setMinOccurs(1);
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- _modifierTypeDescription
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_modifierTypeDescription",
                "modifierTypeDescription", org.exolab.castor.xml.NodeType.Element);
        // Unlike id and name, this is a child element and is not marked required.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getModifierTypeDescription();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setModifierTypeDescription((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                return null;
            }
        });
        desc.setHandler(handler);
        // Same URI as nsURI, so the element must be in the fews namespace to be matched.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        // Single-valued: at most one modifierTypeDescription element maps to the one String field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _modifierTypeDescription
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // Only a whitespace rule is set, with no length bounds and no minOccurs, so any
            // string, including an empty one, passes.
            final org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- _expiryTime
        desc = new XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_expiryTime",
                "expiryTime", org.exolab.castor.xml.NodeType.Element);
        // Not marked immutable, so Castor uses newInstance to create the child object, fills it
        // from the nested element, then passes it to setValue.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getExpiryTime();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setExpiryTime((nl.ixvodex.fews.castor.TimeSpanComplexType) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                // Returns a fresh, empty TimeSpanComplexType for each expiryTime element being
                // unmarshalled.
                return new nl.ixvodex.fews.castor.TimeSpanComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _expiryTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // An empty FieldValidator sets no occurrence or type limits of its own for expiryTime.
        desc.setValidator(fieldValidator);
        // -- _expiryTimeDeletedModifiers
        desc = new XMLFieldDescriptorImpl(TimeSpanComplexType.class,
                "_expiryTimeDeletedModifiers", "expiryTimeDeletedModifiers",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getExpiryTimeDeletedModifiers();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setExpiryTimeDeletedModifiers((nl.ixvodex.fews.castor.TimeSpanComplexType) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                // Same pattern as expiryTime: a new empty object per expiryTimeDeletedModifiers
                // element.
                return new nl.ixvodex.fews.castor.TimeSpanComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _expiryTimeDeletedModifiers
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- _userDefinedDescriptionFieldList
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType.class,
                "_userDefinedDescriptionFieldList", "userDefinedDescriptionField",
                org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                // Returns an array copy built from the bean's list, which the marshaller writes
                // out one element per entry.
                return target.getUserDefinedDescriptionField();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    // Appends rather than replaces, because Castor calls setValue once per
                    // userDefinedDescriptionField element. A sixth element makes the bean's add
                    // method throw IndexOutOfBoundsException, which the catch below turns into
                    // IllegalStateException.
                    target.addUserDefinedDescriptionField((nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                // Creates an empty entry for each userDefinedDescriptionField element; Castor
                // fills it and then passes it to setValue.
                return new nl.ixvodex.fews.castor.ModifierUserDefinedDescriptionFieldComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        // Multivalued tells Castor to expect repeated elements and to call setValue for each
        // occurrence.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // -- validation code for: _userDefinedDescriptionFieldList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { // -- local scope
            // Zero to five occurrences, the same cap of five that addUserDefinedDescriptionField
            // enforces on the bean.
            fieldValidator.setMinOccurs(0);
            fieldValidator.setMaxOccurs(5);
        }
        desc.setValidator(fieldValidator);

        // -- _whatIfModifierType
        desc = new XMLFieldDescriptorImpl(WhatIfModifierType.class, "_whatIfModifierType",
                "whatIfModifierType", org.exolab.castor.xml.NodeType.Element);

        // Inner handler that moves WhatIfModifierType values; string conversion is left to the
        // wrapper added below.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
            public Object getValue(final Object object) throws IllegalStateException {
                final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                return target.getWhatIfModifierType();
            }

            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final ModifierBaseComplexType target = (ModifierBaseComplexType) object;
                    target.setWhatIfModifierType((WhatIfModifierType) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public Object newInstance(final Object parent) {
                // Returns null because the enum value is produced from the element text by the
                // wrapping handler, not created and filled.
                return null;
            }
        };
        // EnumFieldHandler wraps the inner handler and converts between the element's text and
        // WhatIfModifierType values before delegating to it.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(WhatIfModifierType.class, handler);
        desc.setHandler(handler);
        // Set after the handler is wrapped; the enum value is treated as a whole value taken from
        // the text.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // The validator is attached after addFieldDescriptor; desc is still the same descriptor
        // object, so it applies.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The constructor never assigns identity, so this returns null, meaning the class has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ModifierBaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and no particular namespace prefix is
        // requested.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        // The namespace URI is the same one that is also set on each element descriptor in the
        // constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     *         ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator; validating an instance runs the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        // Root element name used when ModifierBaseComplexType is marshalled or unmarshalled on its
        // own.
        return xmlName;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, so there is no parent descriptor to inherit fields from and every mapped
        // field must be registered in this constructor.
        return null;
    }

}
