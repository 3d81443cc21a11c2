/*
 * Describes to Castor how FoldersComplexType maps to XML: a wrapper whose only content is a run of
 * folder elements in the fews namespace, each bound to a FolderComplexType. The class-level
 * getters supply the bound class, the XML name and the namespace, and return the descriptor as its
 * own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FoldersComplexTypeDescriptor extends XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FoldersComplexType";

    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public FoldersComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlField;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        FieldValidator _validator;
        // The Java field is _folderList and the XML element is folder. No attribute is registered,
        // so this element run makes up the whole content.
        _xmlField = new XMLFieldDescriptorImpl(FolderComplexType.class, "_folderList",
                "folder", NodeType.Element);
        // The list handler reads folders through getFolder, appends each one through addFolder,
        // and uses the FolderComplexType constructor to create new entries.
        _xmlField.setHandler(new XmlListFieldHandler<FoldersComplexType, FolderComplexType>(FoldersComplexType::getFolder, FoldersComplexType::addFolder, FolderComplexType::new));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlField.setRequired(true);
        _xmlField.setMultivalued(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        // At least one folder is required and no maximum is set, so a FoldersComplexType with an
        // empty list fails validation.
        _fieldValidator.setMinOccurs(1);
        _xmlField.setValidator(_fieldValidator);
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
        // identity is never assigned, so this always returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return FoldersComplexType.class;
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
