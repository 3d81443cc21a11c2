/*
 * Builds the settings panel for a calibration run: a choice of calibration method, a choice of
 * performance indicator, and three numeric termination limits (maximum iterations, change in
 * performance and change in parameter vector). The constructor lays out the widgets once through
 * jbInit and fills both combo boxes. Callers can then preload saved settings through the setters,
 * which select a matching combo entry or write into a number field's model. The getters read the
 * user's choices back. All state lives in the five widget fields.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import com.borland.jbcl.layout.VerticalFlowLayout;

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

public class CalibrationRunPanel extends JPanel
{
   /**
    * Holds plain strings; setCalibrationMethod casts each item back to String when searching.
    */
   private JComboBox methodComboBox = new JComboBox();
   /**
    * Holds ModulePerformanceEnumStringType objects rather than strings, so the setter and getter
    * both go through toString().
    */
   private JComboBox performComboBox = new JComboBox();

   /**
    * Read back as an int by getNumberOfIterations and written as an Integer by
    * setNumberOfIterations.
    */
   private NumberField maxIterFld = new NumberField( 1, 1, 10000, 1);
   private NumberField performChangeFld = new NumberField( 0.0, 0.0, 10000.0, 0.1);
   private NumberField vectorChangeFld = new NumberField( 0.0, 0.0, 10000.0, 0.1);

   /**
    * A failure inside jbInit is only printed, so the panel is still created, possibly with
    * sub-panels or combo items missing.
    */
   public CalibrationRunPanel()
   {
      try
      {
         jbInit();
      }
      catch( Exception ex)
      {
         ex.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
      this.setLayout( verticalFlowLayout);

      JPanel methodPanel = new JPanel();
      methodPanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.0")));
      methodPanel.setLayout( new GridBagLayout());

      JPanel terminPanel = new JPanel();
      terminPanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.1")));
      terminPanel.setLayout( new GridBagLayout());
	  
      JPanel performPanel = new JPanel();
      performPanel.setBorder(
         FewsDialogUtil.getTitledEtchBorder( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.2")));
      performPanel.setLayout( new GridBagLayout());
	  
      // Puts 20 pixels of vertical space between the three stacked sub-panels.
      verticalFlowLayout.setVgap( 20);

      JLabel methodLbl = new JLabel( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.3"));
      // The 110-pixel right inset on the label sets a fixed gap before the combo box in column 2.
      // The performance panel repeats the same constraints, so both boxes line up.
      methodPanel.add( methodLbl, 
         new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets( 5, 5, 5, 110), 0, 0));
      // ipadx of 200 widens the combo beyond its preferred width, and fill NONE stops it
      // stretching further.
      methodPanel.add( methodComboBox, 
         new GridBagConstraints( 2, 1, 1, 1, 0.1, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, 
         new Insets( 0, 5, 0, 5), 200, 0));

      JLabel performLbl = new JLabel( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.4"));
      performPanel.add( performLbl, 
         new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets( 5, 5, 5, 110), 0, 0));
      performPanel.add( performComboBox, 
         new GridBagConstraints( 2, 1, 1, 1, 0.1, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, 
         new Insets( 0, 5, 0, 5), 200, 0));

      JLabel maxIterLbl = new JLabel( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.5"));
      JLabel performChangeLbl = new JLabel( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.6"));
      JLabel vectorChangeLbl = new JLabel( CalibrationDialog.getLanguage().getString("CalibrationRunPanel.7"));
      // Labels go in column 1 and fields in column 2, with one row each for iterations (row 1),
      // performance change (row 2) and vector change (row 3).
      terminPanel.add( maxIterLbl, 
         new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets( 5, 5, 5, 5), 0, 0));
      terminPanel.add( maxIterFld, 
         new GridBagConstraints( 2, 1, 1, 1, 0.1, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, 
         new Insets( 0, 5, 0, 5), 50, 0));
      terminPanel.add( performChangeLbl, 
         new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets( 0, 5, 5, 5), 0, 0));
      terminPanel.add( performChangeFld, 
         new GridBagConstraints( 2, 2, 1, 1, 0.1, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, 
         new Insets( 0, 5, 5, 5), 50, 0));
      terminPanel.add( vectorChangeLbl, 
         new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
         new Insets( 0, 5, 5, 5), 0, 0));
      terminPanel.add( vectorChangeFld, 
         new GridBagConstraints( 2, 3, 1, 1, 0.1, 0.1, 
         GridBagConstraints.WEST, GridBagConstraints.NONE, 
         new Insets( 0, 5, 5, 5), 50, 0));

      this.add( methodPanel, null);
      this.add( performPanel, null);
      this.add( terminPanel,  null);

      // The combos are filled only after all components are added; until then the setters below
      // find no items and do nothing.
      displayCalibrationMethod();
      displayPerformanceIndicatorsMethod();
   }

   private void displayCalibrationMethod()
   {
      // This is the only entry, so no other method name can ever be selected.
      methodComboBox.addItem( "SuperDUD" );
      methodComboBox.setSelectedIndex( 0);
 
   }

   public void setCalibrationMethod(String calibrationMethod)
   {
      // Compares case-insensitively, selects the first match and returns. For example, "superdud"
      // selects "SuperDUD", while any other name leaves the current selection unchanged.
      if (methodComboBox.getItemCount() > 0)
      {
         String method=null;
	     int iLength = methodComboBox.getItemCount();
         for ( int i=0; i<iLength; i++ )
         {
            method = (String)methodComboBox.getItemAt( i);
            if ( method.equalsIgnoreCase(calibrationMethod))
            {
               methodComboBox.setSelectedIndex( i);
               return;
            }
         }
      }
   }

   private void displayPerformanceIndicatorsMethod()
   {
	  ModulePerformanceEnumStringType type;
      // Only enum values whose getType() is 2 are offered, so indicators of other types can never
      // be selected or returned.
      for ( Enumeration e = ModulePerformanceEnumStringType.enumerate(); e.hasMoreElements(); )
      {
         type = (ModulePerformanceEnumStringType)e.nextElement();
         if ( type.getType() == 2 )
         {
            performComboBox.addItem( type );
         }
      }
   }

   public void setPerformanceIndicatorMethod(String performanceIndicatorType)
   {
      // Matches the given text case-insensitively against each entry's toString(). With no match,
      // or an empty box, the selection stays as it was.
      if ( performComboBox.getItemCount() > 0 )
      {
        ModulePerformanceEnumStringType type;
        int iLength = performComboBox.getItemCount();
        for ( int i=0; i<iLength; i++ )
        {
            type = (ModulePerformanceEnumStringType)performComboBox.getItemAt( i );
            if ( type.toString().equalsIgnoreCase( performanceIndicatorType ) )
    	    {
                performComboBox.setSelectedItem( type );
                return;
            }
        }
    }
   }

   public String getPerformanceIndicator()
   {
      // Stays null when nothing is selected, for example when no type-2 indicator exists.
      // Otherwise it is the same toString() text that setPerformanceIndicatorMethod matches, so a
      // value read here can be set back later.
      String indicator = null;
      int selIndex = performComboBox.getSelectedIndex();

      if(  selIndex > -1)
      {
         ModulePerformanceEnumStringType type= (ModulePerformanceEnumStringType)performComboBox.getSelectedItem();
         indicator = type.toString();
      }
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
   
   public void setNumberOfIterations( int iterations)
   {
      // Writes straight into the field's model, so the next getNumberOfIterations returns this
      // value.
      maxIterFld.getModel().setValue( new Integer( iterations));
   }

   public void setChangeInPerformance( double value)
   {
      // Boxed as a Double, matching the double that getChangeInPerformance reads back.
      performChangeFld.getModel().setValue( new Double( value));
   }

   public void setChangeInParameterVector( double value)
   {
      // Boxed as a Double, matching the double that getChangeInParameterVector reads back.
      vectorChangeFld.getModel().setValue( new Double( value));
   }
}
