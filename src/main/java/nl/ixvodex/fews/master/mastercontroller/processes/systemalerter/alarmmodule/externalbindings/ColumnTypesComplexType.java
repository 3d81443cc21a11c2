/*
 * Holds up to 26 optional string attributes named a to z, each naming the value type of the column
 * with that letter. Binding goes through the fields, so the XML attribute names are the letters
 * themselves. The strings are kept as given: this class neither parses them nor limits them to a
 * set of type names.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The value types of a table's columns, by column letter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnTypesComplexType")
public class ColumnTypesComplexType {
    /**
     * Null when attribute a is absent, and then left out of marshalled output.
     */
    @XmlAttribute
    protected String a;
    @XmlAttribute
    protected String b;
    @XmlAttribute
    protected String c;
    @XmlAttribute
    protected String d;
    @XmlAttribute
    protected String e;
    @XmlAttribute
    protected String f;
    @XmlAttribute
    protected String g;
    @XmlAttribute
    protected String h;
    @XmlAttribute
    protected String i;
    @XmlAttribute
    protected String j;
    @XmlAttribute
    protected String k;
    @XmlAttribute
    protected String l;
    /**
     * Letters are independent, so m may carry a type while earlier letters are null.
     */
    @XmlAttribute
    protected String m;
    @XmlAttribute
    protected String n;
    @XmlAttribute
    protected String o;
    @XmlAttribute
    protected String p;
    @XmlAttribute
    protected String q;
    @XmlAttribute
    protected String r;
    @XmlAttribute
    protected String s;
    @XmlAttribute
    protected String t;
    @XmlAttribute
    protected String u;
    @XmlAttribute
    protected String v;
    @XmlAttribute
    protected String w;
    @XmlAttribute
    protected String x;
    @XmlAttribute
    protected String y;
    /**
     * The last letter; no field follows it, so at most 26 column types fit in this type.
     */
    @XmlAttribute
    protected String z;

    /**
     * Returns the raw type string or null; callers that need a type must handle the null case
     * themselves.
     */
    public String getA() {
        return a;
    }

    /**
     * Accepts null, which removes the attribute from the next marshalled output.
     */
    public void setA(String value) {
        this.a = value;
    }

    public String getB() {
        return b;
    }

    public void setB(String value) {
        this.b = value;
    }

    public String getC() {
        return c;
    }

    public void setC(String value) {
        this.c = value;
    }

    public String getD() {
        return d;
    }

    public void setD(String value) {
        this.d = value;
    }

    public String getE() {
        return e;
    }

    public void setE(String value) {
        this.e = value;
    }

    public String getF() {
        return f;
    }

    public void setF(String value) {
        this.f = value;
    }

    public String getG() {
        return g;
    }

    public void setG(String value) {
        this.g = value;
    }

    public String getH() {
        return h;
    }

    public void setH(String value) {
        this.h = value;
    }

    public String getI() {
        return i;
    }

    public void setI(String value) {
        this.i = value;
    }

    public String getJ() {
        return j;
    }

    public void setJ(String value) {
        this.j = value;
    }

    public String getK() {
        return k;
    }

    public void setK(String value) {
        this.k = value;
    }

    public String getL() {
        return l;
    }

    public void setL(String value) {
        this.l = value;
    }

    public String getM() {
        return m;
    }

    /**
     * The type string is stored without checking it against the type given for any other letter.
     */
    public void setM(String value) {
        this.m = value;
    }

    public String getN() {
        return n;
    }

    public void setN(String value) {
        this.n = value;
    }

    public String getO() {
        return o;
    }

    public void setO(String value) {
        this.o = value;
    }

    public String getP() {
        return p;
    }

    public void setP(String value) {
        this.p = value;
    }

    public String getQ() {
        return q;
    }

    public void setQ(String value) {
        this.q = value;
    }

    public String getR() {
        return r;
    }

    public void setR(String value) {
        this.r = value;
    }

    public String getS() {
        return s;
    }

    public void setS(String value) {
        this.s = value;
    }

    public String getT() {
        return t;
    }

    public void setT(String value) {
        this.t = value;
    }

    public String getU() {
        return u;
    }

    public void setU(String value) {
        this.u = value;
    }

    public String getV() {
        return v;
    }

    public void setV(String value) {
        this.v = value;
    }

    public String getW() {
        return w;
    }

    public void setW(String value) {
        this.w = value;
    }

    public String getX() {
        return x;
    }

    public void setX(String value) {
        this.x = value;
    }

    public String getY() {
        return y;
    }

    public void setY(String value) {
        this.y = value;
    }

    public String getZ() {
        return z;
    }

    /**
     * Like every setter here, stores the reference as given, with no conversion or check.
     */
    public void setZ(String value) {
        this.z = value;
    }
}
