package nl.ixvodex.fews.castor;

/**
 * Class ActionTypeChoice.
 */
public class ActionTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _webPageList;

    private java.util.ArrayList _javaAppList;

    private java.util.ArrayList _executableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActionTypeChoice() {
        super();
        // The three lists are created here and never reassigned, so counts and array getters never
        // see null; an empty list gives a zero-length array.
        this._webPageList = new java.util.ArrayList();
        this._javaAppList = new java.util.ArrayList();
        this._executableList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ActionTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExecutable.
     * 
     * @param vExecutable
     */
    public void addExecutable(
            final nl.ixvodex.fews.castor.ExecutableType vExecutable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and null elements are accepted as well.
        this._executableList.add(vExecutable);
    }

    /**
     * Method addExecutable.
     * 
     * @param index
     * @param vExecutable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExecutable(
            final int index,
            final nl.ixvodex.fews.castor.ExecutableType vExecutable)
    throws java.lang.IndexOutOfBoundsException {
        // index may equal the current size, which appends; below zero or above the size, ArrayList
        // throws IndexOutOfBoundsException.
        this._executableList.add(index, vExecutable);
    }

    /**
     * Method addJavaApp.
     * 
     * @param vJavaApp
     */
    public void addJavaApp(
            final nl.ixvodex.fews.castor.JavaAppType vJavaApp)
    throws java.lang.IndexOutOfBoundsException {
        // Same rules as addExecutable; each of the three lists is handled independently.
        this._javaAppList.add(vJavaApp);
    }

    /**
     * Method addJavaApp.
     * 
     * @param index
     * @param vJavaApp
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addJavaApp(
            final int index,
            final nl.ixvodex.fews.castor.JavaAppType vJavaApp)
    throws java.lang.IndexOutOfBoundsException {
        this._javaAppList.add(index, vJavaApp);
    }

    /**
     * Method addWebPage.
     * 
     * @param vWebPage
     */
    public void addWebPage(
            final nl.ixvodex.fews.castor.WebPageType vWebPage)
    throws java.lang.IndexOutOfBoundsException {
        this._webPageList.add(vWebPage);
    }

    /**
     * Method addWebPage.
     * 
     * @param index
     * @param vWebPage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWebPage(
            final int index,
            final nl.ixvodex.fews.castor.WebPageType vWebPage)
    throws java.lang.IndexOutOfBoundsException {
        this._webPageList.add(index, vWebPage);
    }

    /**
     * Method clearExecutable.
     */
    public void clearExecutable(
    ) {
        // Clears only the executable list and leaves the web page and Java app lists as they are.
        this._executableList.clear();
    }

    /**
     * Method clearJavaApp.
     */
    public void clearJavaApp(
    ) {
        this._javaAppList.clear();
    }

    /**
     * Method clearWebPage.
     */
    public void clearWebPage(
    ) {
        this._webPageList.clear();
    }

    /**
     * Method enumerateExecutable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ExecutableType elements
     */
    public java.util.Enumeration enumerateExecutable(
    ) {
        // The enumeration walks the live list, so adding or removing elements while enumerating
        // makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._executableList.iterator());
    }

    /**
     * Method enumerateJavaApp.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.JavaAppType elements
     */
    public java.util.Enumeration enumerateJavaApp(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._javaAppList.iterator());
    }

    /**
     * Method enumerateWebPage.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WebPageType elements
     */
    public java.util.Enumeration enumerateWebPage(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._webPageList.iterator());
    }

    /**
     * Method getExecutable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExecutableType at the given index
     */
    public nl.ixvodex.fews.castor.ExecutableType getExecutable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._executableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ExecutableType) _executableList.get(index);
    }

    /**
     * Method getExecutable.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExecutableType[] getExecutable(
    ) {
        // Returns a new array each call, so changing the array leaves the list unaffected, while
        // the elements themselves are shared references.
        int size = this._executableList.size();
        nl.ixvodex.fews.castor.ExecutableType[] mArray = new nl.ixvodex.fews.castor.ExecutableType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ExecutableType) _executableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExecutableCount.
     * 
     * @return the size of this collection
     */
    public int getExecutableCount(
    ) {
        // Counts null entries too, since the add methods accept them.
        return this._executableList.size();
    }

    /**
     * Method getJavaApp.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.JavaAppType at the given index
     */
    public nl.ixvodex.fews.castor.JavaAppType getJavaApp(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._javaAppList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.JavaAppType) _javaAppList.get(index);
    }

    /**
     * Method getJavaApp.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.JavaAppType[] getJavaApp(
    ) {
        int size = this._javaAppList.size();
        nl.ixvodex.fews.castor.JavaAppType[] mArray = new nl.ixvodex.fews.castor.JavaAppType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.JavaAppType) _javaAppList.get(index);
        }
        return mArray;
    }

    /**
     * Method getJavaAppCount.
     * 
     * @return the size of this collection
     */
    public int getJavaAppCount(
    ) {
        return this._javaAppList.size();
    }

    /**
     * Method getWebPage.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WebPageType at the given index
     */
    public nl.ixvodex.fews.castor.WebPageType getWebPage(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._webPageList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.WebPageType) _webPageList.get(index);
    }

    /**
     * Method getWebPage.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WebPageType[] getWebPage(
    ) {
        int size = this._webPageList.size();
        nl.ixvodex.fews.castor.WebPageType[] mArray = new nl.ixvodex.fews.castor.WebPageType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.WebPageType) _webPageList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWebPageCount.
     * 
     * @return the size of this collection
     */
    public int getWebPageCount(
    ) {
        return this._webPageList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExecutable.
     * 
     * @param vExecutable
     * @return true if the object was removed from the collection.
     */
    public boolean removeExecutable(
            final nl.ixvodex.fews.castor.ExecutableType vExecutable) {
        // Removes only the first element equal to the argument by equals(), so duplicates stay;
        // returns false when nothing matched.
        boolean removed = _executableList.remove(vExecutable);
        return removed;
    }

    /**
     * Method removeJavaApp.
     * 
     * @param vJavaApp
     * @return true if the object was removed from the collection.
     */
    public boolean removeJavaApp(
            final nl.ixvodex.fews.castor.JavaAppType vJavaApp) {
        boolean removed = _javaAppList.remove(vJavaApp);
        return removed;
    }

    /**
     * Method removeWebPage.
     * 
     * @param vWebPage
     * @return true if the object was removed from the collection.
     */
    public boolean removeWebPage(
            final nl.ixvodex.fews.castor.WebPageType vWebPage) {
        boolean removed = _webPageList.remove(vWebPage);
        return removed;
    }

    /**
     * Method setExecutable.
     * 
     * @param index
     * @param vExecutable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExecutable(
            final int index,
            final nl.ixvodex.fews.castor.ExecutableType vExecutable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._executableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index in place, and the previous element is not returned.
        this._executableList.set(index, vExecutable);
    }

    /**
     * Method setExecutable.
     * 
     * @param executableArray
     */
    public void setExecutable(
            final nl.ixvodex.fews.castor.ExecutableType[] executableArray) {
        //-- copy array
        _executableList.clear();

        // The list is emptied before the loop, so a null array leaves it empty and then throws
        // NullPointerException; array elements, including nulls, are copied in order.
        for (int i = 0; i < executableArray.length; i++) {
            this._executableList.add(executableArray[i]);
        }
    }

    /**
     * Method setJavaApp.
     * 
     * @param index
     * @param vJavaApp
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setJavaApp(
            final int index,
            final nl.ixvodex.fews.castor.JavaAppType vJavaApp)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._javaAppList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._javaAppList.set(index, vJavaApp);
    }

    /**
     * Method setJavaApp.
     * 
     * @param javaAppArray
     */
    public void setJavaApp(
            final nl.ixvodex.fews.castor.JavaAppType[] javaAppArray) {
        //-- copy array
        _javaAppList.clear();

        // Same copy rule as setExecutable(ExecutableType[]).
        for (int i = 0; i < javaAppArray.length; i++) {
            this._javaAppList.add(javaAppArray[i]);
        }
    }

    /**
     * Method setWebPage.
     * 
     * @param index
     * @param vWebPage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWebPage(
            final int index,
            final nl.ixvodex.fews.castor.WebPageType vWebPage)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._webPageList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._webPageList.set(index, vWebPage);
    }

    /**
     * Method setWebPage.
     * 
     * @param webPageArray
     */
    public void setWebPage(
            final nl.ixvodex.fews.castor.WebPageType[] webPageArray) {
        //-- copy array
        _webPageList.clear();

        // Same copy rule as setExecutable(ExecutableType[]).
        for (int i = 0; i < webPageArray.length; i++) {
            this._webPageList.add(webPageArray[i]);
        }
    }

    /**
     * Method unmarshalActionTypeChoice.
     * 
     * @param reader
     * @return the unmarshaled ActionTypeChoice
     */
    public static nl.ixvodex.fews.castor.ActionTypeChoice unmarshalActionTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The result is typed as ActionTypeChoice because that class is passed to the
        // unmarshaller.
        return (nl.ixvodex.fews.castor.ActionTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActionTypeChoice.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Applies the checks registered in ActionTypeChoiceDescriptor, including minOccurs 0 on
        // each list.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
