/*
 * Holds one table look-up element and converts it to and from XML through Castor's static
 * Marshaller and Unmarshaller. The identifiers, type and info are plain fields behind getters and
 * setters. Rows and columns are primitive ints, so each keeps a separate flag that records whether
 * its setter has run. The row and column content sits in a TableLookUpComplexTypeChoice and the
 * look-up values in a ListComplexType, both held by reference. validate builds a Castor Validator,
 * and isValid turns its exception into false.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;

import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class TableLookUpComplexType implements Serializable {
    private String _lookUpVariableId;

    private String _outputVariableId;

    private int _rows;

    /**
     * True only after setRows has run. Before that, getRows returns 0, which a caller can't tell
     * apart from an explicit 0 without this flag. No method here resets it.
     */
    private boolean _has_rows;

    private int _columns;

    /**
     * Same rule as _has_rows, for setColumns and getColumns.
     */
    private boolean _has_columns;

    /**
     * Starts as the "float" constant. The constructor assigns the same value again, so a new
     * object keeps it until setType is called.
     */
    private DataTypeEnumStringType _type = DataTypeEnumStringType.valueOf("float");

    private ListComplexType _lookUpData;

    private TableLookUpComplexTypeChoice _tableLookUpComplexTypeChoice;

    private InfoComplexType _info;

    public TableLookUpComplexType() {
        super();
        // Leaves rows and columns at 0 with their flags false, and every reference field except
        // _type at null.
        setType(DataTypeEnumStringType.valueOf("float"));
    }

    public int getColumns() {
        return this._columns;
    }

    public InfoComplexType getInfo() {
        return this._info;
    }

    public ListComplexType getLookUpData() {
        return this._lookUpData;
    }

    public String getLookUpVariableId() {
        return this._lookUpVariableId;
    }

    public String getOutputVariableId() {
        return this._outputVariableId;
    }

    public int getRows() {
        return this._rows;
    }

    public TableLookUpComplexTypeChoice getTableLookUpComplexTypeChoice() {
        return this._tableLookUpComplexTypeChoice;
    }

    public DataTypeEnumStringType getType() {
        return this._type;
    }

    public boolean hasColumns() {
        return this._has_columns;
    }

    public boolean hasRows() {
        return this._has_rows;
    }

    /**
     * A ValidationException from validate becomes false. Other runtime exceptions still propagate
     * to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Castor writes this whole object, including the choice, list and info it refers to, as
        // XML to the given writer.
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this,handler);
    }

    public void setColumns(final int columns) {
        this._columns=columns;
        this._has_columns=true;
    }

    public void setInfo(final InfoComplexType info) {
        this._info=info;
    }

    public void setLookUpData(final ListComplexType lookUpData) {
        this._lookUpData=lookUpData;
    }

    public void setLookUpVariableId(final String lookUpVariableId) {
        this._lookUpVariableId=lookUpVariableId;
    }

    public void setOutputVariableId(final String outputVariableId) {
        this._outputVariableId=outputVariableId;
    }

    public void setRows(final int rows) {
        // Setting the flag together with the value is what lets hasRows report an explicit 0 as
        // present.
        this._rows=rows;
        this._has_rows=true;
    }

    public void setTableLookUpComplexTypeChoice(final TableLookUpComplexTypeChoice tableLookUpComplexTypeChoice) {
        this._tableLookUpComplexTypeChoice=tableLookUpComplexTypeChoice;
    }

    public void setType(final nl.ixvodex.fews.castor.types.DataTypeEnumStringType type) {
        this._type=type;
    }

    public static nl.ixvodex.fews.castor.TableLookUpComplexType unmarshalTableLookUpComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // Castor builds a new instance from the XML read from reader. The cast holds because the
        // target class is passed in.
        return (nl.ixvodex.fews.castor.TableLookUpComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableLookUpComplexType.class,reader);
    }

    public void validate() throws ValidationException {
        final Validator validator=new Validator();
        validator.validate(this);
    }
}
