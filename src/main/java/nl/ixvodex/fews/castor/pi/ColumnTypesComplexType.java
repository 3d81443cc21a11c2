/*
 * Holds twenty-six optional value-type settings, one per field _a through _z, as a Castor-bound
 * bean with a plain getter and setter for each. Every field starts null and stays null until its
 * setter is called; nothing here checks or defaults them. The marshal methods hand the whole
 * object to Castor's Marshaller for output to a Writer or a SAX ContentHandler. The static
 * unmarshal factory builds a new instance from a Reader, and validate and isValid run Castor's
 * Validator over the current field values. Unlike ColumnMetaDataComplexType it extends no other
 * bound type, so all of its state is these twenty-six fields.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings("unused")
public class ColumnTypesComplexType implements Serializable {

    /**
     * The fields are independent of one another: setting one never touches another, and no code in
     * this class requires any of them to be set.
     */
    private ValueTypeEnumStringType _a;
    private ValueTypeEnumStringType _b;
    private ValueTypeEnumStringType _c;
    private ValueTypeEnumStringType _d;
    private ValueTypeEnumStringType _e;
    private ValueTypeEnumStringType _f;
    private ValueTypeEnumStringType _g;
    private ValueTypeEnumStringType _h;
    private ValueTypeEnumStringType _i;
    private ValueTypeEnumStringType _j;
    private ValueTypeEnumStringType _k;
    private ValueTypeEnumStringType _l;
    private ValueTypeEnumStringType _m;
    private ValueTypeEnumStringType _n;
    private ValueTypeEnumStringType _o;
    private ValueTypeEnumStringType _p;
    private ValueTypeEnumStringType _q;
    private ValueTypeEnumStringType _r;
    private ValueTypeEnumStringType _s;
    private ValueTypeEnumStringType _t;
    private ValueTypeEnumStringType _u;
    private ValueTypeEnumStringType _v;
    private ValueTypeEnumStringType _w;
    private ValueTypeEnumStringType _x;
    private ValueTypeEnumStringType _y;
    private ValueTypeEnumStringType _z;
    /**
     * Each getter returns the stored reference directly, or null when the matching setter has not
     * been called or was passed null.
     */
    public ValueTypeEnumStringType getA() {
        return _a;
    }
    public ValueTypeEnumStringType getB() {
        return _b;
    }
    public ValueTypeEnumStringType getC() {
        return _c;
    }
    public ValueTypeEnumStringType getD() {
        return _d;
    }
    public ValueTypeEnumStringType getE() {
        return _e;
    }
    public ValueTypeEnumStringType getF() {
        return _f;
    }
    public ValueTypeEnumStringType getG() {
        return _g;
    }
    public ValueTypeEnumStringType getH() {
        return _h;
    }
    public ValueTypeEnumStringType getI() {
        return _i;
    }
    public ValueTypeEnumStringType getJ() {
        return _j;
    }
    public ValueTypeEnumStringType getK() {
        return _k;
    }
    public ValueTypeEnumStringType getL() {
        return _l;
    }
    public ValueTypeEnumStringType getM() {
        return _m;
    }
    public ValueTypeEnumStringType getN() {
        return _n;
    }
    public ValueTypeEnumStringType getO() {
        return _o;
    }
    public ValueTypeEnumStringType getP() {
        return _p;
    }
    public ValueTypeEnumStringType getQ() {
        return _q;
    }
    public ValueTypeEnumStringType getR() {
        return _r;
    }
    public ValueTypeEnumStringType getS() {
        return _s;
    }
    public ValueTypeEnumStringType getT() {
        return _t;
    }
    public ValueTypeEnumStringType getU() {
        return _u;
    }
    public ValueTypeEnumStringType getV() {
        return _v;
    }
    public ValueTypeEnumStringType getW() {
        return _w;
    }
    public ValueTypeEnumStringType getX() {
        return _x;
    }
    public ValueTypeEnumStringType getY() {
        return _y;
    }
    public ValueTypeEnumStringType getZ() {
        return _z;
    }

    /**
     * Turns validate's exception into a boolean; only ValidationException is caught, so a failure
     * of another kind still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor works out how to map this class by itself, so the field and accessor names must stay
     * in step with whatever mapping Castor finds for it.
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Gives the same output as the Writer form but as SAX events, so the caller's ContentHandler
     * decides where the XML goes.
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Each setter replaces its field outright; passing null clears it, and there is no change
     * notification or range check.
     */
    public void setA(final ValueTypeEnumStringType a) {
        ColumnTypesComplexType.this._a = a;
    }

    public void setB(final ValueTypeEnumStringType b) {
        ColumnTypesComplexType.this._b = b;
    }

    public void setC(final ValueTypeEnumStringType c) {
        ColumnTypesComplexType.this._c = c;
    }

    public void setD(final ValueTypeEnumStringType d) {
        ColumnTypesComplexType.this._d = d;
    }

    public void setE(final ValueTypeEnumStringType e) {
        ColumnTypesComplexType.this._e = e;
    }

    public void setF(final ValueTypeEnumStringType f) {
        ColumnTypesComplexType.this._f = f;
    }

    public void setG(final ValueTypeEnumStringType g) {
        ColumnTypesComplexType.this._g = g;
    }

    public void setH(final ValueTypeEnumStringType h) {
        ColumnTypesComplexType.this._h = h;
    }

    public void setI(final ValueTypeEnumStringType i) {
        ColumnTypesComplexType.this._i = i;
    }

    public void setJ(final ValueTypeEnumStringType j) {
        ColumnTypesComplexType.this._j = j;
    }

    public void setK(final ValueTypeEnumStringType k) {
        ColumnTypesComplexType.this._k = k;
    }

    public void setL(final ValueTypeEnumStringType l) {
        ColumnTypesComplexType.this._l = l;
    }

    public void setM(final ValueTypeEnumStringType m) {
        ColumnTypesComplexType.this._m = m;
    }

    public void setN(final ValueTypeEnumStringType n) {
        ColumnTypesComplexType.this._n = n;
    }

    public void setO(final ValueTypeEnumStringType o) {
        ColumnTypesComplexType.this._o = o;
    }

    public void setP(final ValueTypeEnumStringType p) {
        ColumnTypesComplexType.this._p = p;
    }

    public void setQ(final ValueTypeEnumStringType q) {
        ColumnTypesComplexType.this._q = q;
    }

    /**
     * Sets the value of field 'R'.
     *  
     * @param r the value of field 'R'.
     */
    public void setR(final ValueTypeEnumStringType r) {
        ColumnTypesComplexType.this._r = r;
    }

    /**
     * Setters can run in any order; since each touches a single field, call order has no effect on
     * the final state.
     */
    public void setS(final ValueTypeEnumStringType s) {
        ColumnTypesComplexType.this._s = s;
    }

    public void setT(final ValueTypeEnumStringType t) {
        ColumnTypesComplexType.this._t = t;
    }

    public void setU(final ValueTypeEnumStringType u) {
        ColumnTypesComplexType.this._u = u;
    }

    public void setV(final ValueTypeEnumStringType v) {
        ColumnTypesComplexType.this._v = v;
    }

    /**
     * Sets the value of field 'W'.
     *  
     * @param w the value of field 'W'.
     */
    public void setW(final ValueTypeEnumStringType w) {
        ColumnTypesComplexType.this._w = w;
    }

    /**
     * Sets the value of field 'X'.
     *  
     * @param x the value of field 'X'.
     */
    public void setX(final ValueTypeEnumStringType x) {
        ColumnTypesComplexType.this._x = x;
    }

    /**
     * Sets the value of field 'Y'.
     *  
     * @param y the value of field 'Y'.
     */
    public void setY(final ValueTypeEnumStringType y) {
        ColumnTypesComplexType.this._y = y;
    }

    /**
     * Sets the value of field 'Z'.
     *  
     * @param z the value of field 'Z'.
     */
    public void setZ(final ValueTypeEnumStringType z) {
        ColumnTypesComplexType.this._z = z;
    }

    /**
     * Returns a fresh instance filled from the XML on the reader; the cast holds because the class
     * is passed to Unmarshaller, and bad input surfaces as a MarshalException or
     * ValidationException.
     */
    public static ColumnTypesComplexType unmarshalColumnTypesComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (ColumnTypesComplexType) Unmarshaller.unmarshal(ColumnTypesComplexType.class, reader);
    }

    /**
     * A new Validator is built on each call, so nothing is kept between calls. It checks the field
     * values current at that moment, so call it after the setters if the result is to reflect
     * them.
     */
    public void validate() throws ValidationException {
        new Validator().validate(this);
    }

}
