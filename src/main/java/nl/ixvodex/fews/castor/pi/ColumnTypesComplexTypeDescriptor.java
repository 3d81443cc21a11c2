/*
 * Tells the Castor XML framework how ColumnTypesComplexType maps onto an XML complex type named
 * ColumnTypesComplexType in the namespace set below, so Castor's marshaller, unmarshaller and
 * validator can read, write and check it. The constructor registers twenty-six attribute fields, A
 * through Z. Each one is typed as ValueTypeEnumStringType and reached through a getter/setter pair
 * wrapped in an enum conversion handler. Only attribute A is marked required and given a minimum
 * occurrence. The overridden getters hand Castor the fixed name, the namespace, the target class
 * and this descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType;

/**
 * Class ColumnTypesComplexTypeDescriptor.
 * 
 */
public class ColumnTypesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnTypesComplexTypeDescriptor() {
        super();
        // This is the local name Castor matches and writes for the described type, and getXMLName
        // returns it, so changing it changes which schema type name the class binds to.
        xmlName = "ColumnTypesComplexType";
        // This is the namespace returned by getNameSpaceURI; the attribute descriptors below are
        // given no namespace of their own.
        nsURI = "http://www.ixvodex.nl/fews/PI";
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        // fieldValidator gets a fresh instance for every attribute, so each attribute owns its
        // validator; if one instance were reused, A's minimum occurrence of 1 would also apply to
        // the optional attributes.
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

