/*
 * Describes to Castor the SobekModelComplexType structure. It has a required version attribute
 * fixed to 1.1, then an optional description, three required nested elements (directories,
 * adapterfiles, modelFiles) and any number of mapping elements, in that order. The nested elements
 * use handlers that hold a getter, a setter and a constructor reference, so the child object can
 * be created when its element is read. At this level only the presence of those children is
 * checked. The mapping list uses a list handler that appends each parsed element through
 * addMapping.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class SobekModelComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SobekModelComplexType";
    private XMLFieldDescriptor identity;

    public SobekModelComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        // Version is an attribute, so it takes no place in the element sequence and, unlike the
        // elements below, gets no namespace URI.
        desc = new XMLFieldDescriptorImpl(String.class, "_version", "version",
                NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelComplexType::getVersion, SobekModelComplexType::setVersion));
        desc.setRequired(true);
        addFieldDescriptor(desc);

        // validation for version
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // Together with the fixed value below, "1.1" is the only accepted version: it meets
            // the 1 to 64 length range, while a document declaring "1.0" or "2" fails validation.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // Description is optional and has no length or pattern limit; only whitespace handling is
        // set.
        desc = new XMLFieldDescriptorImpl(String.class, "_description", "description",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelComplexType::getDescription,
                SobekModelComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for description
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // The element named directories holds a SobekFolderNamesComplexType.
        desc = new XMLFieldDescriptorImpl(SobekFolderNamesComplexType.class, "_directories", "directories",
                NodeType.Element);
        // The constructor reference supplies the child instance, which setDirectories then stores
        // on the parent.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SobekModelComplexType::getDirectories,
                SobekModelComplexType::setDirectories, SobekFolderNamesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for directories
        fieldValidator = new FieldValidator();
        // MinOccurs 1 with no type validator means only the presence of directories is checked
        // here.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // Adapterfiles is required and holds a SobekAdapterFilesComplexType, whose own five file
        // elements are all optional.
        desc = new XMLFieldDescriptorImpl(SobekAdapterFilesComplexType.class, "_adapterfiles", "adapterfiles",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SobekModelComplexType::getAdapterfiles,
                SobekModelComplexType::setAdapterfiles, SobekAdapterFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for adapterfiles
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // ModelFiles is the last required element, created through its no-argument constructor
        // like the two before it.
        desc = new XMLFieldDescriptorImpl(SobekModelFilesComplexType.class, "_modelFiles", "modelFiles",
                NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SobekModelComplexType::getModelFiles,
                SobekModelComplexType::setModelFiles, SobekModelFilesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation for modelFiles
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // The Java field is _mappingList and the XML element is mapping. Each mapping element
        // becomes one AdapterMappingComplexType that addMapping appends, and getMapping supplies
        // the items when marshalling.
        desc = new XMLFieldDescriptorImpl(AdapterMappingComplexType.class, "_mappingList", "mapping",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<SobekModelComplexType, AdapterMappingComplexType>(SobekModelComplexType::getMapping, SobekModelComplexType::addMapping,
                AdapterMappingComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued with minOccurs 0 and no maximum set, so zero, one or many mapping elements
        // are accepted after modelFiles.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // validation for mappingList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Nothing assigns identity in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SobekModelComplexType.class;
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
