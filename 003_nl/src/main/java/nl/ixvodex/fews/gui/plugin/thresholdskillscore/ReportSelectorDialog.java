/*
 * Dialog that lets the user choose whether a report covers all locations or only the current
 * selection. The choice is stored only when OK is pressed and is read afterwards through
 * getReportType. Cancel, or closing the window, disposes the dialog and leaves the value at no.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class ReportSelectorDialog extends JDisposableDialog  {
	public enum ReportType {no, allLocations, currentSelection}

    /**
     * Stays no unless OK is pressed, so callers can tell a cancelled dialog from a real choice.
     */
    private ReportType selectedReport = ReportType.no;
   	private JRadioButton allLocationsRadioButton = MnemonicUtils.createRadioButton(
							Messages.get("ThresholdSkillScoreReportSelectDialog.Option1"), true);
   	private JRadioButton currentSelectionRadioButton = MnemonicUtils.createRadioButton(
							Messages.get("ThresholdSkillScoreReportSelectDialog.Option2"));
					
	/**
	 * pack runs after init so the size fits the added components. Centering needs an owner and is
	 * skipped for a null frame.
	 */
	public ReportSelectorDialog(JFrame frame, boolean modal) {
		super(frame, modal);
        
		init();
        this.pack();
        setResizable(true);
        if(frame != null) WindowUtils.centerToOwner(this);
    }

    private void init(){
		this.setTitle(Messages.get("ThresholdSkillScoreReportSelectDialog.Title"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		Container contentPane = getContentPane();
		getContentPane().setLayout(new BorderLayout());

		// The button group makes the two options mutually exclusive.
		ButtonGroup bg = new ButtonGroup();
		bg.add(allLocationsRadioButton);
		bg.add(currentSelectionRadioButton);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Messages.get("ThresholdSkillScoreReportSelectDialog.Info")));
		panel.add(allLocationsRadioButton,BorderLayout.NORTH);
		panel.add(currentSelectionRadioButton,BorderLayout.SOUTH);
        
		JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
        buttonPanel.addOkButton(okButtonActionListener);
        buttonPanel.addCancelButton(cancelButtonActionListener);

		contentPane.add(panel,BorderLayout.CENTER);
		contentPane.add(buttonPanel,BorderLayout.SOUTH);
    }

    private void doOkButton() {
    	// Any state in which the all-locations button is not selected maps to currentSelection.
    	if(allLocationsRadioButton.isSelected()){
			selectedReport = ReportType.allLocations;
    	} else {
			selectedReport = ReportType.currentSelection;
		}
    }

	public ReportType getReportType() {
		return selectedReport;
	}

	/**
	 * The choice is stored before dispose, so the result is set by the time the dialog closes.
	 */
	private ActionListener
            okButtonActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doOkButton();
                    dispose();
                }};

    private ActionListener
            cancelButtonActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            };
}
