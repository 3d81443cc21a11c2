/*
 * Castor XML descriptor for TransformationTableComplexType, a table whose only content is a
 * sequence of tableRecord elements in the fews namespace. When unmarshalling, each tableRecord
 * becomes a new TransformationTableRecordComplexType and is appended through addTableRecord. When
 * marshalling, the list from getTableRecord is written back one element per entry.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TransformationTableComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "TransformationTableComplexType";

    private XMLFieldDescriptor identity;

    {
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;



        // This is the only field, so the sequence compositor has just one element kind to order.
        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.TransformationTableRecordComplexType.class, "_tableRecordList", "tableRecord", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationTableComplexType, nl.ixvodex.fews.castor.TransformationTableRecordComplexType>(nl.ixvodex.fews.castor.TransformationTableComplexType::getTableRecord, nl.ixvodex.fews.castor.TransformationTableComplexType::addTableRecord, nl.ixvodex.fews.castor.TransformationTableRecordComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        // Required, with minOccurs 1 below: a table with zero tableRecord elements fails
        // validation, and no upper bound is set here.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public TransformationTableComplexTypeDescriptor() {
        super();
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TransformationTableComplexType.class;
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
        // Returning this lets the descriptor check the record count during validation.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
