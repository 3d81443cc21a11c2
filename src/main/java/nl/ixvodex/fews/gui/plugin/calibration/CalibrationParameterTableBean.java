/*
 * Shows a set of parameters in a table with original value, new value, min, max, step size and an
 * Adjust check box, and compares a newly set parameter set against a baseline.
 * initializeParameters shows the loaded values in the original column and then makes that set the
 * baseline; a later setParameters shows the baseline values as original, the new values beside
 * them, and marks changed cells through the cell renderer. getParameters rebuilds a PiParameters
 * object from the table model so the edits can be saved. Every call to setParameters or clearTable
 * replaces the whole table model.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;

/**
 * Parameters are kept in two sets: original (from server) and new (user modified)
 * Provides interface to table model for displaying and adjusting parameters.
 */

public class CalibrationParameterTableBean extends JPanel {
    /**
     * Number of columns in the change marker array; matches the seven header names and widths.
     */
    private static int nColumns = 7;
    private JTable table;
    private String[] headerStr = {CalibrationDialog.getLanguage().getString("Global.Name"),
                                  CalibrationDialog.getLanguage().getString("Global.ValueOriginal"),
                                  CalibrationDialog.getLanguage().getString("Global.ValueNew"),
                                  CalibrationDialog.getLanguage().getString("Global.Min"),
                                  CalibrationDialog.getLanguage().getString("Global.Max"),
                                  CalibrationDialog.getLanguage().getString("Global.StepSize"),
                                  CalibrationDialog.getLanguage().getString("Global.Adjust")};
    /**
     * Preferred widths in pixels, in the same order as headerStr.
     */
    private int[] columnWidth = {200, 100, 100, 50, 50, 50, 50};
    /**
     * Parameter set currently shown; replaced by the rebuilt set on each getParameters call.
     */
    private PiParameters piParameters = null;
    /**
     * Baseline used to fill the original column and to mark changes; null until
     * initializeParameters has run.
     */
    private PiParameters piParametersPrevious = null;
    /**
     * Set while rebuilding the parameters; true when any row has its Adjust box checked.
     */
    private boolean isAllowChanged = false;

    public CalibrationParameterTableBean() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the table in a scroll pane with a white background and turns on single cell selection.
     */
    private void jbInit() throws Exception {
        this.setBackground(Color.white);
        this.setLayout(new BorderLayout());
        table = new JTable();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        add(scrollPane, BorderLayout.CENTER);
        table.setCellSelectionEnabled(true);
    }

    /**
     * Needs to run after every setModel call, because the table then creates its columns anew with
     * default widths.
     */
    private void setTableLayout() {
        TableColumnModel tcm = table.getColumnModel();
        int n = headerStr.length;
        for (int i = 0; i < n; i++) {
            TableColumn tc = tcm.getColumn(i);
            tc.setPreferredWidth(columnWidth[i]);
        }
    }

    /**
     * Drops the shown set and the baseline and shows an empty table; getParameters then returns
     * null until new parameters are set.
     */
    public void clearTable() {
        piParameters = null;
        piParametersPrevious = null;

        ArrayList parNames = new ArrayList();
        ArrayList valuesOrg = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList minValue = new ArrayList();
        ArrayList maxValue = new ArrayList();
        ArrayList stepsize = new ArrayList();
        ArrayList allowAdjust = new ArrayList();

        CalibrationParameterTableModel tableModel = new CalibrationParameterTableModel(headerStr, parNames, valuesOrg,
                                                                                       values, minValue, maxValue,
                                                                                       stepsize, allowAdjust);
        table.setModel(tableModel);
        setTableLayout();
    }

    /**
     * The isNew flag is ignored; the call is the same as setParameters(newParameters).
     */
    public void setParameters(PiParameters newParameters, boolean isNew) {
        setParameters(newParameters);
    }

    /**
     * The baseline is cleared first so setParameters shows the loaded values in the original
     * column with an empty new column.
     */
    public void initializeParameters(PiParameters piParameters) {
        piParametersPrevious = null;
        setParameters(piParameters);
        // create set of parameters, which will be used for marking modified values (if any)
        piParametersPrevious = this.piParameters;
    }

