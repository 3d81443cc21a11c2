/*
 * Edits date cells with a JDateChooser whose text uses the given format's pattern and whose
 * spinner steps one second. The table passes the cell's Date to getTableCellEditorComponent, which
 * loads it into the chooser, and getCellEditorValue reads the chooser's date back. One chooser
 * instance serves every edited cell.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.forecasts;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Table editor for date column.
 */
public class FloodLocationForecastsTableCellDateEditor extends DefaultCellEditor {
    /**
     * Created once in the constructor and reused for every edit.
     */
    private JDateChooser dateChooser = null;

    /**
     * Returns edited date.
     * @return edited date
     */
    public Object getCellEditorValue() {
        return dateChooser.getDate();
    }

    /**
     * Constructor.
     * @param fastDateFormat the date format
     */
    public FloodLocationForecastsTableCellDateEditor(FastDateFormat fastDateFormat) {
        // The text field only satisfies the superclass constructor; the chooser is the component
        // that is actually shown.
        super(new JTextField());
        // one second spinner step
        SimpleEquidistantTimeStep timeStep =
                SimpleEquidistantTimeStep.getInstance(1000L);
        SpinnerTimeStepDateModel spinnerModel = new SpinnerTimeStepDateModel(timeStep);
        FewsSpinnerDateEditor dateSpinner =
                new FewsSpinnerDateEditor(spinnerModel, fastDateFormat);
        dateChooser = new JDateChooser(null, null, fastDateFormat.toPattern(),
                dateSpinner);
    }

    /**
     * Sets table cell editor component.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {
        // The value must be a Date or null, or the cast throws ClassCastException.
        dateChooser.setDate((Date) value);
        return dateChooser;
    }
}
