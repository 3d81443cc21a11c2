package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds twenty-six optional string fields named a to z, each with a plain getter and setter. There
 * are no has-flags, so null marks a field as unset.
 */
public class ColumnIdsComplexType implements Serializable {

    //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

    private String _a;

    private String _b;

    private String _c;

    private String _d;

    private String _e;

    private String _f;

    private String _g;

    private String _h;

    private String _i;

    private String _j;

    private String _k;

    private String _l;

    private String _m;

    private String _n;

    private String _o;

    private String _p;

    private String _q;

    private String _r;

    private String _s;

    private String _t;

    private String _u;

    private String _v;

    private String _w;

    private String _x;

    private String _y;

    private String _z;

      //----------------/
      //- Constructors -/
      //----------------/

    public ColumnIdsComplexType() {
        // All twenty-six fields start null; nothing is preset.
        super();
    }

      //-----------/
      //- Methods -/
      //-----------/

    /**
     * Returns the value of field 'a'.
     * 
     * @return the value of field 'A'.
     */
    public String getA()
    {
        // Each getter returns null until its setter has been called with a non-null value.
        return this._a;
    }

    /**
     * Returns the value of field 'b'.
     * 
     * @return the value of field 'B'.
     */
    public String getB()
    {
        return this._b;
    }

    /**
     * Returns the value of field 'c'.
     * 
     * @return the value of field 'C'.
     */
    public String getC()
    {
        return this._c;
    }

    /**
     * Returns the value of field 'd'.
     * 
     * @return the value of field 'D'.
     */
    public String getD()
    {
        return this._d;
    }

    /**
     * Returns the value of field 'e'.
     * 
     * @return the value of field 'E'.
     */
    public String getE()
    {
        return this._e;
    }

    /**
     * Returns the value of field 'f'.
     * 
     * @return the value of field 'F'.
     */
    public String getF()
    {
        return this._f;
    }

    /**
     * Returns the value of field 'g'.
     * 
     * @return the value of field 'G'.
     */
    public String getG()
    {
        return this._g;
    }

    /**
     * Returns the value of field 'h'.
     * 
     * @return the value of field 'H'.
     */
    public String getH()
    {
        return this._h;
    }

    /**
     * Returns the value of field 'i'.
     * 
     * @return the value of field 'I'.
     */
    public String getI()
    {
        return this._i;
    }

    /**
     * Returns the value of field 'j'.
     * 
     * @return the value of field 'J'.
     */
    public String getJ()
    {
        return this._j;
    }

    /**
     * Returns the value of field 'k'.
     * 
     * @return the value of field 'K'.
     */
    public String getK()
    {
        return this._k;
    }

    /**
     * Returns the value of field 'l'.
     * 
     * @return the value of field 'L'.
     */
    public String getL()
    {
        return this._l;
    }

    /**
     * Returns the value of field 'm'.
     * 
     * @return the value of field 'M'.
     */
    public String getM()
    {
        return this._m;
    }

    /**
     * Returns the value of field 'n'.
     * 
     * @return the value of field 'N'.
     */
    public String getN()
    {
        return this._n;
    }

    /**
     * Returns the value of field 'o'.
     * 
     * @return the value of field 'O'.
     */
    public String getO()
    {
        return this._o;
    }

    /**
     * Returns the value of field 'p'.
     * 
     * @return the value of field 'P'.
     */
    public String getP()
    {
        return this._p;
    }

    /**
     * Returns the value of field 'q'.
     * 
     * @return the value of field 'Q'.
     */
    public String getQ()
    {
        return this._q;
    }

    /**
     * Returns the value of field 'r'.
     * 
     * @return the value of field 'R'.
     */
    public String getR()
    {
        return this._r;
    }

    /**
     * Returns the value of field 's'.
     * 
     * @return the value of field 'S'.
     */
    public String getS()
    {
        return this._s;
    }

    /**
     * Returns the value of field 't'.
     * 
     * @return the value of field 'T'.
     */
    public String getT()
    {
        return this._t;
    }

    /**
     * Returns the value of field 'u'.
     * 
     * @return the value of field 'U'.
     */
    public String getU()
    {
        return this._u;
    }

    /**
     * Returns the value of field 'v'.
     * 
     * @return the value of field 'V'.
     */
    public String getV()
    {
        return this._v;
    }

    /**
     * Returns the value of field 'w'.
     * 
     * @return the value of field 'W'.
     */
    public String getW()
    {
        return this._w;
    }

    /**
     * Returns the value of field 'x'.
     * 
     * @return the value of field 'X'.
     */
    public String getX()
    {
        return this._x;
    }

    /**
     * Returns the value of field 'y'.
     * 
     * @return the value of field 'Y'.
     */
    public String getY()
    {
        return this._y;
    }

