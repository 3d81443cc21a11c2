/*
 * Describes to Castor how ExternalTablesMirrorUpdateComplexType maps to XML: its element name, its
 * namespace and one required boolean child element. The constructor builds the single field
 * descriptor and ties it to the bean's getter, presence check and setter through a handler. It
 * then attaches a validator that demands at least one occurrence and a boolean value. The methods
 * below report fixed metadata, and getValidator returns the descriptor itself, so validation of
 * the type runs through this class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class ExternalTablesMirrorUpdateComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ExternalTablesMirrorUpdateComplexType";

    private XMLFieldDescriptor identity;

    public ExternalTablesMirrorUpdateComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        setCompositorAsSequence();
        final XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // Along with the getter and setter, the handler receives hasImportManualEditsTable, which
        // shows whether the field was ever set. The getter alone cannot show this because it
        // returns true by default.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(ExternalTablesMirrorUpdateComplexType::getImportManualEditsTable,
                ExternalTablesMirrorUpdateComplexType::hasImportManualEditsTable,
                ExternalTablesMirrorUpdateComplexType::setImportManualEditsTable);
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(boolean.class, "_importManualEditsTable", "importManualEditsTable",
                NodeType.Element);
        desc2.setHandler(handler);
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Because the field is marked required and has minOccurs 1, a document without this
        // element does not pass validation.
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            final BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExternalTablesMirrorUpdateComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
