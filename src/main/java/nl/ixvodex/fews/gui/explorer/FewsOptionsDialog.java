/*
 * A Swing dialog that edits an ExplorerOptions object in place across three tabs: map check boxes,
 * status-bar check boxes and a current system time field. The constructor checks its arguments,
 * builds the widgets through jbInit and then fills each panel from expOptions. OK writes the panel
 * state back into expOptions and closes. Apply writes it back, asks the explorer GUI environment
 * to activate the options, shows the rounded time again and notifies the apply listeners. Cancel,
 * Escape and the window close button dispose the dialog without writing anything.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Dialog for the options of the FEWS Explorer.
 */
public class FewsOptionsDialog extends JDialog
{
	/**
	 * Returned by getGUI and placed by showDialog; it holds only the tabbed pane.
	 */
	JPanel contentPanel = new JPanel();
	JTabbedPane tabbedPane = new JTabbedPane();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * jButton1 is OK, jButton2 is Cancel and jButton3 is Apply, as wired in jbInit.
	 */
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	JButton jButton3 = new JButton();
	private JToolBar toolBar; 

	/**
	 * Created in jbInit but filled only by the second constructor, after expOptions is assigned.
	 * The tab indices are map 0, status bar 1 and time 2.
	 */
	FewsOptionCheckPanel mapCheckPanel;
	FewsOptionCheckPanel statusBarCheckPanel;
	FewsOptionTimePanel timePanel;

	// Number of chackboxes in the panels and max number of checkboxes
	private int numberOfCheckBoxesMapPanel = 3;
	/**
	 * maxNumberOfCheckBoxes copies this value when the object is created, so both check panels get
	 * six title slots and the map panel hides its extra three.
	 */
	private int numberOfCheckBoxesStatusBarPanel = 6;
	private int maxNumberOfCheckBoxes = numberOfCheckBoxesStatusBarPanel; 

	// Data layers 
	private FewsEnvironment environment = null;
	/**
	 * Optional: optionsApply skips activation when this is null. environment, by contrast, is read
	 * by jbInitTimePanel and must not be null.
	 */
	private FewsExplorerGuiEnvironment explorerGuiEnvironment = null;

	/**
	 * Used by optionsStore to snap the entered time onto the step.
	 */
	private TimeStep timeStep;
	private SimpleDateFormat dateFormat;

	/**
	 * Shared with the caller and changed in place; getOptions returns this same instance.
	 */
	private ExplorerOptions expOptions;

	/** Listeners notified when the apply button is clicked */
	private ArrayList<ActionListener> applyListeners = new ArrayList<ActionListener>();

	/**
	 * showDialog puts this component at the top of the vertical layout.
	 */
	public JComponent getGUI()
	{
		return contentPanel;
	}
	
	/**
	 * Null, so showDialog adds no status bar below the command row.
	 */
	public JComponent getStatusBar()
	{
		return null;
	}
	
	public ActionListener createHelpTopicListener()
	{
		return FewsGuiUtil.createHelpTopicListener(this, 1, "FEWS Explorer");
	}

	/**
	 * Holds the row built in jbInit; this is null if jbInit failed before that point.
	 */
	public JToolBar getCommandRow()
	{
		return toolBar;
	}

	/**
	 * Null, so showDialog sets no default button on the root pane.
	 */
	public JButton getDefaultButton()
	{
		return null;
	}
	

