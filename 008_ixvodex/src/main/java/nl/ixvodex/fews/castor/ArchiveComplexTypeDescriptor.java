/*
 * Tells Castor how ArchiveComplexType maps to the XML type ArchiveComplexType in the namespace
 * held by nsURI. The constructor registers one field descriptor per property under a sequence
 * compositor, in the order catalogueUrl, fileServerUrl, elasticSearchUrl, dataFolder,
 * createFewsConfigFromArchive, externalCFCompliantNetCdfStorage and maxConnectionRetryCount, which
 * differs from the field order in ArchiveComplexType. Each descriptor pairs a handler built from
 * ArchiveComplexType method references with a FieldValidator holding that element's constraints.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ArchiveComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ArchiveComplexType";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ArchiveComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_catalogueUrl", "catalogueUrl", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getCatalogueUrl, ArchiveComplexType::setCatalogueUrl, String::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // catalogueUrl is the only element marked required, with minOccurs 1; the other two URL
        // elements get validators with no constraints set.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_fileServerUrl", "fileServerUrl", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getFileServerUrl, ArchiveComplexType::setFileServerUrl, String::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_elasticSearchUrl", "elasticSearchUrl", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ArchiveComplexType::getElasticSearchUrl, ArchiveComplexType::setElasticSearchUrl, String::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_dataFolder", "dataFolder", NodeType.Element);
        // Unlike the URL fields, dataFolder is marked immutable and uses a handler without an
        // instance factory.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ArchiveComplexType::getDataFolder, ArchiveComplexType::setDataFolder));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // Limits dataFolder to 255 characters and keeps whitespace as written; the pattern accepts
        // a single non-whitespace character or text that starts and ends with one. "data" and "my
        // data" pass, while " data", "data " and the empty string fail.
        StringValidator arv = new StringValidator();
        arv.setMaxLength(255);
        arv.setWhiteSpace("preserve");
        arv.setPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(arv);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_createFewsConfigFromArchive", "createFewsConfigFromArchive", NodeType.Element);
        // The handler gets the get, has, set and delete methods, tying this element to the has
        // flag in ArchiveComplexType.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getCreateFewsConfigFromArchive, ArchiveComplexType::hasCreateFewsConfigFromArchive, ArchiveComplexType::setCreateFewsConfigFromArchive, ArchiveComplexType::deleteCreateFewsConfigFromArchive));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        BooleanValidator typeValidator;
        typeValidator = new BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(ExternalCFCompliantNetCDFStorageComplexType.class, "_externalCFCompliantNetCdfStorageList", "externalCFCompliantNetCdfStorage", NodeType.Element);
        // Multivalued: the handler reads through the array getter, adds through the
        // single-argument add method and is given the element constructor as factory; minOccurs 0
        // allows no entries at all.
        desc.setHandler(new XmlListFieldHandler(ArchiveComplexType::getExternalCFCompliantNetCdfStorage, ArchiveComplexType::addExternalCFCompliantNetCdfStorage, ExternalCFCompliantNetCDFStorageComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_maxConnectionRetryCount", "maxConnectionRetryCount", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ArchiveComplexType::getMaxConnectionRetryCount, ArchiveComplexType::hasMaxConnectionRetryCount, ArchiveComplexType::setMaxConnectionRetryCount, ArchiveComplexType::deleteMaxConnectionRetryCount));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        IntegerValidator iv = new IntegerValidator();
        // Values below 1 fail validation, so a retry count of 0 or less is rejected while 1
        // passes.
        iv.setMinInclusive(1);
        fieldValidator.setValidator(iv);
        desc.setValidator(fieldValidator);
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
        return ArchiveComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, using the validation it inherits from
     * XMLClassDescriptorImpl.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