          //-- _a
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _a = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_a", "A", org.exolab.castor.xml.NodeType.Attribute);
        // The handler reads and writes the value through getA and setA rather than touching the
        // private field of ColumnTypesComplexType directly, and it deals only in
        // ValueTypeEnumStringType values.
        org.exolab.castor.xml.XmlFieldGetterSetter _aHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getA, ColumnTypesComplexType::setA);
        // EnumFieldHandler converts between the attribute's text and ValueTypeEnumStringType: on
        // unmarshal the text becomes an enum value before setA is called, and on marshal the value
        // from getA is turned back into text.
        _a.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _aHandler));
        // Flags the field's type as immutable, so Castor treats the enum value as a whole that is
        // replaced through the setter rather than changed in place.
        _a.setImmutable(true);
        // A is the only attribute marked required; B through Z never make this call, so an element
        // may leave any of them out.
        _a.setRequired(true);
        // Registration adds this descriptor to the class descriptor's fields; the validator
        // attached afterwards still takes effect because the same descriptor object is kept.
        addFieldDescriptor(_a);

        //-- validation code for: _a
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, validation rejects an instance whose A is unset; for example, an
        // instance with only B set fails on A, while one with A set and B through Z unset passes
        // the occurrence checks.
        fieldValidator.setMinOccurs(1);
        _a.setValidator(fieldValidator);
          //-- _b
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _b = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_b", "B", org.exolab.castor.xml.NodeType.Attribute);
        // Same pattern as A, routed through getB and setB, but with no setRequired call and no
        // minimum on the validator below, so B may be absent.
        org.exolab.castor.xml.XmlFieldGetterSetter _bHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getB, ColumnTypesComplexType::setB);
        // The optional attribute still gets the enum wrapper, so a B that is present is converted
        // exactly like A; only its absence is treated differently.
        _b.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _bHandler));
        _b.setImmutable(true);
        addFieldDescriptor(_b);

        //-- validation code for: _b
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A FieldValidator with no minimum and no type validator is still attached, so B takes
        // part in validation without any occurrence constraint.
        _b.setValidator(fieldValidator);
          //-- _c
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _c = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_c", "C", org.exolab.castor.xml.NodeType.Attribute);
        // C through Z repeat B's steps exactly, differing only in the field name, the attribute
        // name and the getter/setter pair; adding an attribute means copying one block and
        // changing all of these together.
        org.exolab.castor.xml.XmlFieldGetterSetter _cHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getC, ColumnTypesComplexType::setC);
        _c.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _cHandler));
        _c.setImmutable(true);
        addFieldDescriptor(_c);

        //-- validation code for: _c
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _c.setValidator(fieldValidator);
          //-- _d
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _d = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_d", "D", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _dHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getD, ColumnTypesComplexType::setD);
        _d.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _dHandler));
        _d.setImmutable(true);
        addFieldDescriptor(_d);

        //-- validation code for: _d
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _d.setValidator(fieldValidator);
          //-- _e
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _e = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_e", "E", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _eHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getE, ColumnTypesComplexType::setE);
        _e.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _eHandler));
        _e.setImmutable(true);
        addFieldDescriptor(_e);

        //-- validation code for: _e
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _e.setValidator(fieldValidator);
          //-- _f
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _f = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_f", "F", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _fHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getF, ColumnTypesComplexType::setF);
        _f.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _fHandler));
        _f.setImmutable(true);
        addFieldDescriptor(_f);

        //-- validation code for: _f
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _f.setValidator(fieldValidator);
          //-- _g
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _g = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_g", "G", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _gHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getG, ColumnTypesComplexType::setG);
        _g.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _gHandler));
        _g.setImmutable(true);
        addFieldDescriptor(_g);

        //-- validation code for: _g
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _g.setValidator(fieldValidator);
          //-- _h
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _h = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_h", "H", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _hHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getH, ColumnTypesComplexType::setH);
        _h.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _hHandler));
        _h.setImmutable(true);
        addFieldDescriptor(_h);

        //-- validation code for: _h
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _h.setValidator(fieldValidator);
          //-- _i
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _i = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_i", "I", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _iHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getI, ColumnTypesComplexType::setI);
        _i.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _iHandler));
        _i.setImmutable(true);
        addFieldDescriptor(_i);

        //-- validation code for: _i
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _i.setValidator(fieldValidator);
          //-- _j
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _j = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_j", "J", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _jHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getJ, ColumnTypesComplexType::setJ);
        _j.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _jHandler));
        _j.setImmutable(true);
        addFieldDescriptor(_j);

        //-- validation code for: _j
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _j.setValidator(fieldValidator);
          //-- _k
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _k = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_k", "K", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _kHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getK, ColumnTypesComplexType::setK);
        _k.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _kHandler));
        _k.setImmutable(true);
        addFieldDescriptor(_k);

        //-- validation code for: _k
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _k.setValidator(fieldValidator);
          //-- _l
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _l = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_l", "L", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _lHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getL, ColumnTypesComplexType::setL);
        _l.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _lHandler));
        _l.setImmutable(true);
        addFieldDescriptor(_l);

        //-- validation code for: _l
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _l.setValidator(fieldValidator);
          //-- _m
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _m = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_m", "M", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _mHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getM, ColumnTypesComplexType::setM);
        _m.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _mHandler));
        _m.setImmutable(true);
        addFieldDescriptor(_m);

        //-- validation code for: _m
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _m.setValidator(fieldValidator);
          //-- _n
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _n = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_n", "N", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _nHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getN, ColumnTypesComplexType::setN);
        _n.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _nHandler));
        _n.setImmutable(true);
        addFieldDescriptor(_n);

        //-- validation code for: _n
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _n.setValidator(fieldValidator);
          //-- _o
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _o = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_o", "O", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _oHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getO, ColumnTypesComplexType::setO);
        _o.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _oHandler));
        _o.setImmutable(true);
        addFieldDescriptor(_o);

        //-- validation code for: _o
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _o.setValidator(fieldValidator);
          //-- _p
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _p = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_p", "P", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _pHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getP, ColumnTypesComplexType::setP);
        _p.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _pHandler));
        _p.setImmutable(true);
        addFieldDescriptor(_p);

        //-- validation code for: _p
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _p.setValidator(fieldValidator);
          //-- _q
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _q = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_q", "Q", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _qHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getQ, ColumnTypesComplexType::setQ);
        _q.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _qHandler));
        _q.setImmutable(true);
        addFieldDescriptor(_q);

        //-- validation code for: _q
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _q.setValidator(fieldValidator);
          //-- _r
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _r = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_r", "R", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _rHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getR, ColumnTypesComplexType::setR);
        _r.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _rHandler));
        _r.setImmutable(true);
        addFieldDescriptor(_r);

        //-- validation code for: _r
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _r.setValidator(fieldValidator);
          //-- _s
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _s = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_s", "S", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _sHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getS, ColumnTypesComplexType::setS);
        _s.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _sHandler));
        _s.setImmutable(true);
        addFieldDescriptor(_s);

        //-- validation code for: _s
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _s.setValidator(fieldValidator);
          //-- _t
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _t = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_t", "T", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _tHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getT, ColumnTypesComplexType::setT);
        _t.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _tHandler));
        _t.setImmutable(true);
        addFieldDescriptor(_t);

        //-- validation code for: _t
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _t.setValidator(fieldValidator);
          //-- _u
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _u = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_u", "U", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _uHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getU, ColumnTypesComplexType::setU);
        _u.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _uHandler));
        _u.setImmutable(true);
        addFieldDescriptor(_u);

        //-- validation code for: _u
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _u.setValidator(fieldValidator);
          //-- _v
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _v = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_v", "V", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _vHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getV, ColumnTypesComplexType::setV);
        _v.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _vHandler));
        _v.setImmutable(true);
        addFieldDescriptor(_v);

        //-- validation code for: _v
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _v.setValidator(fieldValidator);
          //-- _w
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _w = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_w", "W", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _wHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getW, ColumnTypesComplexType::setW);
        _w.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _wHandler));
        _w.setImmutable(true);
        addFieldDescriptor(_w);

        //-- validation code for: _w
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _w.setValidator(fieldValidator);
          //-- _x
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _x = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_x", "X", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _xHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getX, ColumnTypesComplexType::setX);
        _x.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _xHandler));
        _x.setImmutable(true);
        addFieldDescriptor(_x);

        //-- validation code for: _x
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _x.setValidator(fieldValidator);
          //-- _y
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _y = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_y", "Y", org.exolab.castor.xml.NodeType.Attribute);
        org.exolab.castor.xml.XmlFieldGetterSetter _yHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getY, ColumnTypesComplexType::setY);
        _y.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _yHandler));
        _y.setImmutable(true);
        addFieldDescriptor(_y);

        //-- validation code for: _y
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _y.setValidator(fieldValidator);
          //-- _z
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _z = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ValueTypeEnumStringType.class, "_z", "Z", org.exolab.castor.xml.NodeType.Attribute);
        // Z is the last attribute registered; the field name "_z" and the handler's getZ/setZ pair
        // are given separately, and nothing here checks that they agree, so they must be kept in
        // step by hand.
        org.exolab.castor.xml.XmlFieldGetterSetter _zHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(ColumnTypesComplexType::getZ, ColumnTypesComplexType::setZ);
        _z.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(ValueTypeEnumStringType.class, _zHandler));
        _z.setImmutable(true);
        addFieldDescriptor(_z);

        //-- validation code for: _z
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The constructor ends having registered only attribute fields and no element or text
        // fields, so this descriptor gives the type no child content for Castor to read or write.
        _z.setValidator(fieldValidator);
    } //-- ColumnTypesComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns no access mode, so the descriptor declares none for the class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // The descriptor names no parent descriptor, so every field Castor maps for the class
        // comes from the registrations in this constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so this always returns null, matching the
        // documented case of a class without identity.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to ColumnTypesComplexType; the getter/setter references registered
        // in the constructor must belong to this class for the handlers to work on the instances
        // Castor handles.
        return nl.ixvodex.fews.castor.pi.ColumnTypesComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and the descriptor supplies no
        // namespace prefix.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace assigned in the constructor, the only namespace this descriptor
        // declares.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Returning this makes the descriptor its own type validator: validating an instance runs
        // the field validators registered in the constructor, which is where A's minimum
        // occurrence is enforced.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the type name set in the constructor, the name Castor uses for the type when
        // reading and writing XML.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
