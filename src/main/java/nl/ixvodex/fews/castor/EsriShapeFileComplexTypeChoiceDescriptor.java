/*
 * Describes the choice group inside EsriShapeFileComplexType: either a list of shape elements or a
 * single shapeIdFunction string, both in the fews namespace. EsriShapeFileComplexTypeDescriptor
 * attaches this descriptor to a container field, so these elements appear directly inside the
 * parent element rather than under one of their own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeFileComplexTypeChoiceDescriptor: the XML form of EsriShapeFileComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeFileComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeFileComplexTypeChoiceDescriptor() {
        super();
        // Only the XML name is set at class level; no class namespace is set here, and each field
        // descriptor below sets its own namespace URI instead.
        setXMLName("EsriShapeFileComplexTypeChoice");
        // A choice compositor makes the two fields alternatives to each other instead of a fixed
        // sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _shapeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeComplexType.class, "_shapeList", "shape", org.exolab.castor.xml.NodeType.Element);
        // When marshalling, the handler reads the shape array through getShape. When
        // unmarshalling, it builds each shape with the EsriShapeComplexType constructor and passes
        // it to addShape.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<EsriShapeFileComplexTypeChoice, nl.ixvodex.fews.castor.EsriShapeComplexType>(EsriShapeFileComplexTypeChoice::getShape, EsriShapeFileComplexTypeChoice::addShape, nl.ixvodex.fews.castor.EsriShapeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the shape element repeat, and each occurrence becomes one list entry.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shapeIdFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shapeIdFunction", "shapeIdFunction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeFileComplexTypeChoice::getShapeIdFunction, EsriShapeFileComplexTypeChoice::setShapeIdFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice.class;
    }
}
