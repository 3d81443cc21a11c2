/*
 * Dialog for picking one date and time with a JDateChooser whose spinner editor uses a model built
 * from the given TimeStep. The constructor creates that editor first because initComponents builds
 * the chooser around it. It then lays out the components, replaces the chooser's fixed pattern
 * with the caller's format, and finally wires the actions, localized texts and button sizes. OK
 * and Apply both notify the caller's apply listener and record the chosen date; OK also sets the
 * result flag and hides the dialog, while Cancel clears the flag and hides it. An apply listener
 * must be set before OK or Apply is pressed, because it is called without a null check.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The {@code DateTimeSelectDialog} allows the user to select a date and time.
 */
public class DateTimeSelectDialog extends JDialog {

    /**
     * The bundle is read from the package of TimeSeriesDialog and shared by all instances. The
     * RESOURCE_ strings below are looked up again for each instance as it is constructed.
     */
    private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private String RESOURCE_TITLE = messages.getString("SelectTimeDialog.Title");
	private String RESOURCE_OK = messages.getString("Global.OK");
	private String RESOURCE_CANCEL = messages.getString("Global.Cancel");
	private String RESOURCE_APPLY = messages.getString("Global.Apply");
    private String RESOURCE_DATE_TIME = messages.getString("SelectTimeDialog.DateTime");
    private String RESOURCE_NOW = messages.getString("SelectTimeDialog.Now");

    /**
     * Becomes true only through OK, and Cancel resets it, so a caller can read getResult after the
     * dialog hides to learn how it was closed.
     */
    private boolean result = false;
    private ActionListener applyListener = null;
    /**
     * Holds the last date given by the caller through setTime or confirmed with OK or Apply.
     */
    private Date originalDateTime;

    /**
     * Created in the constructor before initComponents runs, so it exists when the chooser is
     * built around it.
     */
    JSpinnerDateEditor spinnerDateEditor;



    public DateTimeSelectDialog(Frame owner, TimeStep timeStep, SimpleDateFormat dateFormat) {
        super(owner);
        // jcalendar 1.4 has no constructor that takes the model, so it is set afterwards.
        spinnerDateEditor = new JSpinnerDateEditor();
        spinnerDateEditor.setModel(new SpinnerTimeStepDateModel(timeStep));
		// Must follow the creation of spinnerDateEditor, because the chooser is constructed around
		// that editor.
		initComponents();
		// Replaces the fixed pattern set in initComponents with the caller's format.
		timeChooser.setDateFormatString(dateFormat.toPattern());
        init();
	}

    void init() {
        // set default button
        getRootPane().setDefaultButton(okButton);

        addActions();
        // Undoes the setModal(true) in initComponents, so showing the dialog does not block the
        // caller; the apply listener and the result flag carry the user's choice back.
        setModal(false);
        localize();
        sizeButton(okButton);
        sizeButton(cancelButton);
        sizeButton(applyButton);
        sizeButton(nowButton);
        // Packed last, so the minimum button sizes and the localized texts are included in the
        // computed layout.
        pack();
    }

    void localize() {
        setTitle(RESOURCE_TITLE);
        okButton.setText(RESOURCE_OK);
        applyButton.setText(RESOURCE_APPLY);
        cancelButton.setText(RESOURCE_CANCEL);
        nowButton.setText(RESOURCE_NOW);
        labelDateTime.setText(RESOURCE_DATE_TIME);
    }

    public boolean getResult() {
        return result;
    }

    public ActionListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    private void addActions() {
        Action cancelAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };

