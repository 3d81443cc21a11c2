/*
 * Tells Castor how DataFolderFilterConstraintsComplexType maps to XML: the type's element name and
 * namespace, plus one field descriptor per child element. The constructor registers allValid,
 * anyValid and not in that order under a sequence compositor, mirroring an XSD sequence. Each
 * field gets a handler built from the bean's getter, its setter and a constructor reference for
 * the child type. Each also gets a FieldValidator with no occurrence bounds set. The other
 * overrides return fixed values; getValidator returns the descriptor itself, so the bean's
 * validate runs against the rules registered here.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class DataFolderFilterConstraintsComplexTypeDescriptor extends XMLClassDescriptorImpl {

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Namespace reported by getNameSpaceURI; each child element below is given the same URI by its
     * own setNameSpaceURI call, so a change here must be repeated there.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    /**
     * Type name returned by getXMLName.
     */
    private java.lang.String xmlName = "DataFolderFilterConstraintsComplexType";
    private XMLFieldDescriptor identity;


//----------------/
//- Constructors -/
//----------------/

    public DataFolderFilterConstraintsComplexTypeDescriptor() {
        super();
        // Declares the children as a sequence, so the order in which the field descriptors are
        // added below is the order they describe.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors

        //-- _allValid
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MultipleDataFolderContainsComplexType.class, "_allValid", "allValid", NodeType.Element);
        // The handler reaches _allValid only through the bean's public getAllValid and
        // setAllValid. The constructor reference gives it a way to create
        // MultipleDataFolderContainsComplexType instances.
        handler = new XmlFieldGetterSetterNewInstance(DataFolderFilterConstraintsComplexType::getAllValid,
                DataFolderFilterConstraintsComplexType::setAllValid, MultipleDataFolderContainsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Single-valued: one allValid element maps to the one reference field rather than to a
        // collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _allValid
        fieldValidator = new FieldValidator();
        // A FieldValidator with no minimum set, unlike the anyValid field in
        // DataFolderNotComplexTypeDescriptor, which sets minOccurs to 1; here allValid may be
        // absent.
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _anyValid
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MultipleDataFolderContainsComplexType.class, "_anyValid", "anyValid", NodeType.Element);
        // Same pattern as allValid and the same child type, so anyValid and allValid accept the
        // same content; only the element name and accessors differ.
        handler = new XmlFieldGetterSetterNewInstance(DataFolderFilterConstraintsComplexType::getAnyValid,
                DataFolderFilterConstraintsComplexType::setAnyValid, MultipleDataFolderContainsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _anyValid
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _not
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DataFolderNotComplexType.class, "_not", "not", NodeType.Element);
        // The not child maps to DataFolderNotComplexType, whose own descriptor requires an
        // anyValid element inside it.
        handler = new XmlFieldGetterSetterNewInstance(DataFolderFilterConstraintsComplexType::getNot,
                DataFolderFilterConstraintsComplexType::setNot, DataFolderNotComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _not
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

//-----------/
//- Methods -/
//-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means this descriptor specifies no access mode.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to the bean class whose fields the handlers above read and write.
        return nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // XMLClassDescriptorImpl is itself a TypeValidator, so returning this applies the field
        // validators set in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
