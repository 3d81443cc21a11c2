package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.awt.Color;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.FrameType;
import nl.ixvodex.fews.castor.WorkflowType;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.gui.ScenarioFrame;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.ColorProvider;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.ToolTipProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Frame always has a start and stop calendar. If a start and stop moment
 * isn't specified, the default start / stop is taken, hereby allowing this item
 * to be active all of the time. If no stop moment is specified, the frame is
 * treated as a single moment in time.
 * 
 */
public class Frame implements TitleProvider, ToolTipProvider, ColorProvider
{
	private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");
	private ApplicationConfig applicationConfig;
	private ScenarioFrame scenarioFrame;
	private Story story;

	private String title;
	private Calendar start;
	private Calendar stop;
	private File file;
	private WorkflowType workflow;
	private String message;
	private boolean inbox;
	private boolean popup;
	private boolean once;
	private boolean active;
	private boolean executed;
	private final List<Condition> conditions;
	private final int[] requiredLvls;
	/** Every Frame has a Color for the player, retrieved from castor or the given default. */
	private Color color = null;
	private boolean onePointInTime = false;

	private static final Logger logger = LogManager.getLogger();

	public static Frame getFrameFromCastor(FrameType castor, int scenarioTimeZoneOffsetMs, String language, TimeZone timeZone, Calendar defaultStart, Calendar defaultStop, Color color) throws Exception
	{
		if (castor == null)
		{
			throw new IllegalArgumentException("castor == null");
		}

		Calendar start;
		Calendar stop;
		String title;
		File file;
		String message;
		List<Condition> conditions;
		int[] requiredLvls;
		Color c;

		boolean onePointInTime = false;

		title = WaterCoachUtils.getCastorStringForLanguage(castor.getTitle(), language);
		// A colour in the configuration overrides the given default.
		c = color;
		if (castor.getColor() != null)
			c = CastorUtils.createColorFromCastor(castor.getColor());

		// A missing start falls back to a clone of defaultStart, so the frame never shares or
		// moves the caller's Calendar.
		if (castor.getStart() != null)
			start = WaterCoachUtils.combineDateAndTime(castor.getStart().getDate(), castor.getStart().getTime(), timeZone);
		else
			start = (Calendar) defaultStart.clone();

		// Without a stop the frame counts as one point in time but still gets defaultStop, so
		// activate keeps it active until that stop.
		if (castor.getStop() != null)
			stop = WaterCoachUtils.combineDateAndTime(castor.getStop().getDate(), castor.getStop().getTime(), timeZone);
		else
		{
			stop = (Calendar) defaultStop.clone();
			onePointInTime = true;
		}

		boolean popup = castor.getPopup();

		boolean once = castor.getOnce();

		// With no conditions yet, conditionIsFulfilled returns true until addCondition is called.
		conditions = new ArrayList<Condition>(0);

		// An empty level array admits the frame at every experience level; see
		// isFrameOfRequiredLevel.
		requiredLvls = Clasz.ints.emptyArray();

		file = null;
		String fileName = WaterCoachUtils.getCastorStringForLanguage(castor.getFile(), language);
		if (fileName != null)
		{
			file = new File(fileName);
		}
		message = WaterCoachUtils.getCastorStringForLanguage(castor.getMessage(), language);
		
		// A null message means the frame has none; an empty one is rejected with an exception.
		if ((message != null) && (message.length() < 1))
		{
			throw new Exception("script_message_not_found");
		}

		return new Frame(title, start, stop, onePointInTime, file, castor.getWorkflow(), message, popup, once, c, conditions, requiredLvls);
	}

	/**
	 * Create a Frame based on calendar moment and time.
	 * 
	 * @param title
	 * @param start
	 * @param stop
	 * @param onePointInTime
	 * @param file
	 * @param workflowType
	 * @param message
	 * @param popup
	 * @param once
	 * @param color
	 * @param conditions
	 * @param requiredLvls
	 */
	public Frame(String title, Calendar start, Calendar stop, boolean onePointInTime, File file, WorkflowType workflowType, String message, boolean popup, boolean once, Color color, List<Condition> conditions, int[] requiredLvls)
	{
		this.title = title;
		this.start = start;
		this.stop = stop;
		this.file = file;
		this.workflow = workflowType;
		this.message = message;
		this.popup = popup;
		this.once = once;
		// The list and array are stored as given, so later changes by the caller show up in this
		// frame.
		this.conditions = conditions;
		this.requiredLvls = requiredLvls;

		this.inbox = false;
		this.active = false;
		this.executed = false;

		this.applicationConfig = null;
		this.scenarioFrame = null;
		this.story = null;
		this.color = color;
		this.onePointInTime = onePointInTime;
	}

