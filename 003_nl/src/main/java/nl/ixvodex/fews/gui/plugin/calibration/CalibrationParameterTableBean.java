/*
 * Shows PI parameters in a seven-column JTable (name, original value, new value, minimum, maximum,
 * step size, adjust flag) and turns the edited rows back into PiParameters. initializeParameters
 * stores a baseline; later setParameters calls put the baseline values in the original column and
 * the new values beside them. A boolean grid passed to CalibrationTableCellRenderer marks
 * new-value cells that differ from the baseline or have no baseline. getParameters reads the
 * current CalibrationParameterTableModel, uses the original value wherever the new value is empty,
 * and records whether any Adjust box is ticked.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;

public class CalibrationParameterTableBean extends JPanel {

    /**
     * Column count used to size the highlight grid; it matches the lengths of headerStr and
     * columnWidth.
     */
    private static int nColumns = 7;

    private JTable table;
    private String[] headerStr = new String[]{CalibrationDialog.getLanguage().getString("Global.Name"),
                                              CalibrationDialog.getLanguage().getString("Global.ValueOriginal"),
                                              CalibrationDialog.getLanguage().getString("Global.ValueNew"),
                                              CalibrationDialog.getLanguage().getString("Global.Min"),
                                              CalibrationDialog.getLanguage().getString("Global.Max"),
                                              CalibrationDialog.getLanguage().getString("Global.StepSize"),
                                              CalibrationDialog.getLanguage().getString("Global.Adjust")};
    /**
     * Preferred widths in header order, applied by setTableLayout; the name column gets 200
     * pixels.
     */
    private int[] columnWidth = new int[]{200,100,100,50,50,50,50};
    /**
     * Parameters currently shown; clearTable sets this to null, and getParameters then returns
     * null.
     */
    private PiParameters piParameters = null;
    /**
     * Baseline set by initializeParameters; while it is null, setParameters shows the incoming
     * values as originals and leaves the new column empty.
     */
    private PiParameters piParametersPrevious = null;
    private boolean isAllowChanged = false;

    public CalibrationParameterTableBean() {
        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(new BorderLayout());
        table = new JTable();

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(scrollPane, BorderLayout.CENTER);

        table.setCellSelectionEnabled(true);
    }

    /**
     * Set layout of table component.
     */
    private void setTableLayout() {
        // Has to run after each setModel, because JTable rebuilds its columns from the new model
        // and loses the earlier widths.
        TableColumnModel tcm = table.getColumnModel();
        int nx = headerStr.length;
        for (int i = 0; i < nx; i++) {
            TableColumn tc = tcm.getColumn(i);
            tc.setPreferredWidth(columnWidth[i]);
        }
    }

    /**
     * Installs a model with the same headers and zero rows, so the column layout still applies;
     * both parameter sets are dropped.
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
         CalibrationParameterTableModel model = new CalibrationParameterTableModel(headerStr, parNames,
                                                                                   valuesOrg, values,
                                                                                   minValue, maxValue,
                                                                                   stepsize, allowAdjust);
         table.setModel(model);
         setTableLayout();
    }

    /**
     * Set the values in the table with the piParameters; the flag is ignored.
     * @param piParameters PiParameters
     * @param showAllParameters boolean
     */
    public void setParameters(PiParameters piParameters, boolean showAllParameters) {
        setParameters(piParameters);
   }

   /**
    * Set initial values in the table; these become the original values for later comparison.
    * @param piParameters PiParameters
    */
   public void initializeParameters(PiParameters piParameters) {
       // Cleared first so that setParameters takes the no-baseline branch and puts each value in
       // the original column.
       piParametersPrevious = null;
       setParameters(piParameters);
       // The set just shown becomes the baseline for later comparisons.
       piParametersPrevious = this.piParameters;
   }

    /**
     * Set the values in the table, highlighting values that differ from the original values.
     * @param piParameters PiParameters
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

        String[] paramNames = this.piParameters.getParameters();
        // One flag per cell; only column 2, the new value, is ever set here.
        boolean[][] highLightedCell = new boolean[paramNames.length][nColumns];

        int nx = paramNames.length;
        for (int i =0; i < nx; i++) {
            String name = paramNames[i];
            PiParameter piParameter = this.piParameters.getPiParameter(name);

            Object valueOrg = null;
            Object value = null;
            // Example with baseline a=1.0: a new value of 1.5 shows 1.0 and 1.5 with the new cell
            // highlighted, a new value of 1.0 is not highlighted, and an empty new value is not
            // compared.
            if (piParametersPrevious != null) {
                PiParameter piParameterPrev = piParametersPrevious.getPiParameter(name);
                if (piParameterPrev != null) {  // previous version available
                    valueOrg = piParameterPrev.getValue();
                }
                else { // not found -> new parameter -> highlight the value cell
                    // A parameter missing from the baseline is new, so its original cell shows ""
                    // and its value cell is highlighted.
                    highLightedCell[i][2] = true;
                }
                value = piParameter.getValue();
                if (valueOrg != null) {
                    if (!CalibrationUtil.isEmptyObject(value) ) {
                        if (!valueOrg.equals(value)) { // value is different from previous version -> highlight value cell
                            highLightedCell[i][2] = true;
                        }
                    }
                }
                else {
                    valueOrg = new String("");
                }
            }
            else {
               // Without a baseline, the incoming value counts as the original and the new column
               // starts empty.
               valueOrg = piParameter.getValue();
               value= new String("");
            }
            parNames.add(name);
            valuesOrg.add(valueOrg);
            values.add(value);
            minValue.add(piParameter.getMinValue());
            maxValue.add(piParameter.getMaxValue());
            // Adjust flags always start unticked, so isAllowChanged becomes true only after the
            // user ticks a box and getParameters is called.
            allowAdjust.add(false);
            stepsize.add(piParameter.getStepSize());
        }
        CalibrationParameterTableModel model = new CalibrationParameterTableModel(headerStr, parNames,
                                                                                  valuesOrg, values,
                                                                                  minValue, maxValue,
                                                                                  stepsize, allowAdjust);
         table.setModel(model);
         setTableLayout();

        CalibrationTableCellRenderer renderer = new CalibrationTableCellRenderer(highLightedCell);
        // The last column is skipped, so the Adjust column keeps JTable's Boolean checkbox
        // renderer.
        for (int i = 0; i < table.getColumnCount() -1; i++) {
           TableColumn tc = table.getColumnModel().getColumn(i);
           tc.setCellRenderer(renderer);
           tc.sizeWidthToFit();
        }
   }

    /**
     * Return a flag if any parameter has been set for execute the model
     * @return boolean
     */
    public boolean isAllowChanged() {
        return isAllowChanged;
    }

    /**
     * Get the values from the table.
     * If there is no value put in the value-cell then set the value from org.col
     * @return PiParameters
     */
    public PiParameters getParameters() {
        // The rebuilt set replaces piParameters, so its owner name is what the next read uses.
        piParameters = storeParameters();
        return piParameters;
    }

    /**
     * Returns null when nothing is loaded, and resets isAllowChanged on every call.
     */
    private PiParameters storeParameters() {
        PiParameters piParameters = null;
        isAllowChanged = false;
        if (this.piParameters == null) {
            return piParameters;
        }

        //model of the table to store piparameters.
        CalibrationParameterTableModel model = (CalibrationParameterTableModel) table.getModel();
        // An empty or blank owner name is replaced by the localized default owner.
        String owner = this.piParameters.getOwnerName();
        if (owner.trim().length() < 1) {
            owner = new String(CalibrationDialog.getLanguage().getString("Global.owner"));
        }
         ArrayList parNames = model.getParNames();
         ArrayList valuesOrg = model.getValuesOriginal();
         ArrayList values = model.getValues();
         ArrayList minValue = model.getMinValues();
         ArrayList maxValue = model.getMaxValues();
         ArrayList stepsize = model.getStepsize();
         ArrayList allowAdjust = model.getAllowAdjust();

        int nx = parNames.size();
        PiParameter[] pars = new PiParameter[nx];

        for (int i = 0; i < nx; i++) {
            // Any ticked Adjust box sets the flag, which was reset to false at the start of this
            // call.
            if (allowAdjust.get(i).equals(Boolean.TRUE))
                isAllowChanged = true;
            Object value = null;
            // Example: an original of 1.0 with an empty new cell gives the value 1.0; a new cell
            // holding 1.5 gives 1.5.
            if (CalibrationUtil.isEmptyObject(values.get(i))) {
              value = valuesOrg.get(i);
            }
            else {
                value = values.get(i);
            }
            pars[i] = new PiParameter((String)parNames.get(i),
                                      value,
                                      minValue.get(i),
                                      maxValue.get(i),
                                      stepsize.get(i),
                                      (Boolean)allowAdjust.get(i));
       }
       piParameters = new PiParameters(owner,pars);
       return piParameters;
    }
}
