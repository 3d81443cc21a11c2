/*
 * Tells Castor how DatabaseServerConnectionConfigComplexType maps to an element of the same name
 * in the fews namespace. Its single field holds a required DatabaseServerSequence. That object is
 * described by DatabaseServerSequenceDescriptor and mapped as a container, so the sequence's own
 * elements are treated as children of this element. Besides the getter and setter, the handler is
 * given the DatabaseServerSequence constructor for creating new instances.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class DatabaseServerConnectionConfigComplexTypeDescriptor.
 */
public class DatabaseServerConnectionConfigComplexTypeDescriptor extends XMLClassDescriptorImpl {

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
  private String xmlName = "DatabaseServerConnectionConfigComplexType";

  /**
   * Field identity.
   */
  private XMLFieldDescriptor identity;

  public DatabaseServerConnectionConfigComplexTypeDescriptor() {
    super();
    setCompositorAsSequence();
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;


    // -----------------------------------/
    // - Class/Field Definition -/
    // -----------------------------------/

    // - _databaseServerSequence
    XMLFieldDescriptorImpl desc_databaseServerSequence = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DatabaseServerSequence.class, "_databaseServerSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
    desc_databaseServerSequence.setHandler(new XmlFieldGetterSetterNewInstance(DatabaseServerConnectionConfigComplexType::getDatabaseServerSequence,
            DatabaseServerConnectionConfigComplexType::setDatabaseServerSequence, DatabaseServerSequence::new));
    // As a container, the field adds no wrapping element of its own, which is why its XML name
    // above is a placeholder that should never be written.
    desc_databaseServerSequence.setContainer(true);
    // The nested object's fields are mapped by DatabaseServerSequenceDescriptor, not by this
    // descriptor.
    desc_databaseServerSequence.setClassDescriptor(new nl.ixvodex.fews.castor.DatabaseServerSequenceDescriptor());
    // Required, together with minOccurs 1 below, so validation fails when the sequence is missing.
    desc_databaseServerSequence.setRequired(true);
    desc_databaseServerSequence.setMultivalued(false);
    addFieldDescriptor(desc_databaseServerSequence);

    // -- validation code for: _databaseServerSequence
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    fieldValidator.setMinOccurs(1);
    desc_databaseServerSequence.setValidator(fieldValidator);
  }

  public org.exolab.castor.mapping.AccessMode getAccessMode() {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.ClassDescriptor getExtends() {
    return null;
  }

  @Override
  public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
    // Always null, as identity is never assigned.
    return identity;
  }

  @Override
  public Class getJavaClass() {
    return DatabaseServerConnectionConfigComplexType.class;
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
  public org.exolab.castor.xml.TypeValidator getValidator() {
    // Returns itself, so validation applies the minOccurs check registered in the constructor.
    return this;
  }

  @Override
  public String getXMLName() {
    return xmlName;
  }

}
