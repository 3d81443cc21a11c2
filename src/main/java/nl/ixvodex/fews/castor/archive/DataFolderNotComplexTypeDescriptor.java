/*
 * Castor class descriptor for DataFolderNotComplexType. It names the element type and namespace
 * and registers exactly one child element, anyValid. Unlike the field descriptors in
 * DataFolderFilterConstraintsComplexTypeDescriptor, this one is marked required, and its validator
 * has minOccurs 1, so a not element without anyValid fails validation. The handler is built from
 * the bean's getter, its setter and a constructor reference for
 * MultipleDataFolderContainsComplexType. The remaining overrides return fixed values, and
 * getValidator returns the descriptor itself.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class DataFolderNotComplexTypeDescriptor extends XMLClassDescriptorImpl {

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "DataFolderNotComplexType";
    private XMLFieldDescriptor identity;


//----------------/
//- Constructors -/
//----------------/

    public DataFolderNotComplexTypeDescriptor() {
        super();
        // Sequence compositor, as in the other descriptors; with a single child, order does not
        // constrain anything yet.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors

        //-- _anyValid
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(MultipleDataFolderContainsComplexType.class, "_anyValid", "anyValid", NodeType.Element);
        // The handler accesses _anyValid only through the bean's getAnyValid and setAnyValid, with
        // a constructor reference for creating the child type.
        handler = new XmlFieldGetterSetterNewInstance(DataFolderNotComplexType::getAnyValid,
                DataFolderNotComplexType::setAnyValid, MultipleDataFolderContainsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Marks the field required on the descriptor; the validator below expresses the same rule
        // as a minimum occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _anyValid
        fieldValidator = new FieldValidator();
        // Demands at least one anyValid occurrence; because the field is single-valued, the bean
        // can hold only one.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

//-----------/
//- Methods -/
//-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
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
        // Binds this descriptor to DataFolderNotComplexType, the class its handler's accessors
        // belong to.
        return nl.ixvodex.fews.castor.archive.DataFolderNotComplexType.class;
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
        // Returning this makes the required flag and minOccurs set in the constructor the rules
        // that DataFolderNotComplexType.validate checks.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
