/*
 * Displays log messages in a read-only text area, with the newest at the top. The panel makes
 * itself the single static target of SynchLogPanelLogAppender when built and clears that target in
 * close, so log events arrive through addNewMessage. The text is trimmed once it grows past a
 * million characters.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

import org.apache.log4j.Logger;

public class SynchLogPanel extends JPanel
{
	private static final Logger log = Logger.getLogger(SynchLogPanel.class);
	private FewsEnvironment context;
	private JTextArea textArea;
	private StringBuffer buffer;

	public SynchLogPanel(FewsEnvironment context)
	{
		if (context==null)
		{
			throw new IllegalArgumentException("No context available.");
		}
		this.context =context;
		init();
		// Replaces any panel registered earlier, since the appender holds only one target.
		SynchLogPanelLogAppender.setTarget(this);
	}

	private void init()
	{
		buffer = new StringBuffer(1000);
		setLayout(new BorderLayout());
		textArea = new JTextArea(buffer.toString());
		textArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		add(scrollPane,BorderLayout.CENTER);
		scrollPane.getViewport().add(textArea, null);
	}

	//called from log thread
	void addNewMessage(String message)
	{
		String text;
		//because of multithreading copy text and then
		// only make one update to text area because this is EXPENSIVE (GUI)
		synchronized (buffer)
		{
			text = buffer.toString();
			buffer.delete(0,buffer.length());
		}

		// Past 1,000,000 characters, everything from index 899,999 onwards is removed, leaving
		// 899,999 characters. Because new text goes in at the top, the oldest messages are the
		// ones dropped.
		if (textArea.getDocument().getLength()>1000000)
		{
			try
			{
				int maxSize = 900000;
				textArea.getDocument().remove(maxSize-1,textArea.getDocument().getLength()-maxSize+1);
			}
			catch(BadLocationException e)
			{
				throw new RuntimeException(e);
			}
		}

		textArea.insert(message+"\n", 0);
		textArea.insert(text, 1);
		// The caret is moved to the start so the view shows the newest message.
		textArea.setCaretPosition(0);
	}

	public void close()
	{
		SynchLogPanelLogAppender.setTarget(null);
	}
}
