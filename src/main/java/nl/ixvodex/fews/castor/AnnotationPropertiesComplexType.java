package nl.ixvodex.fews.castor;

/**
 * Class AnnotationPropertiesComplexType.
 */
public class AnnotationPropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _annotationPropertiesComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationPropertiesComplexType() {
        super();
        this._annotationPropertiesComplexTypeItemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AnnotationPropertiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAnnotationPropertiesComplexTypeItem.
     * 
     * @param vAnnotationPropertiesComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAnnotationPropertiesComplexTypeItem(
            final nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem vAnnotationPropertiesComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._annotationPropertiesComplexTypeItemList.add(vAnnotationPropertiesComplexTypeItem);
    }

    /**
     * Method getAnnotationPropertiesComplexTypeItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem at the given index
     */
    public nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem getAnnotationPropertiesComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._annotationPropertiesComplexTypeItemList.size()) {
            throw new IndexOutOfBoundsException("getAnnotationPropertiesComplexTypeItem: Index value '" + index + "' not in range [0.." + (this._annotationPropertiesComplexTypeItemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem) _annotationPropertiesComplexTypeItemList.get(index);
    }

    /**
     * Method getAnnotationPropertiesComplexTypeItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem[] getAnnotationPropertiesComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem[] array = new nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem[0];
        return (nl.ixvodex.fews.castor.AnnotationPropertiesComplexTypeItem[]) this._annotationPropertiesComplexTypeItemList.toArray(array);
    }

    /**
     * Method getAnnotationPropertiesComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getAnnotationPropertiesComplexTypeItemCount(
    ) {
        return this._annotationPropertiesComplexTypeItemList.size();
    }

}
