package nl.ixvodex.fews.castor;

/**
 * Holds one slot per merge transformation kind; each slot stays null until its setter is called.
 */
public class MergeTransformationChoiceComplexType implements java.io.Serializable {


	//--------------------------/
      //- Class/Member Variables -/
     //--------------------------/

    private nl.ixvodex.fews.castor.MergeCopyComplexType _copy;

    /**
     * The setters do not clear the other slots, so nothing in this class limits how many slots are
     * non-null at once.
     */
    private nl.ixvodex.fews.castor.MergeInterpolationComplexType _interpolation;

    private nl.ixvodex.fews.castor.MergeMeanComplexType _mean;

    private nl.ixvodex.fews.castor.MergeRelationsComplexType _relations;

    private nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType _selectDataSource;

    private nl.ixvodex.fews.castor.MergeSelectLocationComplexType _selectLocation;

    private nl.ixvodex.fews.castor.MergeSimpleComplexType _simple;

    private nl.ixvodex.fews.castor.MergeSynopticComplexType _synoptic;

    private nl.ixvodex.fews.castor.MergeToggleComplexType _toggle;

    private nl.ixvodex.fews.castor.MergeWeightedComplexType _weighted;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeTransformationChoiceComplexType() {
        // All slots start out null.
        super();
    } //-- nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'copy'.
     * 
     * @return the value of field 'Copy'.
     */
    public nl.ixvodex.fews.castor.MergeCopyComplexType getCopy(
    ) {
        // Returns the stored instance itself, so changes made through it also change this object.
        return this._copy;
    } //-- nl.ixvodex.fews.castor.MergeCopyComplexType getCopy() 

    /**
     * Returns the value of field 'interpolation'.
     * 
     * @return the value of field 'Interpolation'.
     */
    public nl.ixvodex.fews.castor.MergeInterpolationComplexType getInterpolation(
    ) {
        return this._interpolation;
    } //-- nl.ixvodex.fews.castor.MergeInterpolationComplexType getInterpolation() 

    /**
     * Returns the value of field 'mean'.
     * 
     * @return the value of field 'Mean'.
     */
    public nl.ixvodex.fews.castor.MergeMeanComplexType getMean(
    ) {
        return this._mean;
    } //-- nl.ixvodex.fews.castor.MergeMeanComplexType getMean() 

    /**
     * Returns the value of field 'relations'.
     * 
     * @return the value of field 'Relations'.
     */
    public nl.ixvodex.fews.castor.MergeRelationsComplexType getRelations(
    ) {
        return this._relations;
    } //-- nl.ixvodex.fews.castor.MergeRelationsComplexType getRelations() 

    /**
     * Returns the value of field 'selectDataSource'.
     * 
     * @return the value of field 'SelectDataSource'.
     */
    public nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType getSelectDataSource(
    ) {
        return this._selectDataSource;
    } //-- nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType getSelectDataSource() 

    /**
     * Returns the value of field 'selectLocation'.
     * 
     * @return the value of field 'SelectLocation'.
     */
    public nl.ixvodex.fews.castor.MergeSelectLocationComplexType getSelectLocation(
    ) {
        return this._selectLocation;
    } //-- nl.ixvodex.fews.castor.MergeSelectLocationComplexType getSelectLocation() 

    /**
     * Returns the value of field 'simple'.
     * 
     * @return the value of field 'Simple'.
     */
    public nl.ixvodex.fews.castor.MergeSimpleComplexType getSimple(
    ) {
        return this._simple;
    } //-- nl.ixvodex.fews.castor.MergeSimpleComplexType getSimple() 

    /**
     * Returns the value of field 'synoptic'.
     * 
     * @return the value of field 'Synoptic'.
     */
    public nl.ixvodex.fews.castor.MergeSynopticComplexType getSynoptic(
    ) {
        return this._synoptic;
    } //-- nl.ixvodex.fews.castor.MergeSynopticComplexType getSynoptic() 

    /**
     * Returns the value of field 'toggle'.
     * 
     * @return the value of field 'Toggle'.
     */
    public nl.ixvodex.fews.castor.MergeToggleComplexType getToggle(
    ) {
        return this._toggle;
    } //-- nl.ixvodex.fews.castor.MergeToggleComplexType getToggle() 