	/**
	 * Create a Frame that belongs to a story of a scenario.
	 * 
	 * @param applicationConfig
	 * @param requiredLvls
	 * @param scenarioFrame
	 * @param story
	 */
	public Frame(ApplicationConfig applicationConfig, int[] requiredLvls, ScenarioFrame scenarioFrame, Story story)
	{
		// Title, start, stop, file and message stay null here and are expected to come from the
		// setters. While stop is null, activate cannot make the frame active.
		this.requiredLvls = requiredLvls;
		this.conditions = new ArrayList<Condition>();

		setApplicationConfig(applicationConfig);
		setScenarioFrame(scenarioFrame);
		setStory(story);
		setActive(false);
		setExecuted(false);
	}

	@Override
	public String getToolTip()
	{
		// SimpleDateFormat is not thread-safe, so a fresh one is made per call. It formats in the
		// default time zone, not in the Calendar's own zone.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);

		String tooltip = title;
		if (isOnePointInTime())
		{
			tooltip += "\n" + dateFormat.format(start.getTime());
		}
		else
		{
			tooltip += "\n" + dateFormat.format(start.getTime()) + " - " + dateFormat.format(stop.getTime());
		}
		if (this.message != null)
		{
			tooltip += "\nMessage: " + this.message;
		}
		if (this.file != null)
		{
			tooltip += "\nFile: " + file.getName();
		}
		return HtmlUtils.getMultiLineHtmlText(tooltip);
	}

	public Color getColor()
	{
		return this.color;
	}

	public void setApplicationConfig(ApplicationConfig applicationConfig)
	{
		this.applicationConfig = applicationConfig;
	}

	public void setScenarioFrame(ScenarioFrame scenarioFrame)
	{
		this.scenarioFrame = scenarioFrame;
	}

	public void setStory(Story story)
	{
		this.story = story;
	}

	/**
	 * Set the title of this Frame
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Get the title of this Frame
	 * 
	 * @return title
	 */
	@Override
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Set the start moment of this Frame
	 * 
	 * @param start
	 */
	public void setStart(Calendar start)
	{
		this.start = start;
	}

	/**
	 * Get the start of this Frame
	 * 
	 * @return start
	 */
	public Calendar getStart()
	{
		return this.start;
	}

	/**
	 * Set the stop moment of this Frame
	 * 
	 * @param stop
	 */
	public void setStop(Calendar stop)
	{
		this.stop = stop;
	}

	/**
	 * Get the stop moment of this frame
	 * 
	 * @return stop
	 */
	public Calendar getStop()
	{
		return this.stop;
	}

	/**
	 * Set the file to be shown on the moment this Frame is being executed.
	 * 
	 * @param file
	 */
	public void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * Get the file to be shown on the moment this Frame is being executed.
	 * 
	 * @return file
	 */
	public File getFile()
	{
		return this.file;
	}

	public void setWorkflow(WorkflowType workflowId)
	{
		this.workflow = workflowId;
	}

	public WorkflowType getWorkflowId()
	{
		return this.workflow;
	}

	/**
	 * Set the message to be shown on the moment this Frame is being executed.
	 * 
	 * @param message
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Get the message to be shown on the moment this Frame is being executed.
	 * 
	 * @return message
	 */
	public String getMessage()
	{
		return this.message;
	}

	public void setInbox(boolean inbox)
	{
		this.inbox = inbox;
	}

	public boolean isInbox()
	{
		return this.inbox;
	}

	/**
	 * This boolean indicates whether showing this frame when it is being executed shows just a push right in the inbox or actually shows a pop-up.
	 * 
	 * @param popup
	 */
	public void setPopup(boolean popup)
	{
		this.popup = popup;
	}

	/**
	 * This boolean indicates whether showing this frame when it is being executed shows just a push right in the inbox or actually shows a pop-up.
	 * 
	 * @return boolean popup
	 */
	public boolean isPopup()
	{
		return this.popup;
	}

	/**
	 * Set the once boolean. If once is true, this frame will only be executed once. Otherwise it may be executed every time the Frame is activated.
	 * 
	 * @param once
	 */
	public void setOnce(boolean once)
	{
		this.once = once;
	}

	/**
	 * Get the once boolean of the Frame. See setOnce for more info.
	 * 
	 * @return boolean
	 */
	public boolean isOnce()
	{
		return this.once;
	}

	/**
	 * Set the active boolean, indicating whether the time lies between this frame's start and stop moment.
	 * 
	 * @param active
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Get the active boolean of the Frame. See setActive for more info.
	 * 
	 * @return boolean
	 */
	public boolean isActive()
	{
		return this.active;
	}

	/**
	 * Set the executed boolean, indicating whether this Frame's file and message have been shown already.
	 * 
	 * @param executed
	 */
	public void setExecuted(boolean executed)
	{
		this.executed = executed;
	}

