/*
 * Tells Castor how RdbmsExportComplexTypeChoice maps to XML. It has two string fields,
 * encryptedPassword and password, each an element in the package's namespace, read and written
 * through the class's own getters and setters. The choice compositor makes the two elements
 * alternatives, so a document is expected to carry one of them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RdbmsExportComplexTypeChoiceDescriptor: the XML form of RdbmsExportComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RdbmsExportComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RdbmsExportComplexTypeChoiceDescriptor() {
        super();
        setXMLName("RdbmsExportComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _encryptedPassword
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_encryptedPassword", "encryptedPassword", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexTypeChoice::getEncryptedPassword, RdbmsExportComplexTypeChoice::setEncryptedPassword));
        // Marked immutable because the String is replaced as a whole through the setter rather
        // than changed in place; the password field below is handled the same way.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _password
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_password", "password", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexTypeChoice::getPassword, RdbmsExportComplexTypeChoice::setPassword));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This class is what the descriptor's field handlers read from and write to.
        return nl.ixvodex.fews.castor.RdbmsExportComplexTypeChoice.class;
    }
}