	/**
	 * jbInit and pack errors are printed, not thrown, so a failed build still yields a dialog,
	 * possibly without its tabs or toolbar.
	 */
	public FewsOptionsDialog(JFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * timeStep, dateFormat and expOptions must be non-null or an IllegalArgumentException is
	 * thrown. environment must also be non-null because the time panel reads it. The checks follow
	 * this(...) because Java requires that call first.
	 */
	public FewsOptionsDialog(JFrame frame, TimeStep timeStep, SimpleDateFormat dateFormat, FewsEnvironment environment,  FewsExplorerGuiEnvironment explorerGuiEnvironment, ExplorerOptions expOptions)
  	{
  		this(frame, "", false);
  		setModal(true);

		if (timeStep == null)
			throw new IllegalArgumentException("Argument 'SimpleEquidistantTimeStep' is null.");
		if (dateFormat == null)
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		if (expOptions == null)
			throw new IllegalArgumentException("Argument 'expOptions' is null.");

		this.environment = environment;
		this.explorerGuiEnvironment = explorerGuiEnvironment;

		this.timeStep = timeStep;
		this.dateFormat = dateFormat;
		this.expOptions = expOptions;
		
		// These run only after the fields above are set, because each init method reads
		// expOptions, and the time panel also reads timeStep, dateFormat and environment.
		jbInitMapCheckPanel(maxNumberOfCheckBoxes);
		jbInitStatusBarCheckPanel(maxNumberOfCheckBoxes);
		jbInitTimePanel();
		// Centering needs an owner, so it is skipped when frame is null.
		if(frame != null)
			WindowUtils.centerToOwner(this);
  	}

  	/**
  	 * Builds the widgets and button wiring only. All visible text and mnemonics come from the
  	 * Application language resources.
  	 */
  	void jbInit() throws Exception
  	{

		setTitle(Application.getLanguage().getString("Global.ExplorerOptions"));
		contentPanel.setLayout(borderLayout1);

		jButton1.setText(Application.getLanguage().getString("Global.OK"));
		jButton1.setMnemonic(Application.getLanguage().getMnemonic("Global.OK"));
		jButton1.setBounds(new Rectangle(60, 10, 90, 23));
		
		jButton2.setText(Application.getLanguage().getString("Global.Cancel"));
		jButton2.setMnemonic(Application.getLanguage().getMnemonic("Global.Cancel"));
		jButton2.setBounds(new Rectangle(160, 10, 90, 23));

		jButton3.setText(Application.getLanguage().getString("Global.Apply"));
		jButton3.setMnemonic(Application.getLanguage().getMnemonic("Global.Apply"));
		jButton3.setBounds(new Rectangle(260, 10, 90, 23));

		jButton1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButtonActionPerformed(e);
			}
		});
		jButton2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonActionPerformed(e);
			}
		});
		jButton3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applyButtonActionPerformed(e);
			}
		});

		// Fixes the content area at 400 by 400 before pack so the tabs keep that size.
		contentPanel.setMinimumSize(new Dimension(400, 400));
		contentPanel.setPreferredSize(new Dimension(400, 400));
		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		mapCheckPanel = new FewsOptionCheckPanel();
		statusBarCheckPanel = new FewsOptionCheckPanel();
		timePanel = new FewsOptionTimePanel();
		
		// Each setMnemonicAt index must match the order in which the tabs are added here.
		tabbedPane.add(mapCheckPanel, Application.getLanguage().getString("Global.Map"));
		tabbedPane.setMnemonicAt(0, Application.getLanguage().getMnemonic("Global.Map"));
		tabbedPane.add(statusBarCheckPanel, Application.getLanguage().getString("Global.StatusBar"));
		tabbedPane.setMnemonicAt(1, Application.getLanguage().getMnemonic("Global.StatusBar"));
		tabbedPane.add(timePanel, Application.getLanguage().getString("Global.CurrentSystemTime"));
		tabbedPane.setMnemonicAt(2, Application.getLanguage().getMnemonic("Global.CurrentSystemTime"));
		// Opens on the status bar tab (index 1) rather than the first tab.
		tabbedPane.setSelectedIndex(1);

		List buttons = new ArrayList();
		buttons.add(jButton1);
		buttons.add(jButton2);
		buttons.add(jButton3);
		// Calls the List overload, which builds the row through FewsDialogUtil. The no-argument
		// getCommandRow then returns this stored result.
		toolBar = getCommandRow(buttons);
		toolBar.setFloatable(false);
	}

	/*
	 *  Initialization of the time panel
	 */
	private void jbInitTimePanel()
	{
		// The frame title is the localized prefix followed by the date pattern, so the user sees
		// the format the field expects.
		timePanel.initialize(timeStep, dateFormat);
		timePanel.setFrameTitle(Application.getLanguage().getString("FewsOptionsDialog.0") + dateFormat.toPattern());
		timePanel.setFieldTime(expOptions.currentSystemTime);
	
		// When the environment adjusts the system time automatically, the field is shown but
		// cannot be edited.
		if (environment.isAdjustSystemTimeAutomatically())
			timePanel.setFieldEnabled(false);
	}
	
	/**
	 * Initialization of the map panel 
	 * 
	 * @param maxNrOfCheckBoxes maximum number of checkboxes in the panel
	 */
	private void jbInitMapCheckPanel(int maxNrOfCheckBoxes)
	{
		// With maxNrOfCheckBoxes 6, the title array has six slots. Only indices 0 to 2 are filled,
		// 3 to 5 stay null, and the loop below hides check boxes 3, 4 and 5.
		mapCheckPanel.setFrameTitle(Application.getLanguage().getString("FewsOptionsDialog.1"));
		mapCheckPanel.setVerticalScrollBarVisible(false);
		
		String[] mapCheckBoxTitles = new String[maxNrOfCheckBoxes];
		mapCheckBoxTitles[0] = Application.getLanguage().getString("FewsOptionsDialog.4");
		mapCheckBoxTitles[1] = Application.getLanguage().getString("FewsOptionsDialog.5");
		mapCheckBoxTitles[2] = Application.getLanguage().getString("FewsOptionsDialog.Labels");
		
		mapCheckPanel.addCheckBox(mapCheckBoxTitles);
		
		mapCheckPanel.setCheckBoxMnemonic(0, Application.getLanguage().getMnemonic("FewsOptionsDialog.4"));
		mapCheckPanel.setCheckBoxMnemonic(1, Application.getLanguage().getMnemonic("FewsOptionsDialog.5"));
		mapCheckPanel.setCheckBoxMnemonic(2, Application.getLanguage().getMnemonic("FewsOptionsDialog.Labels"));
		
		mapCheckPanel.setCheckBoxSelected(0, expOptions.scaleBar);
		mapCheckPanel.setCheckBoxSelected(1, expOptions.northArrow);
		mapCheckPanel.setCheckBoxSelected(2, expOptions.mapLabels);
		
		for (int i = numberOfCheckBoxesMapPanel; i < maxNrOfCheckBoxes; i++)
			mapCheckPanel.setCheckBoxVisible(i, false);
	}

	/**
	 * Initialization of the status bar panel 
	 * 
	 * @param maxNrOfCheckBoxes maximum number of checkboxes in the panel
	 */
	private void jbInitStatusBarCheckPanel(int maxNrOfCheckBoxes)
	{
		// All six slots are filled here, so the hiding loop runs from 6 to 6 and does nothing.
		statusBarCheckPanel.setFrameTitle(Application.getLanguage().getString("FewsOptionsDialog.7"));
		statusBarCheckPanel.setVerticalScrollBarVisible(false);
		
		String[] statusBarCheckBoxTitles = new String[maxNrOfCheckBoxes];
		statusBarCheckBoxTitles[0] = Application.getLanguage().getString("FewsOptionsDialog.8");
		statusBarCheckBoxTitles[1] = Application.getLanguage().getString("FewsOptionsDialog.9");
		statusBarCheckBoxTitles[2] = Application.getLanguage().getString("FewsOptionsDialog.10");
		statusBarCheckBoxTitles[3] = Application.getLanguage().getString("FewsOptionsDialog.11");
		statusBarCheckBoxTitles[4] = Application.getLanguage().getString("FewsOptionsDialog.12");
		statusBarCheckBoxTitles[5] = Application.getLanguage().getString("FewsOptionsDialog.14");
		
		statusBarCheckPanel.addCheckBox(statusBarCheckBoxTitles);
		
		statusBarCheckPanel.setCheckBoxMnemonic(0, Application.getLanguage().getMnemonic("FewsOptionsDialog.8"));
		statusBarCheckPanel.setCheckBoxMnemonic(1, Application.getLanguage().getMnemonic("FewsOptionsDialog.9"));
		statusBarCheckPanel.setCheckBoxMnemonic(2, Application.getLanguage().getMnemonic("FewsOptionsDialog.10"));
		statusBarCheckPanel.setCheckBoxMnemonic(3, Application.getLanguage().getMnemonic("FewsOptionsDialog.11"));
		statusBarCheckPanel.setCheckBoxMnemonic(4, Application.getLanguage().getMnemonic("FewsOptionsDialog.12"));
		statusBarCheckPanel.setCheckBoxMnemonic(5, Application.getLanguage().getMnemonic("FewsOptionsDialog.14"));
		
		statusBarCheckPanel.setCheckBoxSelected(0, expOptions.timeCurrent);		
		statusBarCheckPanel.setCheckBoxSelected(1, expOptions.timeGMT);
		statusBarCheckPanel.setCheckBoxSelected(2, expOptions.timeLastRefresh);
		statusBarCheckPanel.setCheckBoxSelected(3, expOptions.statusOfSystem);
		statusBarCheckPanel.setCheckBoxSelected(4, expOptions.mouseCoordinates);
		statusBarCheckPanel.setCheckBoxSelected(5, expOptions.userName);
		
		for (int i = numberOfCheckBoxesStatusBarPanel; i < maxNrOfCheckBoxes; i++)
			statusBarCheckPanel.setCheckBoxVisible(i, false);
	}

	/**
	 * Copies every panel value back into expOptions, using the same check box indices as the init
	 * methods. It returns true in every case, so callers always take their success branch.
	 */
	private boolean optionsStore()
	{
		expOptions.currentSystemTime = timePanel.getFieldTime();
		// Round down to a time that lies on the time step
		if (!timeStep.isValidTime(expOptions.currentSystemTime))
			expOptions.currentSystemTime = timeStep.previousTime(expOptions.currentSystemTime);

		// Index 0 is the scale bar, 1 the north arrow and 2 the map labels, matching
		// jbInitMapCheckPanel.
		expOptions.scaleBar = mapCheckPanel.getCheckBoxSelected(0);
		expOptions.northArrow = mapCheckPanel.getCheckBoxSelected(1);
		expOptions.mapLabels = mapCheckPanel.getCheckBoxSelected(2);

		expOptions.timeCurrent		= statusBarCheckPanel.getCheckBoxSelected(0);
		expOptions.timeGMT			= statusBarCheckPanel.getCheckBoxSelected(1);
		expOptions.timeLastRefresh	= statusBarCheckPanel.getCheckBoxSelected(2);
		expOptions.statusOfSystem	= statusBarCheckPanel.getCheckBoxSelected(3);
		expOptions.mouseCoordinates	= statusBarCheckPanel.getCheckBoxSelected(4);
		expOptions.userName			= statusBarCheckPanel.getCheckBoxSelected(5);
		
		return true;
	}
	
	/**
	 * Only the explorer GUI environment reacts to the stored values. The dialog itself redraws
	 * nothing.
	 */
	private void optionsApply()
	{
		if(explorerGuiEnvironment != null)
			explorerGuiEnvironment.explorerOptionsActivate();
	}

	/**
	 * Return the explorer options
	 * 
	 * @return returns a struct with all options
	 */
	public ExplorerOptions getOptions()
	{
		// The same instance passed to the constructor. After Cancel it still holds anything
		// written by an earlier Apply.
		return expOptions;
	}
	  	
	/**
	 * Add an apply action listener to this dialog, it will be called when apply button 
	 * is clicked only after the options are stored.
	 *
	 */
	public void addApplyListener(ActionListener listener)
	{
		// Listeners run in the order they were added, and each receives the Apply button's event.
		applyListeners.add(listener);
	}
	
	/**
	 * OK stores but neither activates the options nor notifies apply listeners, so the caller must
	 * read getOptions afterwards.
	 */
	void okButtonActionPerformed(ActionEvent e)
  	{
       	// Before closing, store the settings.
       	if(optionsStore())
       	{
			dispose();
		}
	}
  
  	/**
  	 * Closes without storing, but values already written by an earlier Apply stay in expOptions.
  	 */
  	void cancelButtonActionPerformed(ActionEvent e)
  	{
  		dispose();
  	}
  
   void applyButtonActionPerformed(ActionEvent e)
  	{
  		if(optionsStore())  		
  		{
  			optionsApply();
			// Shows the time after rounding, so a time that is off the step visibly snaps back to
			// the previous step.
			timePanel.setFieldTime(expOptions.currentSystemTime);
		}

		// Listeners run after the store and activation, so they see the updated expOptions.
		for (ActionListener applyListener : applyListeners) 
			applyListener.actionPerformed(e);
	}
	  
	/**
	 * A null list is replaced by an empty one before the row is built.
	 */
	public JToolBar getCommandRow(List buttons)
	{
		if (buttons == null)
			buttons = new ArrayList();

		return FewsDialogUtil.getStandardCommandRow(buttons);
	}
	
	
	/**
	 * Resizable and centered by default.
	 */
	public final void showDialog()
	{
		showDialog(true, true);
	}
	
	/**
	 * Stacks the GUI, the command row and the status bar vertically inside a standard border.
	 * Escape and the window close button are both routed to closeDialog.
	 */
	public final void showDialog(boolean isResizable, boolean isCentered)
	{
	
		setResizable(isResizable);
		addCancelByEscapeKey();
		
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { closeDialog(); }});

		JPanel standardLayout = new JPanel();
		standardLayout.setLayout(new BoxLayout(standardLayout, BoxLayout.Y_AXIS));
		standardLayout.setBorder(FewsDialogUtil.getStandardBorder());
		
		JComponent component = getGUI();
		if (component != null)
		{
			FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
			standardLayout.add(getGUI());
		}
		
		JToolBar commandRow = getCommandRow();
		if (commandRow != null)
			standardLayout.add(commandRow);

		JComponent statusBar = getStatusBar();
		if (statusBar != null)
		{
			FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
			standardLayout.add(getStatusBar());
		}
		
		// Adds the stacked panel to the dialog's content pane.
		getContentPane().add(standardLayout);
		
		// getDefaultButton returns null here, so this step is skipped.
		if (getDefaultButton() != null)
			getRootPane().setDefaultButton(getDefaultButton());
		
		if (isCentered)
			FewsDialogUtil.centerAndShow(this);
		else
		{
			// The uncentered path packs and shows directly; a modal dialog blocks here until it is
			// disposed.
			pack();
			show();
		}
	}
	
	/**
	 * The binding sits on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape works
	 * whichever child has focus. The false argument makes it fire on key press.
	 */
	private void addCancelByEscapeKey()
	{
		final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        final int noModifiers = 0;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(escapeKey, CANCEL_ACTION_KEY);
		AbstractAction cancelAction = new AbstractAction()
		{
            public void actionPerformed(ActionEvent e) { closeDialog(); }
        };
		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
	}
	
	/**
	 * Shared by Escape and the window close button, and like Cancel it stores nothing.
	 */
	public void closeDialog()
	{
		dispose();
	}
	
}