	/**
	 * Get the executed boolean of the Frame. This boolean indicates whether this Frame's file and message have been shown already, independent of whether it has been deactivated in the meantime.
	 * 
	 * @return boolean
	 */
	public boolean isExecuted()
	{
		return this.executed;
	}

	/**
	 * Returns whether this frame is just a single moment in time, instead of an duration. 
	 * @return boolean
	 */
	public boolean isOnePointInTime()
	{
		return this.onePointInTime;
	}

	/**
	 * Add a Condition to this Frame
	 * 
	 * @param condition
	 */
	public void addCondition(Condition condition)
	{
		this.conditions.add(condition);
	}

	/**
	 * Returns the start of this frame when it lies between time and nextTime and the conditions are fulfilled, otherwise nextTime.
	 * 
	 * @param time
	 * @param nextTime
	 */
	public Calendar getNextEventTime(Calendar time, Calendar nextTime)
	{
		// Both comparisons are strict, so a start equal to time or to nextTime leaves nextTime
		// unchanged. For time 10:00, start 10:30 and nextTime 11:00 the result is 10:30. The clone
		// keeps the caller from moving this frame's start.
		if (this.conditionIsFulfilled())
		{
			// set start time of this frame
			if (time.before(start) && start.before(nextTime))
				nextTime = (Calendar) start.clone();
		}

		return nextTime;
	}

	public void execute()
	{
		// Runs only while active and fulfilled, and a once-frame stops after its first execution.
		// The file is shown before the message, and executed is set even when the frame has
		// neither.
		if (this.isActive() && this.conditionIsFulfilled() && !(this.isOnce() && this.isOnce() && this.isExecuted()))
		{
			if (this.file != null)
			{
				showFile();
			}

			if (this.message != null)
			{
				showMessage(this.message);
			}
			this.setExecuted(true);
		}
	}

	/**
	 * Set the active boolean if the time exceeds start time & time is not later than stop time.
	 * 
	 * @param time
	 */
	public void activate(Calendar time)
	{
		if (!this.isActive() && !time.before(start))
		{
			if (time.before(stop))
			{
				if (this.isFrameOfRequiredLevel())
				{
					this.setActive(true);

					if (this.conditionIsFulfilled())
					{
						if (this.isPopup())
						{
							// Long.MIN_VALUE from getGameRestartTime means no restart, so the
							// popup is shown. After a restart, a frame whose start lies before the
							// restart moment is marked executed without a popup; one starting at
							// or after it is shown.
							if (this.scenarioFrame.getGameRestartTime() == Long.MIN_VALUE)
							{
								showPopup();
							}
							else if (this.scenarioFrame.getGameRestartTime() > this.start.getTimeInMillis())
							{
								this.setExecuted(true);
							}
							else
							{
								showPopup();
							}
						}

						if (this.isInbox())
						{
							scenarioFrame.addItemToInbox(title);
						}
					}
				}
			}
		}
		// This runs in the same call, so a time at or past stop deactivates an active frame. A
		// frame that was never activated stays inactive.
		if (this.isActive() && !time.before(stop))
		{
			// stop moment reached, deactivate the frame
			this.setActive(false);
			if (this.isInbox())
			{
			}

		}
	}

	/**
	 * For inbox frames the popup shows the file and message at once and marks the frame executed.
	 * Otherwise only a notice naming the story title is shown and executed stays false. This needs
	 * story to be set. The notice goes through showMessage, so it is logged and starts the frame's
	 * workflow as well.
	 */
	private void showPopup()
	{
		if (this.isInbox())
		{
			if (this.file != null)
			{
				showFile();
			}
			if (this.message != null)
			{
				showMessage(this.message);
			}
			this.setExecuted(true);
		}
		else
		{
			showMessage(TextUtils.format(messages.getString("WaterCoach.new_content"), story.getTitle()));
		}
	}

