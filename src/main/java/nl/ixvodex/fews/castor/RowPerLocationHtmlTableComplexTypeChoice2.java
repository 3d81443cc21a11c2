/*
 * Keeps two independent, ordered lists: function columns and HTML columns. Each can be appended
 * to, or inserted into at an index, and is read back as a typed array. Both lists are created
 * empty in the constructor, so the getters return a zero-length array rather than null when
 * nothing was added.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexTypeChoice2.
 * 
 * Bound through RowPerLocationHtmlTableComplexTypeChoice2Descriptor; fields and XML names follow the descriptor.
 */
public class RowPerLocationHtmlTableComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnList.
     */
    private java.util.ArrayList _columnList;

    /**
     * Field _htmlColumnList.
     */
    private java.util.ArrayList _htmlColumnList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableComplexTypeChoice2() {
        super();
        this._columnList = new java.util.ArrayList();
        this._htmlColumnList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addColumn(final FunctionColumnComplexType vColumn) throws java.lang.IndexOutOfBoundsException {
        this._columnList.add(vColumn);
    }

    public void addColumn(final int index, final FunctionColumnComplexType vColumn) throws java.lang.IndexOutOfBoundsException {
        // The index must be from 0 to size inclusive, or ArrayList.add throws
        // IndexOutOfBoundsException. Elements at and after the index shift right; for example,
        // with two columns, add(1, x) makes x the second of three.
        this._columnList.add(index, vColumn);
    }

    public void addHtmlColumn(final HtmlColumnComplexType vHtmlColumn) throws java.lang.IndexOutOfBoundsException {
        this._htmlColumnList.add(vHtmlColumn);
    }

    public void addHtmlColumn(final int index, final HtmlColumnComplexType vHtmlColumn) throws java.lang.IndexOutOfBoundsException {
        this._htmlColumnList.add(index, vHtmlColumn);
    }

    public FunctionColumnComplexType[] getColumn() {
        FunctionColumnComplexType[] array = new FunctionColumnComplexType[0];
        // Given a zero-length array, toArray allocates a new FunctionColumnComplexType array of
        // exactly the list size, so the cast holds. The caller gets a fresh array, and changing it
        // does not change the list.
        return (FunctionColumnComplexType[]) this._columnList.toArray(array);
    }

    public HtmlColumnComplexType[] getHtmlColumn() {
        HtmlColumnComplexType[] array = new HtmlColumnComplexType[0];
        return (HtmlColumnComplexType[]) this._htmlColumnList.toArray(array);
    }

}
