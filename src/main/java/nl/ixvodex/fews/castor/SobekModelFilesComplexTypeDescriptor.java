/*
 * Castor descriptor telling the marshaller how to read and write SobekModelFilesComplexType. The
 * constructor registers ten element field descriptors, each in the fews namespace and each bound
 * to the bean through method references. Nine are single-valued: the primitive useNefis4 flag and
 * eight file names held as strings. hisFile is the only multivalued field and goes through a list
 * handler. The getters below return fixed class-level metadata; the namespace prefix and identity
 * are never assigned, so both come back null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for SobekModelFilesComplexType: the optional useNefis4 flag, the model file
 * names and any number of hisFile elements, in the fews namespace.
 */
public class SobekModelFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * Namespace and XML name are set at declaration, before the rest of the constructor runs, and
     * getNameSpaceURI and getXMLName return them unchanged.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SobekModelFilesComplexType";
    private XMLFieldDescriptor identity;

    public SobekModelFilesComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl desc = null;
        // Boolean.TYPE marks a primitive boolean field. The handler gets hasUseNefis4 and
        // deleteUseNefis4 as well as get and set, so it can report whether useNefis4 was set at
        // all and not only its value.
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_useNefis4", "useNefis4", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(SobekModelFilesComplexType::getUseNefis4,
                SobekModelFilesComplexType::hasUseNefis4, SobekModelFilesComplexType::setUseNefis4,
                SobekModelFilesComplexType::deleteUseNefis4));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_mdaFile", "mdaFile", NodeType.Element);
        // The String value is flagged immutable, since a String cannot be changed in place and can
        // only be replaced through setMdaFile. The other single file-name fields repeat this
        // setup.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getMdaFile, SobekModelFilesComplexType::setMdaFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_dataFile", "dataFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getDataFile, SobekModelFilesComplexType::setDataFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_definitionFile", "definitionFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getDefinitionFile, SobekModelFilesComplexType::setDefinitionFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_rstDataClusterFile", "rstDataClusterFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getRstDataClusterFile, SobekModelFilesComplexType::setRstDataClusterFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_modelRunPeriodFile", "modelRunPeriodFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getModelRunPeriodFile, SobekModelFilesComplexType::setModelRunPeriodFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_logFile", "logFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getLogFile, SobekModelFilesComplexType::setLogFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // The Java-side name is _hisFileList while the element is hisFile. On reading, each
        // hisFile element is handed to addHisFile; on writing, getHisFile supplies the values.
        desc = new XMLFieldDescriptorImpl(String.class, "_hisFileList", "hisFile", NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<SobekModelFilesComplexType, String>(SobekModelFilesComplexType::getHisFile,
                SobekModelFilesComplexType::addHisFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets every repeated hisFile element reach this one field instead of a single
        // value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        // mapFile and returnFile come after the list field but use the same single-value string
        // setup as the fields before it.
        desc = new XMLFieldDescriptorImpl(String.class, "_mapFile", "mapFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getMapFile, SobekModelFilesComplexType::setMapFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_returnFile", "returnFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SobekModelFilesComplexType::getReturnFile, SobekModelFilesComplexType::setReturnFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base descriptor, so no mapped fields are inherited from another type.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SobekModelFilesComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public String getXMLName() {
        return xmlName;
    }
}
