/*
 * Keeps an ordered list of harmonic components, created empty in the constructor so the add
 * methods never see a null list. Components can only be added, at the end or at a chosen position.
 * getComponent copies them out as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class VariableComplexTypeSequence2.
 * 
 * Bound through VariableComplexTypeSequence2Descriptor; fields and XML names follow the descriptor.
 */
public class VariableComplexTypeSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _componentList.
     */
    private java.util.ArrayList _componentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableComplexTypeSequence2() {
        super();
        this._componentList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addComponent(final HarmonicComponentComplexType vComponent) throws java.lang.IndexOutOfBoundsException {
        this._componentList.add(vComponent);
    }

    /**
     * The index must lie in 0..size. With two components, index 2 appends and index 3 makes
     * ArrayList throw IndexOutOfBoundsException.
     */
    public void addComponent(final int index, final HarmonicComponentComplexType vComponent) throws java.lang.IndexOutOfBoundsException {
        this._componentList.add(index, vComponent);
    }

    public HarmonicComponentComplexType[] getComponent() {
        HarmonicComponentComplexType[] array = new HarmonicComponentComplexType[0];
        // A zero-length array makes toArray return an array of exactly the list's size, so the
        // cast holds and the caller gets a new array rather than the list itself.
        return (HarmonicComponentComplexType[]) this._componentList.toArray(array);
    }

}
