/*
 * Builds the calibration run settings panel as three titled sections stacked vertically:
 * calibration method, performance indicator and stop criteria. The constructor lays out the labels
 * and input fields and then fills both combo boxes, so the setters only find a match once
 * construction is done. The setters look for an entry whose text matches the given string,
 * ignoring case, and leave the current selection alone when nothing matches. The getters read the
 * current selection or field value back as plain strings and numbers.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.VerticalFlowLayout;

/**
 * <p>Title: Calibration App.</p>
 *
 * <p>Description: The Calibration run settings panel.</p>
 *
 */

public class CalibrationRunPanel extends JPanel
{
   // GUI controls
   private JComboBox methodComboBox = new JComboBox();
   /**
    * Holds ModulePerformanceEnumStringType objects rather than strings, so its readers cast each
    * item and compare or return its toString text.
    */
   private JComboBox performComboBox = new JComboBox();

   private NumberField maxIterFld = new NumberField(1,1,10000,1);
   private NumberField performChangeFld = new NumberField(0d,0d,10000d,0.1);
   private NumberField vectorChangeFld = new NumberField(0d,0d,10000d,0.1);

   public CalibrationRunPanel()
   {
      // flow layout
      VerticalFlowLayout flowLayout = new VerticalFlowLayout();
      // The vertical gap is set on this layout further down, before any section is added, so it
      // applies between all three sections.
      setLayout(flowLayout);

      // panel containing the other gui components
      // the methodPanel
      JPanel methodPanel = new JPanel();
      // Section titles and label texts come from the calibration dialog's language resources,
      // looked up by key.
      methodPanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.0")));
      methodPanel.setLayout(new GridBagLayout());

      // the stopCriteriaPanel
      JPanel stopCriteriaPanel = new JPanel();
      stopCriteriaPanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.1")));
      stopCriteriaPanel.setLayout(new GridBagLayout());

      // the performancePanel
      JPanel performancePanel = new JPanel();
      performancePanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.2")));
      performancePanel.setLayout(new GridBagLayout());



      // Add the components to the panel, once again vertically
      flowLayout.setVgap(20);

      // labels
      JLabel methodLabel = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.3"));
      // Label goes in column 1, row 1, and its combo box in column 2 of the same row; the
      // 110-pixel right inset keeps the combo away from the label. Each section has its own
      // GridBagLayout, so the sections can reuse the same cell coordinates.
      final GridBagConstraints gridBagConstraints = new GridBagConstraints(
         1,
         1,
         1,
         1,
         0.0,
         0.10,
         GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL,
         new Insets(5, 5, 5, 110),
         0,
         0
      );

      methodPanel.add(methodLabel, gridBagConstraints);
      // The ipadx of 200 makes the combo at least 200 pixels wider than its minimum width.
      methodPanel.add(methodComboBox,
                      new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 0, 5),
                                             200, 0));
      
      JLabel performanceLabel = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.4"));
      // Uses the same cell and insets as the method section's label, so the label and combo in the
      // two sections line up.
      final GridBagConstraints gridBagConstraints2 = new GridBagConstraints(
         1,
         1,
         1,
         1,
         0.0,
         0.10,
         GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL,
         new Insets(5, 5, 5, 110),
         0,
         0
      );

      performancePanel.add(performanceLabel, gridBagConstraints2);
      performancePanel.add(performComboBox,
                      new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 0, 5),
                                             200, 0));

      final JLabel numberOfIterationLabel = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.5"));
      final JLabel changeInPerformanceLabel = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.6"));
      final JLabel changeInParameterVectorLabel = new JLabel(CalibrationDialog.getLanguage().getString("CalibrationRunPanel.7"));
	// The stop criteria are three rows, 1 to 3, each with a label in column 1 and a number field
	// in column 2 that is widened by ipadx 50. Only the first row has a top inset of 5; rows 2 and
	// 3 use 0.
	final GridBagConstraints gridBagConstraintsMaxIter = new GridBagConstraints(
         1,
         1,
         1,
         1,
         0.0,
         0.10,
         GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL,

         new Insets(5, 5, 5, 5),
         0,
         0
      );

      stopCriteriaPanel.add(numberOfIterationLabel, gridBagConstraintsMaxIter);
      stopCriteriaPanel.add(maxIterFld,
                      new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 0, 5),
                                             50, 0));

      // Row 2 holds the minimum change in performance.
      final GridBagConstraints gridBagConstraintsChangeInPerformance = new GridBagConstraints(
         1,
         2,
         1,
         1,
         0.0,
         0.10,
         GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL,
         new Insets(0, 5, 5, 5),
         0,
         0
      );

      stopCriteriaPanel.add(changeInPerformanceLabel, gridBagConstraintsChangeInPerformance);
      stopCriteriaPanel.add(performChangeFld,
                      new GridBagConstraints(2, 2, 1, 1, 0.1, 0.1,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 5, 5),
                                             50, 0));

      // Row 3 holds the minimum change in the parameter vector.
      final GridBagConstraints gridBagConstraintsChangeInParameterVector = new GridBagConstraints(
         1,
         3,
         1,
         1,
         0.0,
         0.10,
         GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL,
         new Insets(0, 5, 5, 5),
         0,
         0
      );

      stopCriteriaPanel.add(changeInParameterVectorLabel, gridBagConstraintsChangeInParameterVector);
      stopCriteriaPanel.add(vectorChangeFld,
                      new GridBagConstraints(2, 3, 1, 1, 0.1, 0.1,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(0, 5, 5, 5),
                                             50, 0));


      // add the panels
      add(methodPanel, null);
      add(performancePanel, null);
      add(stopCriteriaPanel, null);

      // get and set the methods and indicators
      displayCalibrationMethod();
      // Both combos stay empty until these calls run, so the setters have nothing to match against
      // before this point.
      displayPerformanceIndicatorsMethod();

   }


 // fill the method combo box with the available method
   private void displayCalibrationMethod()
   {
      // SuperDUD is the only method offered. Selecting index 0 makes sure it shows as chosen.
      methodComboBox.addItem("SuperDUD");
      methodComboBox.setSelectedIndex(0);
   }

   // set the combo box based on the current method
   public void setCalibrationMethod(String method)
   {
       // Stops at the first entry that matches, ignoring case; for example "superdud" selects
       // index 0. When nothing matches, the previous selection stays.
       if ( methodComboBox.getItemCount() > 0)
       {
          int numberItems = methodComboBox.getItemCount();
          for ( int i = 0; i < numberItems; ++i)
          {
              // The cast holds because displayCalibrationMethod only adds strings.
              String candidateMethod = (String)methodComboBox.getItemAt(i);
              if ( candidateMethod.equalsIgnoreCase(method))
              {
                methodComboBox.setSelectedIndex(i);
                break;
              }
          }
       }
   }


  // fill the performance indicator combo box
   private void displayPerformanceIndicatorsMethod()
   {
      // get all ModulePerformanceTypes
      Enumeration list = ModulePerformanceEnumStringType.enumerate();
      ModulePerformanceEnumStringType moduleType = null;

      // add the types of type 2 to the combo
      while (list.hasMoreElements())
      {
          moduleType = (ModulePerformanceEnumStringType)list.nextElement();
          // Only enumeration entries whose getType() is 2 are offered. If none qualify, the combo
          // stays empty and getPerformanceIndicator returns null.
          if (moduleType.getType() == 2)
          {
            performComboBox.addItem(moduleType);
          }
      }
    }


      // set the combo box based on the current indicator
  public void setPerformanceIndicatorMethod(String indicator)
  {
      // Compares against each entry's toString text. A null indicator never matches, because
      // equalsIgnoreCase(null) is false, so the selection is left unchanged.
      if ( performComboBox.getItemCount() > 0)
      {
         int numberItems = performComboBox.getItemCount();
         for ( int i = 0; i < numberItems; ++i)
         {
             ModulePerformanceEnumStringType candidateIndicator = (ModulePerformanceEnumStringType)performComboBox.getItemAt(i);
             if ( candidateIndicator.toString().equalsIgnoreCase(indicator))
             {
               performComboBox.setSelectedItem(candidateIndicator);
               break;
             }
         }
      }
  }


  // get the selected performance indicator, null if none is selected
  public String getPerformanceIndicator()
  {
      String indicator = null;
      // An index of -1 means nothing is selected, which happens when the combo has no entries.
      if (performComboBox.getSelectedIndex() > -1 )
         indicator = ((ModulePerformanceEnumStringType) performComboBox.
                      getSelectedItem()).toString();
      return indicator;
   }

    public int getNumberOfIterations()
    {
       return maxIterFld.getIntNumber();
   }


   public double getChangeInPerformance()
   {
      return performChangeFld.getDoubleNumber();
   }


   public double getChangeInParameterVector()
   {
      return vectorChangeFld.getDoubleNumber();
   }

      // set the panels' values
  public void setNumberOfIterations(int numberOfIterations)
  {
    // The value is written through the field's model and boxed as an Integer for the iteration
    // count. The two threshold setters below box theirs as Double.
    maxIterFld.getModel().setValue(new Integer(numberOfIterations));
  }

  public void setChangeInPerformance(double changeInPerformance)
  {
    performChangeFld.getModel().setValue(new Double(changeInPerformance));
  }

  public void setChangeInParameterVector(double changeInParameterVector)
  {
    vectorChangeFld.getModel().setValue(new Double(changeInParameterVector));
  }


}