    /**
     * Returns the value of field 'z'.
     * 
     * @return the value of field 'Z'.
     */
    public String getZ()
    {
        return this._z;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // Any ValidationException is swallowed, so the cause is lost; call validate to get it.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'a'.
     * 
     * @param a the value of field 'a'.
     */
    public void setA(String a)
    {
        // Each setter stores the given reference without checks. Passing null clears the field:
        // setA("x") followed by setA(null) makes getA return null again.
        this._a = a;
    }

    /**
     * Sets the value of field 'b'.
     * 
     * @param b the value of field 'b'.
     */
    public void setB(String b)
    {
        this._b = b;
    }

    /**
     * Sets the value of field 'c'.
     * 
     * @param c the value of field 'c'.
     */
    public void setC(String c)
    {
        this._c = c;
    }

    /**
     * Sets the value of field 'd'.
     * 
     * @param d the value of field 'd'.
     */
    public void setD(String d)
    {
        this._d = d;
    }

    /**
     * Sets the value of field 'e'.
     * 
     * @param e the value of field 'e'.
     */
    public void setE(String e)
    {
        this._e = e;
    }

    /**
     * Sets the value of field 'f'.
     * 
     * @param f the value of field 'f'.
     */
    public void setF(String f)
    {
        this._f = f;
    }

    /**
     * Sets the value of field 'g'.
     * 
     * @param g the value of field 'g'.
     */
    public void setG(String g)
    {
        this._g = g;
    }

    /**
     * Sets the value of field 'h'.
     * 
     * @param h the value of field 'h'.
     */
    public void setH(String h)
    {
        this._h = h;
    }

    /**
     * Sets the value of field 'i'.
     * 
     * @param i the value of field 'i'.
     */
    public void setI(String i)
    {
        this._i = i;
    }

    /**
     * Sets the value of field 'j'.
     * 
     * @param j the value of field 'j'.
     */
    public void setJ(String j)
    {
        this._j = j;
    }

    /**
     * Sets the value of field 'k'.
     * 
     * @param k the value of field 'k'.
     */
    public void setK(String k)
    {
        this._k = k;
    }

    /**
     * Sets the value of field 'l'.
     * 
     * @param l the value of field 'l'.
     */
    public void setL(String l)
    {
        this._l = l;
    }

    /**
     * Sets the value of field 'm'.
     * 
     * @param m the value of field 'm'.
     */
    public void setM(String m)
    {
        this._m = m;
    }

    /**
     * Sets the value of field 'n'.
     * 
     * @param n the value of field 'n'.
     */
    public void setN(String n)
    {
        this._n = n;
    }

    /**
     * Sets the value of field 'o'.
     * 
     * @param o the value of field 'o'.
     */
    public void setO(String o)
    {
        this._o = o;
    }

    /**
     * Sets the value of field 'p'.
     * 
     * @param p the value of field 'p'.
     */
    public void setP(String p)
    {
        this._p = p;
    }

    /**
     * Sets the value of field 'q'.
     * 
     * @param q the value of field 'q'.
     */
    public void setQ(String q)
    {
        this._q = q;
    }

    /**
     * Sets the value of field 'r'.
     * 
     * @param r the value of field 'r'.
     */
    public void setR(String r)
    {
        this._r = r;
    }

    /**
     * Sets the value of field 's'.
     * 
     * @param s the value of field 's'.
     */
    public void setS(String s)
    {
        this._s = s;
    }

    /**
     * Sets the value of field 't'.
     * 
     * @param t the value of field 't'.
     */
    public void setT(String t)
    {
        this._t = t;
    }

    /**
     * Sets the value of field 'u'.
     * 
     * @param u the value of field 'u'.
     */
    public void setU(String u)
    {
        this._u = u;
    }

    /**
     * Sets the value of field 'v'.
     * 
     * @param v the value of field 'v'.
     */
    public void setV(String v)
    {
        this._v = v;
    }

    /**
     * Sets the value of field 'w'.
     * 
     * @param w the value of field 'w'.
     */
    public void setW(String w)
    {
        this._w = w;
    }

    /**
     * Sets the value of field 'x'.
     * 
     * @param x the value of field 'x'.
     */
    public void setX(String x)
    {
        this._x = x;
    }

    /**
     * Sets the value of field 'y'.
     * 
     * @param y the value of field 'y'.
     */
    public void setY(String y)
    {
        this._y = y;
    }

    /**
     * Sets the value of field 'z'.
     * 
     * @param z the value of field 'z'.
     */
    public void setZ(String z)
    {
        this._z = z;
    }

    /**
     * Method unmarshalColumnIdsComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.ColumnIdsComplexType
     */
    public static nl.ixvodex.fews.castor.pi.ColumnIdsComplexType unmarshalColumnIdsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.pi.ColumnIdsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.ColumnIdsComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created for each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
