/*
 * Describes to Castor how ColumnIdsComplexType maps to XML: its type name, its namespace and one
 * field descriptor per attribute. The constructor registers twenty-six String attribute
 * descriptors, one for each letter from a to z, and ties each attribute name to a field handler
 * built from the matching getter and setter on ColumnIdsComplexType. The accessor overrides return
 * the values fixed here or left null, and getValidator returns the descriptor itself, so
 * validation goes through the validators attached to each attribute. No element descriptor is
 * registered, so all data of this type is carried in attributes.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for ColumnIdsComplexType: the optional column attributes a to z.
 */
public class ColumnIdsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix always returns null.
     */
    private java.lang.String nsPrefix;
    /**
     * Set once in the constructor; none of the attribute descriptors below calls setNameSpaceURI,
     * so the attributes carry no namespace URI of their own.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned, so getIdentity always returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Builds every attribute descriptor up front, and each block below runs the same steps. Adding
     * or removing a column therefore means adding or removing one whole block, along with the
     * matching getter and setter on ColumnIdsComplexType, which the method references need in
     * order to compile.
     */
    public ColumnIdsComplexTypeDescriptor() {
        super();
        // The same namespace literal appears in BranchesComplexTypeDescriptor, so a change here
        // has to be made in the same way wherever the PI types are described.
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        // Name of the XML type this descriptor maps, returned unchanged by getXMLName.
        this.xmlName = "ColumnIdsComplexType";

        // The three locals are reused by every block. Each new descriptor replaces the one before
        // it in desc, but only after that earlier one has been passed to addFieldDescriptor and
        // given its validator.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _a
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_a", "a", org.exolab.castor.xml.NodeType.Attribute);
        // Flags the field's type as immutable. A String cannot be changed in place, so a new value
        // for a is always handed to setA.
        desc.setImmutable(true);
        // The handler is the only link between attribute a and the object's state: values are read
        // through getA and written through setA. For an element carrying a="P1", the value P1 ends
        // up in the object through setA.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getA, ColumnIdsComplexType::setA);
        desc.setHandler(handler);
        // Each attribute holds exactly one String and is never collected into a list.
        desc.setMultivalued(false);
        // Registration follows the alphabet, but attribute order carries no meaning in XML, so
        // reordering these blocks changes nothing about how documents are read or written.
        addFieldDescriptor(desc);
        // A bare FieldValidator with no minimum count and no type validator. setRequired is never
        // called either, so an absent a attribute passes, and so does any string value.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _b
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_b", "b", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getB, ColumnIdsComplexType::setB);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _c
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_c", "c", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getC, ColumnIdsComplexType::setC);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _d
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_d", "d", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getD, ColumnIdsComplexType::setD);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _e
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_e", "e", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getE, ColumnIdsComplexType::setE);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _f
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_f", "f", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getF, ColumnIdsComplexType::setF);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _g
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_g", "g", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getG, ColumnIdsComplexType::setG);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _h
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_h", "h", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        // Same steps as for a. Only four things differ from block to block: the field name, the
        // XML name, the getter and the setter.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getH, ColumnIdsComplexType::setH);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _i
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_i", "i", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getI, ColumnIdsComplexType::setI);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _j
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_j", "j", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getJ, ColumnIdsComplexType::setJ);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _k
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_k", "k", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getK, ColumnIdsComplexType::setK);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _l
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_l", "l", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getL, ColumnIdsComplexType::setL);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _m
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_m", "m", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getM, ColumnIdsComplexType::setM);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _n
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_n", "n", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getN, ColumnIdsComplexType::setN);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _o
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_o", "o", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getO, ColumnIdsComplexType::setO);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _p
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_p", "p", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getP, ColumnIdsComplexType::setP);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _q
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_q", "q", org.exolab.castor.xml.NodeType.Attribute);
        // Because the blocks are copies, a mismatch inside one of them is easy to miss. Pairing
        // the XML name "q" with getR and setR, for example, would compile, yet it would put
        // attribute q into the r property.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getQ, ColumnIdsComplexType::setQ);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _r
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_r", "r", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getR, ColumnIdsComplexType::setR);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _s
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_s", "s", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getS, ColumnIdsComplexType::setS);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _t
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_t", "t", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getT, ColumnIdsComplexType::setT);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _u
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_u", "u", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getU, ColumnIdsComplexType::setU);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _v
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_v", "v", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getV, ColumnIdsComplexType::setV);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _w
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_w", "w", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getW, ColumnIdsComplexType::setW);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _x
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_x", "x", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getX, ColumnIdsComplexType::setX);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _y
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_y", "y", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getY, ColumnIdsComplexType::setY);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _z
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_z", "z", org.exolab.castor.xml.NodeType.Attribute);
        // The z block is the last of twenty-six, one for each letter from a to z. Every one of
        // them is a String attribute that is immutable, single-valued and has only an empty
        // FieldValidator.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnIdsComplexType::getZ, ColumnIdsComplexType::setZ);
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    }

    /**
     * Returns null, so this descriptor declares no access mode of its own.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Must name the same class whose getters and setters the handlers above reference; otherwise
     * the descriptor and its field handlers would refer to different types.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ColumnIdsComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as the TypeValidator, so validating a ColumnIdsComplexType
     * runs the FieldValidator attached to each of the twenty-six attributes. None of those
     * validators sets a minimum count or a type check.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
