package nl.ixvodex.fews.castor.pi;

/**
 * Row with string columns a to z.
 * 
 */
public class RowComplexType implements java.io.Serializable {


	/**
	 * Each of the 26 fields, a to z, holds text exactly as set; null means the value was never
	 * set.
	 */
	private java.lang.String _a;

	private java.lang.String _b;

	private java.lang.String _c;

	private java.lang.String _d;

	private java.lang.String _e;

	private java.lang.String _f;

	private java.lang.String _g;

	private java.lang.String _h;

	private java.lang.String _i;

	private java.lang.String _j;

	private java.lang.String _k;

	private java.lang.String _l;

	private java.lang.String _m;

	private java.lang.String _n;

	private java.lang.String _o;

	private java.lang.String _p;

	private java.lang.String _q;

	private java.lang.String _r;

	private java.lang.String _s;

	private java.lang.String _t;

	private java.lang.String _u;

	private java.lang.String _v;

	private java.lang.String _w;

	private java.lang.String _x;

	private java.lang.String _y;

	private java.lang.String _z;


	/**
	 * Every field starts null, and no field is required by anything in this class.
	 */
	public RowComplexType() {
		super();
	}


	/**
	 * Returns the value of field 'a'.
	 * 
	 * @return the value of field 'A'.
	 */
	public java.lang.String getA() {
		return this._a;
	}


	/**
	 * Returns the value of field 'b'.
	 * 
	 * @return the value of field 'B'.
	 */
	public java.lang.String getB() {
		return this._b;
	}


	/**
	 * Returns the value of field 'c'.
	 * 
	 * @return the value of field 'C'.
	 */
	public java.lang.String getC() {
		return this._c;
	}


	/**
	 * Returns the value of field 'd'.
	 * 
	 * @return the value of field 'D'.
	 */
	public java.lang.String getD() {
		return this._d;
	}


	/**
	 * Returns the value of field 'e'.
	 * 
	 * @return the value of field 'E'.
	 */
	public java.lang.String getE() {
		return this._e;
	}


	/**
	 * Returns the value of field 'f'.
	 * 
	 * @return the value of field 'F'.
	 */
	public java.lang.String getF() {
		return this._f;
	}


	/**
	 * Returns the value of field 'g'.
	 * 
	 * @return the value of field 'G'.
	 */
	public java.lang.String getG() {
		return this._g;
	}


	/**
	 * Returns the value of field 'h'.
	 * 
	 * @return the value of field 'H'.
	 */
	public java.lang.String getH() {
		return this._h;
	}


	/**
	 * Returns the value of field 'i'.
	 * 
	 * @return the value of field 'I'.
	 */
	public java.lang.String getI() {
		return this._i;
	}


	/**
	 * Returns the value of field 'j'.
	 * 
	 * @return the value of field 'J'.
	 */
	public java.lang.String getJ() {
		return this._j;
	}


	/**
	 * Returns the value of field 'k'.
	 * 
	 * @return the value of field 'K'.
	 */
	public java.lang.String getK() {
		return this._k;
	}


	/**
	 * Returns the value of field 'l'.
	 * 
	 * @return the value of field 'L'.
	 */
	public java.lang.String getL() {
		return this._l;
	}


	/**
	 * Returns the value of field 'm'.
	 * 
	 * @return the value of field 'M'.
	 */
	public java.lang.String getM() {
		return this._m;
	}


	/**
	 * Returns the value of field 'n'.
	 * 
	 * @return the value of field 'N'.
	 */
	public java.lang.String getN() {
		return this._n;
	}


	/**
	 * Returns the value of field 'o'.
	 * 
	 * @return the value of field 'O'.
	 */
	public java.lang.String getO() {
		return this._o;
	}


	/**
	 * Returns the value of field 'p'.
	 * 
	 * @return the value of field 'P'.
	 */
	public java.lang.String getP() {
		return this._p;
	}


	/**
	 * Returns the value of field 'q'.
	 * 
	 * @return the value of field 'Q'.
	 */
	public java.lang.String getQ() {
		return this._q;
	}


	/**
	 * Returns the value of field 'r'.
	 * 
	 * @return the value of field 'R'.
	 */
	public java.lang.String getR() {
		return this._r;
	}


	/**
	 * Returns the value of field 's'.
	 * 
	 * @return the value of field 'S'.
	 */
	public java.lang.String getS() {
		return this._s;
	}


	/**
	 * Returns the value of field 't'.
	 * 
	 * @return the value of field 'T'.
	 */
	public java.lang.String getT() {
		return this._t;
	}


	/**
	 * Returns the value of field 'u'.
	 * 
	 * @return the value of field 'U'.
	 */
	public java.lang.String getU() {
		return this._u;
	}


	/**
	 * Returns the value of field 'v'.
	 * 
	 * @return the value of field 'V'.
	 */
	public java.lang.String getV() {
		return this._v;
	}


	/**
	 * Returns the value of field 'w'.
	 * 
	 * @return the value of field 'W'.
	 */
	public java.lang.String getW() {
		return this._w;
	}


	/**
	 * Returns the value of field 'x'.
	 * 
	 * @return the value of field 'X'.
	 */
	public java.lang.String getX() {
		return this._x;
	}


	/**
	 * Returns the value of field 'y'.
	 * 
	 * @return the value of field 'Y'.
	 */
	public java.lang.String getY() {
		return this._y;
	}


