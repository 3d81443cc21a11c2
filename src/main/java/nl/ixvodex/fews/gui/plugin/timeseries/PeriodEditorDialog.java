/*
 * Shows a dialog that collects an export period, module instances, and status and reliability
 * selections, checks them, and hands them to the caller. The init methods build a four-column
 * grid: optional period and module rows, then status and reliability side by side, then the
 * buttons. OK and Apply both run apply(), which validates, stores a new Period and fires the apply
 * listener. Only OK also clears the canceled flag and closes. Callers fill the lists through the
 * setters, and read isCanceled and the getters after the dialog closes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

public class PeriodEditorDialog extends JDialog {
	private final static Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
	/**
	 * Last applied period; null until setPeriod is called or apply succeeds with the period row
	 * shown.
	 */
	private Period period;
	/**
	 * Restored by Reset; while null, Reset does nothing at all.
	 */
	private Period defaultPeriod;
	/**
	 * Read only when the spinner editors are built, so changing it later must go through
	 * setDateTimePattern.
	 */
	private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	private ActionListener applyListener = null;

	private JPanel panel;
	private JSpinner startTimeSpinner;
	private JSpinner endTimeSpinner;
	private JLabel startTimeLabel;
	private JLabel endTimeLabel;
	private JButtonPanel buttonPanel;

	private SpinnerDateModel startTimeModel;
	private SpinnerDateModel endTimeModel;

	private javax.swing.JLabel moduleInstanceLabel;
	private javax.swing.JList moduleInstanceList;
	/**
	 * Starts as one empty row, so the module list is never empty before setModuleInstanceList
	 * replaces it.
	 */
	private String[] moduleInstanceListData = {""};

	private javax.swing.JLabel reliabilityLabel;
	private javax.swing.JList reliabilityList;

	private javax.swing.JLabel statusLabel;
	private javax.swing.JList statusList;

	/**
	 * Starts true so any way of closing other than a successful OK reports a cancel.
	 */
	private boolean canceled = true;
    /**
     * When false, the period spinners, their models and the module list are never created and stay
     * null, so apply and Reset skip them, and setPeriod, setDateTimePattern, setModuleInstanceList
     * and getSelectedModuleList must not be called.
     */
    private boolean withPeriodAndModulePanel = true;

    public PeriodEditorDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init(true);
    }

    public PeriodEditorDialog(Frame owner) throws HeadlessException {
        super(owner);
        init(true);
    }

    public PeriodEditorDialog(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
        init(true);
	}

	/**
	 * applyButton decides whether an Apply button is added; the other constructors pass true.
	 */
	public PeriodEditorDialog(Frame owner, boolean modal, boolean applyButton) throws HeadlessException {
		super(owner, modal);
		init(applyButton);
	}


    /**
     * showPeriodandModulePanel false builds only the status and reliability lists and the buttons.
     */
    public PeriodEditorDialog(Frame owner, boolean modal, boolean applyButton, boolean showPeriodandModulePanel) throws HeadlessException {
        super(owner, modal);
        init(applyButton, showPeriodandModulePanel);
    }

    public PeriodEditorDialog(Dialog owner) throws HeadlessException {
        super(owner);
        init(true);
    }


	/**
	 * If validation fails, the dialog stays open with canceled unchanged, so the user can correct
	 * the input.
	 */
	private ActionListener okButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			boolean successful = apply();
			if (!successful) {
				return;
			}
			canceled = false;
			dispose();
		}
	};

	/**
	 * Shared by the window close event and the Cancel button, so both mark the dialog canceled
	 * before disposing it.
	 */
	private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			canceled = true;
			dispose();
		}
	};

	/**
	 * Apply ignores the result of apply and leaves the dialog open and the canceled flag
	 * untouched.
	 */
	private ActionListener applyButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			apply();
		}
	};

	/**
	 * Checks run in a fixed order, and the first failure shows one error and returns false before
	 * the period is stored or the listener fires. With the period row shown, the order is end
	 * before start, then no module, then no status, then no reliability.
	 */
	private boolean apply() {
        if(withPeriodAndModulePanel) {
            // Compares epoch milliseconds, so equal start and end pass; start 10:00 and end 09:00
            // on the same day is rejected.
            if (endTimeModel.getDate().getTime() < startTimeModel.getDate().getTime()) {
                JOptionPane.showMessageDialog(PeriodEditorDialog.this,
                        MESSAGES.getString("PeriodEditorDialog.EndTimeAfterStartTime"),
                        MESSAGES.getString("PeriodEditorDialog.InvalidSelection"),
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }


            if (this.moduleInstanceList.getSelectedIndices().length == 0) {
                JOptionPane.showMessageDialog(PeriodEditorDialog.this,
                        MESSAGES.getString("PeriodEditorDialog.NoModuleSelected"),
                        MESSAGES.getString("PeriodEditorDialog.InvalidSelection"),
                        JOptionPane.ERROR_MESSAGE);

                return false;
            }
        }
        // Status and reliability are required whether or not the period row is shown.
        if (this.statusList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(PeriodEditorDialog.this,
                    MESSAGES.getString("PeriodEditorDialog.NoStatusSelected"),
                    MESSAGES.getString("PeriodEditorDialog.InvalidSelection"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (this.reliabilityList.getSelectedIndices().length == 0) {
            JOptionPane.showMessageDialog(PeriodEditorDialog.this,
                    MESSAGES.getString("PeriodEditorDialog.NoReliabilitySelected"),
                    MESSAGES.getString("PeriodEditorDialog.InvalidSelection"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(withPeriodAndModulePanel) {
            // Built only after every check passes; without the period row, period keeps whatever
            // value it had.
            period = new Period(startTimeModel.getDate(), endTimeModel.getDate());
        }


		// Fires on both OK and Apply, with this dialog as source, id 0 and command "apply", after
		// the period is updated, so the listener can read the getters.
		if (applyListener != null)
			applyListener.actionPerformed(new ActionEvent(PeriodEditorDialog.this, 0, "apply"));

		return true;
	}

	private ActionListener resetButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
            if(withPeriodAndModulePanel) {
                // Returning here also skips the status and reliability reset below.
                if (defaultPeriod == null) return;
                startTimeModel.setValue(defaultPeriod.getStartDate());
                endTimeModel.setValue(defaultPeriod.getEndDate());
                // Selects only the first row, dropping any multiple selection.
                moduleInstanceList.setSelectedIndex(0);
            }

            statusList.setSelectedIndex(0);
            reliabilityList.setSelectedIndex(0);
        }
	};

	private void init(boolean applyButton) {
        init(applyButton, true);
    }
    private void init(boolean applyButton, boolean showPeriodandModulePanel) {
        withPeriodAndModulePanel = showPeriodandModulePanel;
        setTitle(MESSAGES.getString("PeriodEditorDialog.Title"));
		// Closing does nothing by itself, so the window listeners are what mark the dialog
		// canceled and dispose it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(windowClosingAndCancelButtonListener);
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.insets = new Insets(5, 5, 5, 5);
        // Counts grid rows: with the period row shown, period is row 0, modules row 1, status and
        // reliability row 2 and buttons row 3; without it, the lists are row 0 and the buttons row
        // 1.
        int gridY = 0;
        if(withPeriodAndModulePanel) {
            constraints.gridx = 0;
            constraints.gridy = gridY++;
            constraints.gridwidth = 4;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panel.add(getPeriodPanel(), constraints);

            constraints.gridx = 0;
            constraints.gridy = gridY++;
            constraints.gridwidth = 4;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panel.add(getModulePanel(), constraints);
        }
       // Status and reliability share this row, each spanning two of the four columns.
       final int gridYThirdRow = gridY++;
        constraints.gridx = 0;
        constraints.gridy = gridYThirdRow;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(getStatusPanel(), constraints);

        constraints.gridx = 2;
        constraints.gridy = gridYThirdRow;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(getReliabilityPanel(), constraints);

		buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(okButtonActionListener);
		buttonPanel.addCancelButton(windowClosingAndCancelButtonListener);
		if (applyButton)
			buttonPanel.addApplyButton(applyButtonListener);
		// Reset gets its label and mnemonic from the message bundle.
		buttonPanel.addButton(resetButtonActionListener, MESSAGES.getString("Global.Reset"), MESSAGES.getMnemonic("Global.Reset"));

		constraints.gridx = 0;
		constraints.gridy = gridY++;
		constraints.gridwidth = 4;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(buttonPanel, constraints);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(windowListener);
		setResizable(false);
		// Packed after every component is added, so the fixed, non-resizable size fits the whole
		// content.
		pack();

		// Centred after pack so the final size is known.
		WindowUtils.centerToOwner(this);
    }

    /**
     * Besides returning the panel, this assigns the spinner models and spinners that apply, Reset
     * and setPeriod use.
     */
    private javax.swing.JPanel getPeriodPanel() {
        javax.swing.JPanel periodPanel = new javax.swing.JPanel();
        periodPanel.setLayout(new BorderLayout());
        periodPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        javax.swing.JLabel periodLabel = new javax.swing.JLabel(MESSAGES.getString("PeriodEditorDialog.ExportPeriod"));
        // Default models start at the current date and time, with no lower or upper bound.
        startTimeModel = new SpinnerDateModel();
        endTimeModel = new SpinnerDateModel();

        startTimeLabel = new JLabel(MESSAGES.getString("Global.StartTime"));
        endTimeLabel = new JLabel(MESSAGES.getString("Global.EndTime"));
        startTimeSpinner = new JSpinner(startTimeModel);
        endTimeSpinner = new JSpinner(endTimeModel);
        startTimeLabel.setLabelFor(startTimeSpinner);
        endTimeLabel.setLabelFor(endTimeSpinner);
        Font labelFont = UIManager.getFont("Label.font");
        if ( labelFont != null ) {
			startTimeSpinner.setFont(labelFont);
			endTimeSpinner.setFont(labelFont);
		}
        startTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));
        endTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));
		// The editor shows and parses the spinner value with dateTimePattern, so typed text must
		// match that pattern.
		startTimeSpinner.setEditor(new JSpinner.DateEditor(startTimeSpinner, dateTimePattern));
		endTimeSpinner.setEditor(new JSpinner.DateEditor(endTimeSpinner, dateTimePattern));

        JPanel timePanel = new JPanel();
        timePanel.setLayout(new GridBagLayout());

        // A single row holding start label, start spinner, end label and end spinner; only the
        // spinners stretch horizontally.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        timePanel.add(startTimeLabel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        timePanel.add(startTimeSpinner, constraints);
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        timePanel.add(endTimeLabel, constraints);
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        timePanel.add(endTimeSpinner, constraints);
        periodPanel.add(SwingUtils.alignVertical(periodLabel, timePanel));
        return periodPanel;
    }

	private javax.swing.JPanel getModulePanel() {
		javax.swing.JPanel modulePanel = new javax.swing.JPanel();
		modulePanel.setLayout(new BorderLayout());
		modulePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		// The preferred height is fixed at 85 pixels, whatever the number of modules; longer lists
		// scroll.
		modulePanel.setPreferredSize(new java.awt.Dimension(-1, 85));

		moduleInstanceLabel = new javax.swing.JLabel(MESSAGES.getString("PeriodEditorDialog.Label.ModuleInstance"));

		moduleInstanceList = new javax.swing.JList(moduleInstanceListData);
		javax.swing.JScrollPane jScrollPane = new javax.swing.JScrollPane(moduleInstanceList);
		modulePanel.add(SwingUtils.alignVertical(moduleInstanceLabel, jScrollPane), BorderLayout.CENTER);

		return modulePanel;
	}

    private javax.swing.JPanel getReliabilityPanel() {
        javax.swing.JPanel reliabilityPanel = new javax.swing.JPanel();
        reliabilityPanel.setLayout(new BorderLayout());
        reliabilityPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        reliabilityPanel.setPreferredSize(new java.awt.Dimension(-1, 67));

        reliabilityLabel = new javax.swing.JLabel(MESSAGES.getString("PeriodEditorDialog.Label.Reliability"));

        // Starts empty and has to be filled through setReliabilityList before the user can select
        // anything.
        reliabilityList = new javax.swing.JList(new InteractiveTimeSeriesExporter.Reliability[0]);
        javax.swing.JScrollPane jScrollPane = new javax.swing.JScrollPane(reliabilityList);
        // With both scroll bars off and a fixed 67-pixel height, entries that do not fit cannot be
        // reached.
        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        reliabilityPanel.add(SwingUtils.alignVertical(reliabilityLabel, jScrollPane), BorderLayout.CENTER);

        return reliabilityPanel;
    }

    private javax.swing.JPanel getStatusPanel() {
        javax.swing.JPanel statusPanel = new javax.swing.JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        statusPanel.setPreferredSize(new java.awt.Dimension(-1, 67));

        statusLabel = new javax.swing.JLabel(MESSAGES.getString("PeriodEditorDialog.Label.Status"));

        // Starts empty and is filled through setStatusList.
        statusList = new javax.swing.JList(new InteractiveTimeSeriesExporter.Status[0]);
        javax.swing.JScrollPane jScrollPane = new javax.swing.JScrollPane(statusList);
        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        statusPanel.add(SwingUtils.alignVertical(statusLabel, jScrollPane), BorderLayout.CENTER);

        return statusPanel;
    }

	private WindowAdapter windowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			canceled = true;
			dispose();
		}
	};

	/**
	 * True unless OK passed validation, including when the dialog has not been shown.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	public Period getPeriod() {
		return period;
	}

	/**
	 * The spinners take the given dates, but they are not validated until apply; a null period
	 * throws.
	 */
	public void setPeriod(Period period) {
		this.period = period;
		startTimeModel.setValue(period.getStartDate());
		endTimeModel.setValue(period.getEndDate());
	}

    public Period getDefaultPeriod() {
        return defaultPeriod;
    }

    public void setDefaultPeriod(Period defaultPeriod) {
        this.defaultPeriod = defaultPeriod;
    }

	public String getDateTimePattern() {
		return dateTimePattern;
	}

	/**
	 * Rebuilds both editors because the pattern is only read at build time, then repacks because
	 * the text width may change.
	 */
	public void setDateTimePattern(String dateTimePattern) {
		this.dateTimePattern = dateTimePattern;

        startTimeSpinner.setEditor(new JSpinner.DateEditor(startTimeSpinner, dateTimePattern));
		endTimeSpinner.setEditor(new JSpinner.DateEditor(endTimeSpinner, dateTimePattern));
		pack();
	}

    public ActionListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * Replaces the list model, which drops the current selection.
     */
    public void setModuleInstanceList(String[] moduleInstanceListData) {
        this.moduleInstanceListData = moduleInstanceListData;
        moduleInstanceList.setListData(moduleInstanceListData);
    }

    /**
     * Returns the toString of each selected entry in list order, or an empty array when nothing is
     * selected.
     */
    public String[] getSelectedModuleList() {
        Object[] values = moduleInstanceList.getSelectedValues();
        String[] list = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = new String(values[i].toString());
        }
        return list;
    }


    /**
     * Entries can be any objects, but getSelectedReliability parses each one's toString with
     * Reliability.valueOf, so every entry must print as a name that valueOf accepts.
     */
    public void setReliabilityList(Object[] list) {
        reliabilityList.setListData(list);
    }

    public InteractiveTimeSeriesExporter.Reliability[] getSelectedReliability() {
        Object[] values = reliabilityList.getSelectedValues();
        InteractiveTimeSeriesExporter.Reliability[] list = new InteractiveTimeSeriesExporter.Reliability[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = InteractiveTimeSeriesExporter.Reliability.valueOf(values[i].toString());
        }
        return list;
    }

    /**
     * As with reliability, each entry's toString must be a name that Status.valueOf accepts.
     */
    public void setStatusList(Object[] list) {
        statusList.setListData(list);
    }

    public InteractiveTimeSeriesExporter.Status[] getSelectedStatus() {
        Object[] values = statusList.getSelectedValues();
        InteractiveTimeSeriesExporter.Status[] list = new InteractiveTimeSeriesExporter.Status[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = InteractiveTimeSeriesExporter.Status.valueOf(values[i].toString());
        }
        return list;
    }



}