        // All four buttons share one cancel action, registered under the same key.
        nowButton.getActionMap().put("CANCEL", cancelAction);
        okButton.getActionMap().put("CANCEL", cancelAction);
        cancelButton.getActionMap().put("CANCEL", cancelAction);
        applyButton.getActionMap().put("CANCEL", cancelAction);

        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
                                                           false);
        // The binding uses WHEN_FOCUSED, so Escape cancels only while one of these buttons has
        // focus, not while the date editor has it.
        nowButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKeyStroke,
                                                           "CANCEL");
        okButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKeyStroke, "CANCEL");
        cancelButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKeyStroke, "CANCEL");
        applyButton.getInputMap(JComponent.WHEN_FOCUSED).put(escapeKeyStroke, "CANCEL");

    }

    public void setTimeNow() {
        // Takes the current instant but leaves originalDateTime unchanged, so Now is committed
        // only by OK or Apply.
        Calendar fewsDate = Calendar.getInstance();
        setLocale(Locale.getDefault());
        timeChooser.setDate(fewsDate.getTime());
    }

    public void setTime(long time) {
        setTime(new Date(time));
    }

    public void setTime(Date time) {
        originalDateTime = time;
        timeChooser.setDate(time);
    }

    public long getTime() {
        // Assumes the chooser holds a date; if getDate returns null, this throws.
        return timeChooser.getDate().getTime();
    }

    private void ok() {
        result = true;
        // The listener runs before the dialog hides, so it can still read getTime from the
        // chooser; the event's source is this dialog.
        applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
        originalDateTime = timeChooser.getDate();
        setVisible(false);
    }

    private void cancel() {
        result = false;
        setVisible(false);
    }

    private void nowButtonClicked(ActionEvent e) {
        setTimeNow();
    }

    private void okButtonClicked(ActionEvent e) {
        ok();
    }

    private void cancelButtonClicked(ActionEvent e) {
        cancel();
    }

    private void applyButtonClicked(ActionEvent e) {
        // Sends the same notification as OK, but the dialog stays open and the result flag is left
        // unchanged.
        applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
        originalDateTime = timeChooser.getDate();
    }

    private void thisWindowGainedFocus(WindowEvent e) {
        // Each time the window gains focus, keyboard focus moves into the spinner editor's first
        // child, so typing goes straight to the date. This relies on that child being the editable
        // field.
        spinnerDateEditor.getEditor().getComponent(0).requestFocus();
    }


    private void initComponents() {
        dialogPane = new JPanel();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        applyButton = new JButton();
        panel1 = new JPanel();
        labelDateTime = new JLabel();
        // Built around the spinner editor made in the constructor, which is why that editor must
        // exist before this method runs.
        timeChooser = new JDateChooser(null, null, null, spinnerDateEditor);
        nowButton = new JButton();

        CellConstraints cc = new CellConstraints();
        // This title and the button and label texts below are placeholders; localize in init
        // replaces them with resource strings.
        setTitle("Set current system date and time");
        // Made modal here, but init later sets it back to modeless.
        setModal(true);
        setResizable(false);
        addWindowFocusListener(new WindowAdapter() {

            @Override
            public void windowGainedFocus(WindowEvent e) {
                thisWindowGainedFocus(e);
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        dialogPane.setBorder(Borders.DIALOG_BORDER);
        dialogPane.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Any later change to this panel's border throws, which keeps the DIALOG_BORDER
                // set just above. The listener is added after setBorder so that first call does
                // not trigger it.
                if ("border".equals(e.getPropertyName())) throw new RuntimeException();
            }
        });
        dialogPane.setLayout(new BorderLayout());

        buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        buttonBar.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                okButtonClicked(e);
            }
        });
        buttonBar.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonClicked(e);
            }
        });
        buttonBar.add(cancelButton);

        applyButton.setText("Apply");
        applyButton.setRolloverEnabled(false);
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                applyButtonClicked(e);
            }
        });
        buttonBar.add(applyButton);

        dialogPane.add(buttonBar, BorderLayout.SOUTH);

        panel1.setBorder(null);
        panel1.setForeground(Color.gray);
        // One row with three columns: the label at preferred width, the chooser in a growing
        // column, and the Now button at default width.
        panel1.setLayout(new FormLayout(new ColumnSpec[]{FormFactory.PREF_COLSPEC, FormFactory.GROWING_BUTTON_COLSPEC, FormFactory.DEFAULT_COLSPEC}, RowSpec.decodeSpecs("default")));

        labelDateTime.setText("Date and time:");
        labelDateTime.setHorizontalAlignment(SwingConstants.RIGHT);
        panel1.add(labelDateTime, cc.xywh(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));

        // Temporary pattern; the constructor replaces it right after initComponents with the
        // caller's format.
        timeChooser.setDateFormatString("d-MM-yyyy hh:mm:ss");
        timeChooser.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel1.add(timeChooser, cc.xy(2, 1));

        nowButton.setText("Now");
        nowButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                nowButtonClicked(e);
            }
        });
        panel1.add(nowButton, cc.xy(3, 1));

        dialogPane.add(panel1, BorderLayout.CENTER);
        contentPane.add(dialogPane, BorderLayout.CENTER);
    }

    private void sizeButton(JButton button) {
        Dimension preferredSize = button.getPreferredSize();
        // Enforces a minimum of 90 by 27 while keeping larger preferred sizes; for example, a
        // 60×23 button becomes 90×27 and a 120×23 one becomes 120×27, so short labels still give
        // buttons of equal size.
        button.setPreferredSize(new Dimension(Math.max(preferredSize.width, 90),
                Math.max(preferredSize.height, 27)));
    }

    /**
     * These fields are assigned only in initComponents and are null before it runs, so init and
     * localize must be called after it.
     */
    private JPanel dialogPane;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
    private JButton applyButton;
    private JPanel panel1;
    private JLabel labelDateTime;
    private JDateChooser timeChooser;
    private JButton nowButton;
}