	/**
	 * Returns the value of field 'z'.
	 * 
	 * @return the value of field 'Z'.
	 */
	public java.lang.String getZ() {
		return this._z;
	}


	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; any other exception thrown by validate()
		// propagates.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}


	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	/**
	 * Sets the value of field 'a'.
	 * 
	 * @param a the value of field 'a'.
	 */
	public void setA(final java.lang.String a) {
		// Setters store the value as given, with no trimming, length check or null check; the same
		// holds for b to z.
		this._a = a;
	}


	/**
	 * Sets the value of field 'b'.
	 * 
	 * @param b the value of field 'b'.
	 */
	public void setB(final java.lang.String b) {
		this._b = b;
	}


	/**
	 * Sets the value of field 'c'.
	 * 
	 * @param c the value of field 'c'.
	 */
	public void setC(final java.lang.String c) {
		this._c = c;
	}


	/**
	 * Sets the value of field 'd'.
	 * 
	 * @param d the value of field 'd'.
	 */
	public void setD(final java.lang.String d) {
		this._d = d;
	}


	/**
	 * Sets the value of field 'e'.
	 * 
	 * @param e the value of field 'e'.
	 */
	public void setE(final java.lang.String e) {
		this._e = e;
	}


	/**
	 * Sets the value of field 'f'.
	 * 
	 * @param f the value of field 'f'.
	 */
	public void setF(final java.lang.String f) {
		this._f = f;
	}


	/**
	 * Sets the value of field 'g'.
	 * 
	 * @param g the value of field 'g'.
	 */
	public void setG(final java.lang.String g) {
		this._g = g;
	}


	/**
	 * Sets the value of field 'h'.
	 * 
	 * @param h the value of field 'h'.
	 */
	public void setH(final java.lang.String h) {
		this._h = h;
	}


	/**
	 * Sets the value of field 'i'.
	 * 
	 * @param i the value of field 'i'.
	 */
	public void setI(final java.lang.String i) {
		this._i = i;
	}


	/**
	 * Sets the value of field 'j'.
	 * 
	 * @param j the value of field 'j'.
	 */
	public void setJ(final java.lang.String j) {
		this._j = j;
	}


	/**
	 * Sets the value of field 'k'.
	 * 
	 * @param k the value of field 'k'.
	 */
	public void setK(final java.lang.String k) {
		this._k = k;
	}


	/**
	 * Sets the value of field 'l'.
	 * 
	 * @param l the value of field 'l'.
	 */
	public void setL(final java.lang.String l) {
		this._l = l;
	}


	/**
	 * Sets the value of field 'm'.
	 * 
	 * @param m the value of field 'm'.
	 */
	public void setM(final java.lang.String m) {
		this._m = m;
	}


	/**
	 * Sets the value of field 'n'.
	 * 
	 * @param n the value of field 'n'.
	 */
	public void setN(final java.lang.String n) {
		this._n = n;
	}


	/**
	 * Sets the value of field 'o'.
	 * 
	 * @param o the value of field 'o'.
	 */
	public void setO(final java.lang.String o) {
		this._o = o;
	}


	/**
	 * Sets the value of field 'p'.
	 * 
	 * @param p the value of field 'p'.
	 */
	public void setP(final java.lang.String p) {
		this._p = p;
	}


	/**
	 * Sets the value of field 'q'.
	 * 
	 * @param q the value of field 'q'.
	 */
	public void setQ(final java.lang.String q) {
		this._q = q;
	}


	/**
	 * Sets the value of field 'r'.
	 * 
	 * @param r the value of field 'r'.
	 */
	public void setR(final java.lang.String r) {
		this._r = r;
	}


	/**
	 * Sets the value of field 's'.
	 * 
	 * @param s the value of field 's'.
	 */
	public void setS(final java.lang.String s) {
		this._s = s;
	}


	/**
	 * Sets the value of field 't'.
	 * 
	 * @param t the value of field 't'.
	 */
	public void setT(final java.lang.String t) {
		this._t = t;
	}


	/**
	 * Sets the value of field 'u'.
	 * 
	 * @param u the value of field 'u'.
	 */
	public void setU(final java.lang.String u) {
		this._u = u;
	}


	/**
	 * Sets the value of field 'v'.
	 * 
	 * @param v the value of field 'v'.
	 */
	public void setV(final java.lang.String v) {
		this._v = v;
	}


	/**
	 * Sets the value of field 'w'.
	 * 
	 * @param w the value of field 'w'.
	 */
	public void setW(final java.lang.String w) {
		this._w = w;
	}


	/**
	 * Sets the value of field 'x'.
	 * 
	 * @param x the value of field 'x'.
	 */
	public void setX(final java.lang.String x) {
		this._x = x;
	}


	/**
	 * Sets the value of field 'y'.
	 * 
	 * @param y the value of field 'y'.
	 */
	public void setY(final java.lang.String y) {
		this._y = y;
	}


	/**
	 * Sets the value of field 'z'.
	 * 
	 * @param z the value of field 'z'.
	 */
	public void setZ(final java.lang.String z) {
		this._z = z;
	}


	/**
	 * Method unmarshalRowComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.RowComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.RowComplexType unmarshalRowComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.RowComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.pi.RowComplexType.class, reader);
	}


	/**
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks whatever rules the descriptor registered for this
		// class; no rule is written in this class itself.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
