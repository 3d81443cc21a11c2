/*
 * Tells Castor how SnapShotMetaDataComplexType maps to XML: one required snapShot element in the
 * archive namespace. The element's content is read and written with SnapShotComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class SnapShotMetaDataComplexTypeDescriptor: the XML form of SnapShotMetaDataComplexType: its one
 * snapShot element.
 */
public class SnapShotMetaDataComplexTypeDescriptor extends
        XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    private String xmlName = "SnapShotMetaDataComplexType";

    public SnapShotMetaDataComplexTypeDescriptor() {
        super();
        // The sequence holds only the snapShot element, so no ordering choice arises here.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // -- _snapShot
        desc = new XMLFieldDescriptorImpl(
                SnapShotComplexType.class,
                "_snapShot",
                "snapShot",
                NodeType.Element);
        // When reading, the unmarshaller creates an empty SnapShotComplexType through the
        // constructor reference and stores it with setSnapShot before filling it from the
        // element's children.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SnapShotMetaDataComplexType::getSnapShot,
                SnapShotMetaDataComplexType::setSnapShot, SnapShotComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Supplying the nested descriptor tells Castor the children of snapShot: relativeFilePath,
        // areaId, creationTime, then the settings group content, in that order.
        desc.setClassDescriptor(new SnapShotComplexTypeDescriptor());
        addFieldDescriptor(desc);

        // -- validation code for: _snapShot
        fieldValidator = new FieldValidator();
        // Together with setRequired above, this makes validate() fail for a
        // SnapShotMetaDataComplexType whose snapShot is still null.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public Class getJavaClass() {
        return SnapShotMetaDataComplexType.class;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