	private void showFile()
	{
		// Text files are read with the platform default charset and shown through showMessage
		// rather than opened. Other files go to the configured application first, then to the
		// desktop.
		String extension = FilenameUtils.getExtension(file.getPath());

		// show txt files as a message
		if (extension.equalsIgnoreCase("txt"))
		{
			String fileContent = null;

			try
			{
				fileContent = FileUtils.readFileToString(file);

			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}

			showMessage(fileContent);
		}
		else
		{
			// find associated application in the application config
			File app = this.applicationConfig.getFileAssociation(extension);

			// if file association exists, open the file with this program
			if (app != null)
			{
				// The array form hands the path to the program as one argument, even when it
				// contains spaces.
				String[] command = new String[]
				{ app.getPath(), file.getPath() };

				logger.debug("command = " + command[0] + " " + "\'" + command[1] + "\'");

				try
				{
					Runtime.getRuntime().exec(command);
				}
				catch (IOException e)
				{
					String dialogTitle = messages.getString("WaterCoach.file_not_opened");
					String dialogMessage = TextUtils.format(messages.getString("WaterCoach.application_incorrect"), file.getPath());
					JOptionPane.showMessageDialog(null, dialogMessage, dialogTitle, JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				// if no file association exists, let the desktop open the file
				if (Desktop.isDesktopSupported())
				{
					Desktop d = Desktop.getDesktop();
					try
					{
						d.open(file);
					}
					catch (IOException e)
					{
						String dialogTitle = messages.getString("WaterCoach.file_not_opened");
						String dialogMessage = TextUtils.format(messages.getString("WaterCoach.application_incorrect"), file.getPath());
						JOptionPane.showMessageDialog(null, dialogMessage, dialogTitle, JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					String dialogTitle = messages.getString("WaterCoach.file_not_opened");
					String dialogMessage = TextUtils.format(messages.getString("WaterCoach.application_not_found"), file.getPath());
					JOptionPane.showMessageDialog(null, dialogMessage, dialogTitle, JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Show a message when executing the Frame
	 * 
	 * @param message
	 *            what message to be shown
	 */
	private void showMessage(String message)
	{
		//replace %fewsRegionDir% with regionDir
		String regionDirectory = null;
		try
		{
			regionDirectory = FewsInstance.getRegionDir().getCanonicalPath();
			// The canonical path is used as a replaceAll replacement, where a backslash is an
			// escape character. Doubling each one keeps it literal, so C:\fews is passed as
			// C:\\fews and inserted as C:\fews.
			regionDirectory = regionDirectory.replaceAll("\\\\", "\\\\\\\\");
		}
		catch (IOException e)
		{
			String messageTitle = messages.getString("WaterCoach.file_not_found");
			String information = messages.getString("WaterCoach.fews_region_dir_not_found");
			JOptionPane.showMessageDialog(null, information, messageTitle, JOptionPane.ERROR_MESSAGE);
		}
		
		message = message.replaceAll("(?i)%fewsRegionDir%", regionDirectory);
		message = message.replaceAll("(?i)\\$fewsRegionDir", regionDirectory);

		//replace %scenarioScriptDatabasePath% with the current scenarioDirectory
		String scenarioDirectory = null;
		try
		{
			scenarioDirectory = applicationConfig.getScenarioDatabasePath().getCanonicalPath();
			scenarioDirectory = scenarioDirectory.replaceAll("\\\\", "\\\\\\\\");
		}
		catch (IOException e)
		{
			String messageTitle = messages.getString("WaterCoach.file_not_found");
			String information = messages.getString("WaterCoach.scenario_dir_not_found");
			JOptionPane.showMessageDialog(null, information, messageTitle, JOptionPane.ERROR_MESSAGE);
		}
		
		message = message.replaceAll("(?i)%scenarioScriptDatabasePath%", scenarioDirectory);
		message = message.replaceAll("(?i)\\$scenarioScriptDatabasePath", scenarioDirectory);
		
		//log the message
		if (this.applicationConfig.getFewsEnvironment().getDataSource().getLocal().isEmbedded())
		{
            WaterCoachUtils.logManualMessage(this.applicationConfig.getFewsEnvironment().getSession().getId(), Level.INFO, message);
        }
		
		//run the workflow of this frame
		if ((workflow != null ) && (this.applicationConfig.getFewsEnvironment().getDataSource().getLocal().isEmbedded()))
		{
			WorkflowRunner workflowRunner = new WorkflowRunner(this.applicationConfig.getFewsEnvironment(), ScheduledWorkflows.NONE);
			workflowRunner.run(workflow);
		}
	}

	/**
	 * check whether all the conditions to be fulfilled to execute this frame returns true
	 * 
	 * @return true when all conditions are fulfilled
	 */
	public boolean conditionIsFulfilled()
	{
		boolean result = true;
		for (Condition condition : this.conditions)
		{
			if (condition != null)
			{
				// The && short-circuits: once a condition fails, isFulfilled is not called on the
				// remaining ones. Null entries are skipped, and an empty list counts as fulfilled.
				result = result && condition.isFulfilled();
			}
		}
		return result;
	}

	/**
	 * An empty level list, or an experience level of -1, admits the frame at every level;
	 * otherwise the level must be listed. With requiredLvls {1, 3}, level 2 is rejected and level
	 * 3 admitted.
	 */
	private boolean isFrameOfRequiredLevel()
	{
		if (this.requiredLvls.length == 0)
		{
			return true;
		}
		else if (this.applicationConfig.getExperienceLevel() == -1)
		{
			return true;
		}
		else
		{
			for (int i = 0; i < this.requiredLvls.length; i++)
				if (this.requiredLvls[i] == applicationConfig.getExperienceLevel())
					return true;
		}

		return false;
	}

}
