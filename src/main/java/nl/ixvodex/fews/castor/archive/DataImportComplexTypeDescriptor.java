/*
 * Castor class descriptor for DataImportComplexType, with a single repeated dataSet element of
 * type String. The field is multivalued and required, with minOccurs 1, so validation requires at
 * least one dataSet. Its handler is an XmlListFieldHandler typed on the bean and String. It is
 * given the bean's getDataSet and addDataSet methods and String::new. getValidator returns the
 * descriptor itself, so these are the rules that DataImportComplexType.validate checks.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class DataImportComplexTypeDescriptor extends XMLClassDescriptorImpl {

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "DataImportComplexType";
    private XMLFieldDescriptor identity;


//----------------/
//- Constructors -/
//----------------/

    public DataImportComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors

        //-- _dataSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_dataSetList", "dataSet", NodeType.Element);
        // getDataSet and addDataSet are both overloaded in the bean; the parameter types of this
        // handler's constructor decide which overload each method reference binds to.
        handler = new XmlListFieldHandler<DataImportComplexType, String>(DataImportComplexType::getDataSet, DataImportComplexType::addDataSet,
                String::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        // Multivalued, so each dataSet element corresponds to one list entry rather than
        // overwriting a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _dataSetList
        fieldValidator = new FieldValidator();
        // Sets a minimum of one occurrence and no maximum.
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
        // Binds this descriptor to DataImportComplexType, whose accessors the handler uses.
        return nl.ixvodex.fews.castor.archive.DataImportComplexType.class;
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
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