    /**
     * Fills one table row per parameter name. Without a baseline the original column shows the
     * given values and the new column is empty; with a baseline the original column shows the
     * baseline values and the new column the given ones.
     */
    public void setParameters(PiParameters piParameters) {
        if (piParameters == null) {
            throw new IllegalArgumentException("Argument  piParameters is null");
        }

        this.piParameters = piParameters;

        ArrayList parNames = new ArrayList();
        ArrayList valuesOrg = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList minValue = new ArrayList();
        ArrayList maxValue = new ArrayList();
        ArrayList stepsize = new ArrayList();
        ArrayList allowAdjust = new ArrayList();

        // set cell information for renderer
        String[] parameters = piParameters.getParameters();
        // Marks which cells the renderer highlights, indexed by row and column; only the new-value
        // column is ever marked.
        boolean changeIndicators[][] = new boolean[parameters.length][nColumns];

        // cell info:
        // comparison of the current parameter values with the previous (original) parameter values.
        for (int i = 0; i < parameters.length; i++) {
            String parName = parameters[i];
            PiParameter parameter = this.piParameters.getPiParameter(parName);
            Object valueOrg, value;
            if (piParametersPrevious != null) {
                valueOrg = null;
                PiParameter parameterPrev = piParametersPrevious.getPiParameter(parName);
                if (parameterPrev != null) {
                    valueOrg = parameterPrev.getValue();
                } else {                                                 // parameterPrev = null
                    // A parameter absent from the baseline is marked as changed and shows an empty
                    // original value.
                    changeIndicators[i][2] = true;
                }

                value = parameter.getValue();
                if (valueOrg != null) {
                    // An empty new value is not marked; for a baseline value of 0.5, a new value
                    // of 0.7 is marked and 0.5 is not.
                    if ( (!CalibrationUtil.isEmptyObject(value)) && (!valueOrg.equals(value))) {
                        changeIndicators[i][2] = true;
                    }
                } else {                                             // valueOrg = null
                    valueOrg = new String("");
                }
            } else {                                        // piParametersPrevious = null
                valueOrg = parameter.getValue();
                value = new String("");
            }
            parNames.add(parName);
            valuesOrg.add(valueOrg);
            values.add(value);
            minValue.add(parameter.getMinValue());
            maxValue.add(parameter.getMaxValue());
            // Every row starts with Adjust unchecked, whatever the given parameter holds.
            allowAdjust.add(new Boolean(false));
            stepsize.add(parameter.getStepSize());
        }

        CalibrationParameterTableModel tableModel = new CalibrationParameterTableModel(headerStr, parNames, valuesOrg,
                                                                                       values, minValue, maxValue,
                                                                                       stepsize, allowAdjust);
        table.setModel(tableModel);
        setTableLayout();

        // set cell renderer
        CalibrationTableCellRenderer renderer = new CalibrationTableCellRenderer(changeIndicators);
        // The last column is skipped, so the Adjust column keeps the default check box renderer
        // chosen from its Boolean column class.
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
            column.sizeWidthToFit();
        }
    }

  public boolean isAllowChanged() {
      return isAllowChanged;
  }

  /**
   * Replaces the shown set with the one rebuilt from the table, so later comparisons and saves use
   * the edited values; the baseline is not changed.
   */
  public PiParameters getParameters() {
      // stores new parameters:
        piParameters = storeParameters();
        return piParameters;
    }

  //----------------------------------------------- private methods -----------------------------------------------------

  private PiParameters storeParameters() {
    PiParameters parameters = null;
      isAllowChanged = false;

      if (piParameters == null) {
          return parameters;
      }

    CalibrationParameterTableModel tableModel = (CalibrationParameterTableModel)table.getModel();
    // use a default owner name when none is set
    String ownerName = piParameters.getOwnerName();
    if (ownerName.trim().length() < 1) {
      ownerName = new String(CalibrationDialog.getLanguage().getString("Global.owner"));
    }
    ArrayList parName = tableModel.getParNames();
    ArrayList valueOrg = tableModel.getValuesOriginal();
    ArrayList value = tableModel.getValues();
      ArrayList minValue = tableModel.getMinValues();
      ArrayList maxValue = tableModel.getMaxValues();
    ArrayList stepsize = tableModel.getStepsize();
    ArrayList allowAdjust = tableModel.getAllowAdjust();

    int numPar = parName.size();
    PiParameter[] piParams = new PiParameter[numPar];
    for(int i = 0; i < numPar; i++) {
          if (allowAdjust.get(i).equals(Boolean.TRUE)){
              isAllowChanged =true;
      }
        Object parameterValue;
        // An empty new value falls back to the original one: original 0.5 with an empty new value
        // is stored as 0.5.
        if (CalibrationUtil.isEmptyObject(value.get(i))) parameterValue = valueOrg.get(i);
        else parameterValue = value.get(i);

        // the row keeps the id of the loaded parameter: the model reads its parameters by id
        PiParameter piPar = new PiParameter(piParameters.getPiParameter((String) parName.get(i)).getId(), (String) parName.get(i), parameterValue, minValue.get(i), maxValue.get(i),
                                          stepsize.get(i), (Boolean)allowAdjust.get(i));
        piParams[i] = piPar;
    }
    parameters = new PiParameters(ownerName, piParams);

    return parameters;
  }

}
