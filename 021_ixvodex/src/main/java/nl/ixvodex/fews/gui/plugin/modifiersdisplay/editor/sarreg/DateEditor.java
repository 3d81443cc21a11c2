package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.sarreg;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

/**
 * Cell editor for the date column (column 0) of a table. It rejects a date already used by another
 * row, and warns when rows are no longer in ascending date order.
 */
public class DateEditor extends DefaultCellEditor {
    private final JDateChooser dateChooser;
    private JSpinnerDateEditor spinnerDateEditorStartTime;
    private Date lastDate;
    private int row;
    private JTable table;


    /**
     * Returns false when any row other than the selected one already holds an equal Date in column
     * 0. The row being edited is skipped, so keeping its own date is accepted.
     */
    private boolean verifyDate(Date date, DefaultTableModel defaultTableModel){
        //First get the row which is being edit
        int row = table.getSelectedRow();

        //I run through all elements but now skip the selected row. (this because this has date
        //which is already set.
        for(int i = 0; i < defaultTableModel.getRowCount(); i++){
            if(row != i){
                Date rowDate = (Date)defaultTableModel.getValueAt(i,0);
                if(rowDate.equals(date)){
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Returns true when every row's date is not after the next row's date. Equal neighbours count
     * as in order, and an empty or single-row model is always in order.
     */
    private static boolean verifySequence(DefaultTableModel defaultTableModel){
        //Run through all rows;
        for(int i = 1; i < defaultTableModel.getRowCount(); i++){
            Date previousRowDate = (Date)defaultTableModel.getValueAt(i - 1,0);
            Date currentRowDate = (Date)defaultTableModel.getValueAt(i,0);
            if(previousRowDate.after (currentRowDate)){
                return false;
            }
        }

        return true;
    }

    /**
     * The chooser is built around the spinner editor, so every committed change passes through the
     * listener below.
     */
    public DateEditor(JTextField source, JTable table) {
        super(source);
        this.table = table;
        //Create the date chooser editor;
        spinnerDateEditorStartTime = new JSpinnerDateEditor(
                new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.HOUR ));



        //For verifying the event field
        spinnerDateEditorStartTime.addChangeListener(new ChangeListener() {
            // A duplicate date is never written to the table. An out-of-sequence date is written
            // first and only warned about afterwards, so it stays in the table.
            @Override
            public void stateChanged(ChangeEvent e) {
                //First get last comitted details from spinner
                lastDate = spinnerDateEditorStartTime.getDate();
                //Verify that no other row in the model has this date
                if(!verifyDate(lastDate, (DefaultTableModel)table.getModel())){
                    //If not valid then show message.
                    JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                    "There is already an entry with date:" + lastDate + " created," +
                    " you cannot enter a new line with this date", "", JOptionPane.ERROR_MESSAGE);
                    lastDate = (Date)table.getValueAt(row, 0);
                    return;
                }
                //Else we can update the date with the new one.
                table.setValueAt(lastDate, row, 0);
                //We also preform the verification if we have the correct order of the date
                if(!verifySequence((DefaultTableModel)table.getModel())){
                    JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
                    "This date is out of sequence", "", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
        });

        //Create the date chooser;
        dateChooser = new JDateChooser(null, null, null, spinnerDateEditorStartTime);

        //Since we do not use other dateformats then the one configured in the fews explorer.
        //We must get the DateFormat form the environment
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) FewsInstance.getEnvironment()
                .getDateFormat();
        //Set this format in the dateChooser
        dateChooser.setDateFormatString(simpleDateFormat.toPattern());
    }

    /**
     * commitEdit pushes typed but uncommitted text into the spinner model, so that model's change
     * listener can refresh lastDate before it is returned. Text that does not parse is reported
     * and the row keeps its date.
     */
    public Object getCellEditorValue() {
        try {
           spinnerDateEditorStartTime.commitEdit();
        } catch (ParseException exc) {
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),
            "The entered text is not a valid date", "", JOptionPane.ERROR_MESSAGE);
            return table.getValueAt(row, 0);
        }

        return this.lastDate;
    }

    /**
     * The row is stored so the change listener writes to the row being edited. The chooser is
     * returned in place of the text field given to the constructor.
     */
    public Component getTableCellEditorComponent(JTable table, Object object,
                                                boolean isSelected, int row, int column) {
        this.row = row;
        //Set the date which we are currently editing in the date editor.
        dateChooser.setDate((Date)object);
        return dateChooser;


    }

    public boolean stopCellEditing(){
        return super.stopCellEditing();
    }
}