    /**
     * Returns the value of field 'weighted'.
     * 
     * @return the value of field 'Weighted'.
     */
    public nl.ixvodex.fews.castor.MergeWeightedComplexType getWeighted(
    ) {
        return this._weighted;
    } //-- nl.ixvodex.fews.castor.MergeWeightedComplexType getWeighted() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is discarded; call validate()
        // directly to learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declared to throw ValidationException as well as MarshalException, so content that
        // breaks the schema rules can stop writing partway through.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Emits SAX events to the handler instead of writing text; IOException is declared for
        // handlers that write onward.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'copy'.
     * 
     * @param copy the value of field 'copy'.
     */
    public void setCopy(
            final nl.ixvodex.fews.castor.MergeCopyComplexType copy) {
        // Passing null empties this slot.
        this._copy = copy;
    } //-- void setCopy(nl.ixvodex.fews.castor.MergeCopyComplexType) 

    /**
     * Sets the value of field 'interpolation'.
     * 
     * @param interpolation the value of field 'interpolation'.
     */
    public void setInterpolation(
            final nl.ixvodex.fews.castor.MergeInterpolationComplexType interpolation) {
        this._interpolation = interpolation;
    } //-- void setInterpolation(nl.ixvodex.fews.castor.MergeInterpolationComplexType) 

    /**
     * Sets the value of field 'mean'.
     * 
     * @param mean the value of field 'mean'.
     */
    public void setMean(
            final nl.ixvodex.fews.castor.MergeMeanComplexType mean) {
        this._mean = mean;
    } //-- void setMean(nl.ixvodex.fews.castor.MergeMeanComplexType) 

    /**
     * Sets the value of field 'relations'.
     * 
     * @param relations the value of field 'relations'.
     */
    public void setRelations(
            final nl.ixvodex.fews.castor.MergeRelationsComplexType relations) {
        this._relations = relations;
    } //-- void setRelations(nl.ixvodex.fews.castor.MergeRelationsComplexType) 

    /**
     * Sets the value of field 'selectDataSource'.
     * 
     * @param selectDataSource the value of field 'selectDataSource'
     */
    public void setSelectDataSource(
            final nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType selectDataSource) {
        this._selectDataSource = selectDataSource;
    } //-- void setSelectDataSource(nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType) 

    /**
     * Sets the value of field 'selectLocation'.
     * 
     * @param selectLocation the value of field 'selectLocation'.
     */
    public void setSelectLocation(
            final nl.ixvodex.fews.castor.MergeSelectLocationComplexType selectLocation) {
        this._selectLocation = selectLocation;
    } //-- void setSelectLocation(nl.ixvodex.fews.castor.MergeSelectLocationComplexType) 

    /**
     * Sets the value of field 'simple'.
     * 
     * @param simple the value of field 'simple'.
     */
    public void setSimple(
            final nl.ixvodex.fews.castor.MergeSimpleComplexType simple) {
        this._simple = simple;
    } //-- void setSimple(nl.ixvodex.fews.castor.MergeSimpleComplexType) 

    /**
     * Sets the value of field 'synoptic'.
     * 
     * @param synoptic the value of field 'synoptic'.
     */
    public void setSynoptic(
            final nl.ixvodex.fews.castor.MergeSynopticComplexType synoptic) {
        this._synoptic = synoptic;
    } //-- void setSynoptic(nl.ixvodex.fews.castor.MergeSynopticComplexType) 

    /**
     * Sets the value of field 'toggle'.
     * 
     * @param toggle the value of field 'toggle'.
     */
    public void setToggle(
            final nl.ixvodex.fews.castor.MergeToggleComplexType toggle) {
        this._toggle = toggle;
    } //-- void setToggle(nl.ixvodex.fews.castor.MergeToggleComplexType) 

    /**
     * Sets the value of field 'weighted'.
     * 
     * @param weighted the value of field 'weighted'.
     */
    public void setWeighted(
            final nl.ixvodex.fews.castor.MergeWeightedComplexType weighted) {
        this._weighted = weighted;
    } //-- void setWeighted(nl.ixvodex.fews.castor.MergeWeightedComplexType) 

    /**
     * Method unmarshalMergeTransformationChoiceComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType unmarshalMergeTransformationChoiceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller; malformed input
        // surfaces as MarshalException, rule violations as ValidationException.
        return (nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType unmarshalMergeTransformationChoiceComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks this object against the rules of its
        // class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
