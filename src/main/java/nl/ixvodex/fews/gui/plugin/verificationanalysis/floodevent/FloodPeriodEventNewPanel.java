/*
 * A modal dialog collects a name, description, start date and end date for a new flood event. The
 * constructor builds the fields and the OK and Cancel buttons. OK runs validateNewFloodEvent and
 * closes the dialog only when it passes, recording the outcome in option. After the dialog closes,
 * a caller reads getOption and can call saveNewEvent. That method reads the same fields and passes
 * them, with each selected period's area id, to an EventCreator tied to the archive. Each event it
 * gets back is added to that archive.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.panels.createevent.EventCreator;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class FloodPeriodEventNewPanel extends JDisposableDialog {

    private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");
    private static final Messages MESSAGES_EVENT = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");

    private final ArchiveEventType floodEventArchiveEventType;
    private final List<FloodPeriod> selectedFloodPeriods;
    private ArchiveServer openArchive = null;
    private JTextField floodEventNameTextField = null;
    private JTextField floodEventDescriptionTextField;

    /**
     * Built from the same archive that saveNewEvent adds events to.
     */
    private EventCreator eventCreator=null;

    /**
     * Stays -1 until OK or Cancel is pressed. Closing with the window's close button therefore
     * leaves -1 rather than either JOptionPane constant.
     */
    private int option=-1;
    private FewsEnvironment environment=null;

    private JDateChooser timeChooserfloodEventStartDateTimeChooser;
    private JDateChooser timeChooserfloodEventEndDateTimeChooser;
    private SpinnerTimeStepDateModel spinnerFloodEventStartDateModel;
    private SpinnerTimeStepDateModel spinnerFloodEventEndDateModel;
    private FewsSpinnerDateEditor floodEventStartDateTextField;
    private FewsSpinnerDateEditor floodEventEndDateTextField;

    public FloodPeriodEventNewPanel(Window frame, ArchiveServer openArchive,
            ArchiveEventType floodEventArchiveEventType, FastDateFormat dateFormat, List<FloodPeriod> selectedFloodPeriods, FewsEnvironment environment)
    {

        super(frame, Dialog.ModalityType.APPLICATION_MODAL);
        this.environment=environment;
        this.openArchive = openArchive;
        this.selectedFloodPeriods = selectedFloodPeriods;

        this.floodEventArchiveEventType = floodEventArchiveEventType;
        eventCreator = new EventCreator(openArchive);
        Container contentPane = getContentPane();
        contentPane.setLayout(new FlowLayout());
        JButtonPanel allButtonsPanel = new JButtonPanel(rootPane);
        allButtonsPanel.addOkButton(e ->
        {
            // A failed check leaves the dialog open and option unchanged. validateNewFloodEvent
            // has already shown the reason.
            if (!validateNewFloodEvent())
                return;
            option = JOptionPane.OK_OPTION;
            dispose();
        });
        allButtonsPanel.addCancelButton(e ->
        {
            option = JOptionPane.CANCEL_OPTION;
            dispose();
        });

        JPanel newEventsPanel = new JPanel();
        initGui(dateFormat, newEventsPanel);

        // Set the main panel layout.
        setLayout(new BorderLayout());

        contentPane.add(newEventsPanel,BorderLayout.CENTER );
        contentPane.add(allButtonsPanel,BorderLayout.SOUTH );


        setTitle(MESSAGES.getString("CreateFloodEventPanel.title"));
        // The 800 by 300 size is applied later on the event thread, after the constructor has
        // returned.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                setSize(new Dimension(800, 300));
            }
        });

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Centering needs an owner, so it is skipped when frame is null.
        if(frame!=null){
            WindowUtils.centerToOwner(this);
        }
    }

    private void initGui(FastDateFormat dateFormat, JPanel newEventsPanel)
    {
        newEventsPanel.setLayout(new BorderLayout());
        JPanel newEventDetailsPanel=new JPanel();
        // The null layout means every component below is placed by absolute bounds computed from
        // the sizes further down.
        newEventDetailsPanel.setLayout(null);
        newEventsPanel.add(newEventDetailsPanel,BorderLayout.CENTER);
        //Next fields are added one at a time, each on a new line
        floodEventNameTextField = new JTextField();
        floodEventDescriptionTextField = new JTextField();
        JLabel floodEventStartDateLabel = new JLabel();

        SimpleEquidistantTimeStep eqTimeStep = SimpleEquidistantTimeStep.DAY;
        spinnerFloodEventStartDateModel = new SpinnerTimeStepDateModel(eqTimeStep);
        spinnerFloodEventEndDateModel = new SpinnerTimeStepDateModel(eqTimeStep);
        floodEventStartDateTextField = new FewsSpinnerDateEditor(spinnerFloodEventStartDateModel, dateFormat);
        // The chooser uses the spinner editor as its date editor. Picking a date in the popup and
        // typing in the field therefore change the one date that validateNewFloodEvent and
        // saveNewEvent read from the editor.
        timeChooserfloodEventStartDateTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), floodEventStartDateTextField);			// add the FewsSpinnerDateEditor of the TWO Spinners Date Model to the JDateChooser constructor here
        timeChooserfloodEventStartDateTimeChooser.setVisible(true);

        JLabel floodEventEndDateLabel = new JLabel();

        floodEventEndDateTextField = new FewsSpinnerDateEditor(spinnerFloodEventEndDateModel, dateFormat);
        timeChooserfloodEventEndDateTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), floodEventEndDateTextField);			// add the FewsSpinnerDateEditor of the TWO Spinners Date Model to the JDateChooser constructor here
        timeChooserfloodEventEndDateTimeChooser.setVisible(true);

        // The end date defaults to the environment's system time rather than the machine clock.
        Date today=new Date(environment.getSystemTime());
        timeChooserfloodEventEndDateTimeChooser.setDate(today);

        // The start date defaults to ten days before the environment's system time, taken in the
        // default time zone and locale.
        FastGregorianCalendar cal= FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        cal.setTime(today);
        // Subtracting ten from the day of month rolls back into the previous month, and if needed
        // the previous year, so the start default is always ten calendar days before the end
        // default.
        cal.add(Calendar.DAY_OF_MONTH,-10);
        Date past=new Date(cal.getTime().getTime());
        timeChooserfloodEventStartDateTimeChooser.setDate(past);



        // Column positions: labels start at x=15 and are 100 wide. Text fields start at 15+100=115
        // and are 200 wide. The date chooser button sits at 115+200=315 and is 20 by 20.
        int initialX=15;
        int labelWidth=100;
        int textFieldWidth=200;
        int border=300;
        int fieldHeight=20;
        int dateChooserWidth=20;
        int dateChooserHeight=dateChooserWidth;


        // Rows start at y=20, and each later row moves down by twice the field height, 40 pixels.
        // Name, description, start and end therefore sit at 20, 60, 100 and 140.
        int currentY=20;
        int displacement=fieldHeight;

        //Flood event name displacement
        currentY+=displacement*2*0;
        // The name row stays at y=20 because the displacement above is multiplied by zero.
        JLabel floodEventNameLabel = new JLabel();
        String floodEventNameString = "";
        floodEventNameLabel.setText(MESSAGES.getString("FloodEventDetailsPanel.FloodEventNameLabel"));
        floodEventNameLabel.setBounds(new Rectangle(initialX, currentY, labelWidth, fieldHeight)); // x, y, width, height
        floodEventNameLabel.setLabelFor(floodEventNameTextField);
        newEventDetailsPanel.add(floodEventNameLabel);

        floodEventNameTextField.setEnabled(true);
        floodEventNameTextField.setBounds(new Rectangle(initialX+labelWidth, currentY, textFieldWidth, fieldHeight));
        floodEventNameTextField.setText(floodEventNameString);
        newEventDetailsPanel.add(floodEventNameTextField);


        // Event Description displacement
        currentY+=displacement*2*1;
        JLabel floodEventDescLabel = new JLabel();
        String floodEventDescString = "";
        floodEventDescLabel.setText(MESSAGES.getString("FloodEventDetailsPanel.FloodEventDescriptionLabel"));
        floodEventDescLabel.setBounds(new Rectangle(initialX, currentY, labelWidth, fieldHeight));
        floodEventDescLabel.setLabelFor(floodEventDescriptionTextField);
        newEventDetailsPanel.add(floodEventDescLabel);

        floodEventDescriptionTextField.setEnabled(true);
        floodEventDescriptionTextField.setBounds(new Rectangle(initialX+labelWidth, currentY, textFieldWidth, fieldHeight));
        floodEventDescriptionTextField.setText(floodEventDescString);
        newEventDetailsPanel.add(floodEventDescriptionTextField);


        //Start Date displacement
        currentY += displacement * 2;
        newEventDetailsPanel.add(floodEventStartDateLabel);
        floodEventStartDateLabel.setText(MESSAGES.getString("FloodEventDetailsPanel.FloodEventStartDateLabel"));
        floodEventStartDateLabel.setBounds(new Rectangle(initialX, currentY, labelWidth, fieldHeight));

        newEventDetailsPanel.add(floodEventStartDateTextField);
        floodEventStartDateTextField.setEnabled(true);
        floodEventStartDateTextField.setBounds(new Rectangle(initialX + labelWidth, currentY, textFieldWidth, fieldHeight));
        newEventDetailsPanel.add(floodEventStartDateTextField);
        timeChooserfloodEventStartDateTimeChooser.setBounds(new Rectangle(initialX + labelWidth + textFieldWidth, currentY, dateChooserWidth, dateChooserHeight));
        newEventDetailsPanel.add(timeChooserfloodEventStartDateTimeChooser);

        //End Date displacement
        currentY += displacement * 2;
        newEventDetailsPanel.add(floodEventEndDateLabel);
        floodEventEndDateLabel.setText(MESSAGES.getString("FloodEventDetailsPanel.FloodEventEndDateLabel"));
        floodEventEndDateLabel.setBounds(new Rectangle(initialX, currentY, labelWidth, fieldHeight));

        newEventDetailsPanel.add(floodEventStartDateTextField);
        floodEventEndDateTextField.setEnabled(true);
        floodEventEndDateTextField.setBounds(new Rectangle(initialX + labelWidth, currentY, textFieldWidth, fieldHeight));
        newEventDetailsPanel.add(floodEventEndDateTextField);
        timeChooserfloodEventEndDateTimeChooser.setBounds(new Rectangle(initialX + labelWidth + textFieldWidth, currentY, dateChooserWidth, dateChooserHeight));
        newEventDetailsPanel.add(timeChooserfloodEventEndDateTimeChooser);



    }

    private boolean validateNewFloodEvent(){
        // The checks run in order and stop at the first failure, showing its message. A name made
        // only of spaces is not empty, so it passes.
        if(floodEventNameTextField.getText().isEmpty()){
            JOptionPane.showMessageDialog(this,MESSAGES.getString("Error.NoNameDefined"));
            return false;
        }
        if(floodEventDescriptionTextField.getText().isEmpty()){
            JOptionPane.showMessageDialog(this,MESSAGES.getString("Error.NoDescriptionDefined"));
            return false;
        }

        // Only a start strictly after the end is rejected, so equal start and end dates pass.
        if(floodEventStartDateTextField.getDate().after(floodEventEndDateTextField.getDate())){
            JOptionPane.showMessageDialog(this, MESSAGES.getString("Error.EventStartShouldBeBeforePeriodEnd"));
            return false;
        }
        return true;
    }

    public int getOption()
    {
        return option;
    }

    /**
     * Creates one event per selected flood period. Every event gets the same name, description and
     * times, and each gets its own period's area id. An empty selection creates nothing.
     */
    public void saveNewEvent( ) throws Exception{
        String overlappingEventMessage1 = MESSAGES.getString("Warning.OverlappingEvent1");
        String overlappingEventMessage2 = MESSAGES.getString("Warning.OverlappingEvent2");


        try{
            String warningMessageInfo= MESSAGES_EVENT.getString("CreateEventPanel.createEventMessage");
            for (int i=0;i<selectedFloodPeriods.size();i++){
                // The dialog itself and the two overlap warning texts are passed through to the
                // creator. The start and end dates go in as epoch milliseconds.
                Event event = eventCreator.createEvent( this, floodEventNameTextField.getText(),
                        floodEventDescriptionTextField.getText(),
                        floodEventStartDateTextField.getDate().getTime(),
                        floodEventEndDateTextField.getDate().getTime(), floodEventArchiveEventType, warningMessageInfo, overlappingEventMessage1, overlappingEventMessage2, null, null, null, selectedFloodPeriods.get(i).getAreaId(), null);

                if ( event != null) // null when the event could not be created
                    openArchive.addEvent(event);
            }
        }catch(Exception ee){
            // Any failure from createEvent or addEvent ends the loop, so later periods get no
            // event. It is rethrown as an unchecked exception.
            throw new RuntimeException(ee);

        }
    }
}
