/*
 * Describes to Castor the XML layout of RemoteMCComplexType: a required id attribute, followed by
 * a sequence of five optional elements in the FEWS namespace. For each field the constructor
 * builds a descriptor, a handler made from the RemoteMCComplexType accessors, and a FieldValidator
 * that carries the value constraints. The primitive elements use optional-primitive handlers that
 * consult and reset the has flags, so an unset int or boolean can be told apart from zero or
 * false. The accessor overrides report the bound class, namespace and element name, and return
 * this descriptor as its validator.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class RemoteMCComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "RemoteMCComplexType";
    private XMLFieldDescriptor identity;

    public RemoteMCComplexTypeDescriptor() {
        super();
        // Sequence compositor: the elements are expected in registration order, which is
        // databaseIntId, databaseServer, synchProfileId, failoverPriority and then synchEnabled.
        // The id attribute is not part of that order.
        setCompositorAsSequence();
        Object typeValidator;

        typeValidator = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        // An attribute rather than an element, so no namespace URI is set on it.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        // Marked immutable, so a String value is assigned whole through the setter rather than
        // created first and then filled.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(RemoteMCComplexType::getId, RemoteMCComplexType::setId);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            // A minimum occurrence of one, together with setRequired above, makes the id
            // mandatory.
            fieldValidator.setMinOccurs(1);
            { /* initialize attribute for org.exolab.castor.xml.validators.StringValidator */
                StringValidator stringValidator = new StringValidator();
                // "preserve" keeps whitespace in the id exactly as it appears, without collapsing
                // or trimming it.
                stringValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(stringValidator);
            }
        }
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(int.class, "_databaseIntId", "databaseIntId", NodeType.Element);
        // The handler takes get, has, set and delete: it treats the value as present only when
        // hasDatabaseIntId is true, and calls deleteDatabaseIntId to unset it.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(RemoteMCComplexType::getDatabaseIntId, RemoteMCComplexType::hasDatabaseIntId, RemoteMCComplexType::setDatabaseIntId, RemoteMCComplexType::deleteDatabaseIntId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            { /* initialize attribute for org.exolab.castor.xml.validators.IntegerValidator */
                // IntegerValidator without bounds, so any int passes. No minimum occurrence is
                // set, so the element is optional.
                fieldValidator.setValidator(new IntegerValidator());
            }
        }
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(DatabaseServerComplexType.class, "_databaseServer", "databaseServer", NodeType.Element);
        // No class descriptor is set on this field, so Castor looks one up for
        // DatabaseServerComplexType by class; the factory supplies the instance while reading.
        handler = new XmlFieldGetterSetterNewInstance(RemoteMCComplexType::getDatabaseServer, RemoteMCComplexType::setDatabaseServer, DatabaseServerComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_synchProfileId", "synchProfileId", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(RemoteMCComplexType::getSynchProfileId, RemoteMCComplexType::setSynchProfileId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            { /* initialize attribute for org.exolab.castor.xml.validators.StringValidator */
                StringValidator stringValidator = new StringValidator();
                // Length bounds from 1 to 64: an empty string fails validation, a 64-character
                // value passes and a 65-character value fails.
                stringValidator.setMinLength(1);
                stringValidator.setMaxLength(64);
                stringValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(stringValidator);
            }
        }
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(int.class, "_failoverPriority", "failoverPriority", NodeType.Element);
        // The same optional-primitive pattern as databaseIntId, using the failover priority
        // accessors.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(RemoteMCComplexType::getFailoverPriority, RemoteMCComplexType::hasFailoverPriority, RemoteMCComplexType::setFailoverPriority, RemoteMCComplexType::deleteFailoverPriority);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            { /* initialize attribute for org.exolab.castor.xml.validators.IntegerValidator */
                fieldValidator.setValidator(new IntegerValidator());
            }
        }
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(boolean.class, "_synchEnabled", "synchEnabled", NodeType.Element);
        // Because _synchEnabled defaults to true, an object on which setSynchEnabled was never
        // called reports has as false and the value as true, so the has flag decides whether the
        // value counts as present.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(RemoteMCComplexType::getSynchEnabled, RemoteMCComplexType::hasSynchEnabled, RemoteMCComplexType::setSynchEnabled, RemoteMCComplexType::deleteSynchEnabled);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { /* initialize attribute for org.exolab.castor.xml.FieldValidator */
            { /* initialize attribute for org.exolab.castor.xml.validators.BooleanValidator */
                // The only check on the value is BooleanValidator. No minimum occurrence is set,
                // so the element may be left out.
                fieldValidator.setValidator(new BooleanValidator());
            }
        }
        desc.setValidator(fieldValidator);
        
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return RemoteMCComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
