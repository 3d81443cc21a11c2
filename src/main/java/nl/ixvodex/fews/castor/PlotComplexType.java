/*
 * Models one plot definition for Castor XML binding: an id and description, three font sizes and a
 * parameter-axis flag with built-in defaults, an optional tick time step, an optional choice
 * object, and two ordered lists of subplots and visibility group names. Scalar options carry
 * presence flags that setters raise and delete methods lower without restoring the default. Each
 * list is created in the constructor and is reached through paired add, get, set, remove, clear
 * and enumerate methods that differ only in element type. The array setters replace a list
 * wholesale.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class PlotComplexType implements Serializable {
    private String _id;
    private String _description;
    /**
     * The getters return these defaults (11, 10 and 9) until a setter runs; hasLegendFontSize
     * stays false meanwhile, so a caller can tell the default from an explicitly set 11.
     */
    private int _legendFontSize= 11;
    private boolean _has_legendFontSize;
    private int _axisTitleFontSize= 10;
    private boolean _has_axisTitleFontSize;
    private int _tickLabelFontSize= 9;
    private boolean _has_tickLabelFontSize;
    private TimeStepComplexType _tickTimeStep;
    private boolean _synchronizeParameterAxis= false;
    private boolean _has_synchronizeParameterAxis;
    /**
     * Raw lists; the typed add and set methods are their only writers here, which is what makes
     * the casts in the getters hold.
     */
    private ArrayList _visibilityGroupList;
    private ArrayList _subplotList;
    private PlotComplexTypeChoice _plotComplexTypeChoice;

    /**
     * Both lists start empty rather than null, so counts, enumeration and the array getters work
     * before any item is added.
     */
    public PlotComplexType() {
        super();
        this._visibilityGroupList= new ArrayList();
        this._subplotList= new ArrayList();
    }

    public void addSubplot(SubPlotComplexType vSubplot) throws IndexOutOfBoundsException {
        this._subplotList.add(vSubplot);
    }

    /**
     * ArrayList.add accepts 0 through the current size and shifts later subplots one place right;
     * any other index throws IndexOutOfBoundsException, so a list of 2 allows 0, 1 or 2.
     */
    public void addSubplot(int index, SubPlotComplexType vSubplot) throws IndexOutOfBoundsException {
        this._subplotList.add(index, vSubplot);
    }

    public void addVisibilityGroup(String vVisibilityGroup) throws IndexOutOfBoundsException {
        this._visibilityGroupList.add(vVisibilityGroup);
    }

    public void addVisibilityGroup(int index, String vVisibilityGroup) throws IndexOutOfBoundsException {
        this._visibilityGroupList.add(index, vVisibilityGroup);
    }

    public void clearSubplot() {
        this._subplotList.clear();
    }

    public void clearVisibilityGroup() {
        this._visibilityGroupList.clear();
    }

    public void deleteAxisTitleFontSize() {
        this._has_axisTitleFontSize= false;
    }

    /**
     * Only lowers the flag; the field keeps its last value, so after setLegendFontSize(14) and
     * deleteLegendFontSize() the getter returns 14, not the default 11.
     */
    public void deleteLegendFontSize() {
        this._has_legendFontSize= false;
    }

    public void deleteSynchronizeParameterAxis() {
        this._has_synchronizeParameterAxis= false;
    }

    public void deleteTickLabelFontSize() {
        this._has_tickLabelFontSize= false;
    }

    /**
     * Enumerates the live list rather than a copy, so adding or removing subplots while
     * enumerating makes ArrayList's iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateSubplot() {
        return new IteratorEnumeration(this._subplotList.iterator());
    }

    public Enumeration enumerateVisibilityGroup() {
        return new IteratorEnumeration(this._visibilityGroupList.iterator());
    }

    public int getAxisTitleFontSize() {
        return this._axisTitleFontSize;
    }

    public String getDescription() {
        return this._description;
    }

    public String getId() {
        return this._id;
    }

    public int getLegendFontSize() {
        return this._legendFontSize;
    }

    public PlotComplexTypeChoice getPlotComplexTypeChoice() {
        return this._plotComplexTypeChoice;
    }

    public SubPlotComplexType getSubplot(int index) throws IndexOutOfBoundsException {
        // Rejects negative indices and indices above the size; an index equal to the size passes
        // this test, but ArrayList.get then throws IndexOutOfBoundsException, so with three
        // subplots index 3 fails either way.
        if (index < 0 || index > this._subplotList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (SubPlotComplexType) _subplotList.get(index);
    }

    /**
     * Builds a new array on each call, so reordering or replacing its slots leaves the list
     * untouched, while the subplot objects themselves are shared.
     */
    public SubPlotComplexType[] getSubplot() {
        int size= this._subplotList.size();
        SubPlotComplexType[] mArray= new SubPlotComplexType[size];
        for (int index= 0; index < size; index++) {
            mArray[index]= (SubPlotComplexType) _subplotList.get(index);
        }
        return mArray;
    }

    public int getSubplotCount() {
        return this._subplotList.size();
    }

    public boolean getSynchronizeParameterAxis() {
        return this._synchronizeParameterAxis;
    }

    public int getTickLabelFontSize() {
        return this._tickLabelFontSize;
    }

    public TimeStepComplexType getTickTimeStep() {
        return this._tickTimeStep;
    }

    public String getVisibilityGroup(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._visibilityGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _visibilityGroupList.get(index);
    }

    public String[] getVisibilityGroup() {
        int size= this._visibilityGroupList.size();
        String[] mArray= new String[size];
        for (int index= 0; index < size; index++) {
            mArray[index]= (String) _visibilityGroupList.get(index);
        }
        return mArray;
    }

    public int getVisibilityGroupCount() {
        return this._visibilityGroupList.size();
    }

    public boolean hasAxisTitleFontSize() {
        return this._has_axisTitleFontSize;
    }

    public boolean hasLegendFontSize() {
        return this._has_legendFontSize;
    }

    public boolean hasSynchronizeParameterAxis() {
        return this._has_synchronizeParameterAxis;
    }

    public boolean hasTickLabelFontSize() {
        return this._has_tickLabelFontSize;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument under equals and returns whether one
     * was found; later duplicates remain.
     */
    public boolean removeSubplot(SubPlotComplexType vSubplot) {
        return this._subplotList.remove(vSubplot);
    }

    /**
     * Matching uses String.equals, so any equal string is removed, not just the same instance.
     */
    public boolean removeVisibilityGroup(String vVisibilityGroup) {
        return this._visibilityGroupList.remove(vVisibilityGroup);
    }

    public void setAxisTitleFontSize(int axisTitleFontSize) {
        this._axisTitleFontSize= axisTitleFontSize;
        this._has_axisTitleFontSize= true;
    }

    public void setDescription(String description) {
        this._description= description;
    }

    public void setId(String id) {
        this._id= id;
    }

    public void setLegendFontSize(int legendFontSize) {
        this._legendFontSize= legendFontSize;
        this._has_legendFontSize= true;
    }

    public void setPlotComplexTypeChoice(PlotComplexTypeChoice plotComplexTypeChoice) {
        this._plotComplexTypeChoice= plotComplexTypeChoice;
    }

    public void setSubplot(int index, SubPlotComplexType vSubplot) throws IndexOutOfBoundsException {
        // Same range test as getSubplot; an index equal to the size is then rejected by
        // ArrayList.set, so set never grows the list and addSubplot is needed for that.
        if (index < 0 || index > this._subplotList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._subplotList.set(index, vSubplot);
    }

    /**
     * Clears first and then copies the array in order; a null array throws NullPointerException
     * after the list has already been emptied, and null elements are stored as given.
     */
    public void setSubplot(SubPlotComplexType[] vSubplotArray) {
        this._subplotList.clear();
        for (int i= 0; i < vSubplotArray.length; i++) {
            this._subplotList.add(vSubplotArray[i]);
        }
    }

    public void setSynchronizeParameterAxis(boolean synchronizeParameterAxis) {
        this._synchronizeParameterAxis= synchronizeParameterAxis;
        this._has_synchronizeParameterAxis= true;
    }

    public void setTickLabelFontSize(int tickLabelFontSize) {
        this._tickLabelFontSize= tickLabelFontSize;
        this._has_tickLabelFontSize= true;
    }

    public void setTickTimeStep(TimeStepComplexType tickTimeStep) {
        this._tickTimeStep= tickTimeStep;
    }

    public void setVisibilityGroup(int index, String vVisibilityGroup) throws IndexOutOfBoundsException {
        if (index < 0 || index > this._visibilityGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._visibilityGroupList.set(index, vVisibilityGroup);
    }

    public void setVisibilityGroup(String[] vVisibilityGroupArray) {
        this._visibilityGroupList.clear();
        for (int i= 0; i < vVisibilityGroupArray.length; i++) {
            this._visibilityGroupList.add(vVisibilityGroupArray[i]);
        }
    }

    public static PlotComplexType unmarshalPlotComplexType(Reader reader) throws MarshalException, ValidationException {
        return (PlotComplexType) Unmarshaller.unmarshal(PlotComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}
