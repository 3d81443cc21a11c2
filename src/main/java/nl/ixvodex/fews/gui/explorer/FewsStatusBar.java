package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar with labels, each associated with a field key.
  */
public class FewsStatusBar extends JPanel
{
	private static final Color LABEL_HOVER_COLOR = Color.BLUE;
	
	/**
	 * Insertion order keeps the labels laid out left to right in the order the fields were added.
	 */
	private Map labelsMap = new LinkedHashMap();
	
	public FewsStatusBar()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	void jbInit() throws Exception
	{
		setBorder(BorderFactory.createEtchedBorder());
		
		setMinimumSize(new Dimension(30, 30));
		setPreferredSize(new Dimension(30, 30));

		addComponentListener(new ComponentAdapter() {
			 public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			 }
		   });
	   // With no layout manager, paintLabels positions every label, so it must be rerun on each
	   // resize and on each label change.
	   setLayout(null);
		
	}

	/*
	 *  On resize, paint/repaint the statusbar
	 */
	void this_componentResized(ComponentEvent e)
	{
		// Skipped when empty, because the width sum used as a divisor would be zero.
		if (labelsMap.size() > 0)
			paintLabels();
	}
    

	/*
	 * Set initial properties of the label
	 * 
	 * @param label label object
	 */  
	private void labelInitialize(JLabel label)
	{
		label.setBorder(BorderFactory.createLoweredBevelBorder());
		label.setPreferredSize(new Dimension(21, 21));
		// Placeholder bounds; paintLabels replaces them.
		label.setBounds(new Rectangle(2, 2, 21, 26));
	}
	
	/*
	 * Get the width of the label string
	 * 
	 * @param label label object
	 * 
	 * @return string width
	 */  
	private int labelGetWidth(JLabel label)
	{
		String text = label.getText();
		Font labelFont = label.getFont();
		FontMetrics fontMetr = label.getFontMetrics(labelFont);
		int strWidth = fontMetr.stringWidth(text);
		
		return strWidth;
	}

	/*
	 * Set bounds of the label
	 * 
	 * @param label label object
	 * @param x horizontal position
	 * @param width label width 
	 */  
	private void labelSetBounds(JLabel label, int x, int width)
	{
		label.setBounds(new Rectangle(x, 2, width, 26));
	}
	
	/*
	 * Paint or repaint the labels
	 */ 
	private void paintLabels()
	{
		// Reserves a 2 px gap per label.
		int sbWidth = getWidth() - labelsMap.size() * 2;
		
		int labelsWidth = 0;
		
		for (Iterator iterator = labelsMap.values().iterator(); iterator.hasNext();)
		{
			JLabel label = (JLabel) iterator.next();
			
			labelsWidth += labelGetWidth(label);
		}
		
		// Scales every label by the same factor so the texts share the bar in proportion to their
		// widths. For example, a 406 px bar with 3 labels leaves 400. Text widths 100, 50 and 50
		// sum to 200, so the factor is 2.0, giving widths 200, 100 and 100 at x = 2, 204 and 306.
		float factor = (float) sbWidth / labelsWidth;

	
		int xPos = 2;
		
		for (Iterator iterator = labelsMap.values().iterator(); iterator.hasNext();)
		{
			JLabel label = (JLabel) iterator.next();
		
			int width = labelGetWidth(label);
			
			labelSetBounds(label, xPos, (int) (width * factor));
			// Reads back the width just set, so truncation by the int cast carries into the next
			// position.
			xPos = xPos + label.getWidth() + 2;
				
		}
	}
	
	/*
	 * Add labels to the statusBar
	 */ 
	private void addLabelsToStatusBar()
	{
		for (Iterator iterator = labelsMap.values().iterator(); iterator.hasNext();)
		{
		    JLabel label = (JLabel) iterator.next();

		    add(label, null);
		}
	}

	/*
	 * Add a label to the statusbar
	 * 
	 * @param text text string 
	 * @param fieldKey key associated with the label
	 */ 
	public void addField(String text, String fieldKey)
	{
		addField(text, fieldKey, null);
	}

	/*
	 * Add a label to the statusbar
	 * 
	 * @param text text string 
	 * @param fieldKey key associated with the label
	 * @param listener MouseListener to be added to the JLabel
	 */
	public void addField(String text, String fieldKey, MouseListener listener)
	{
		// If no fieldkey to make mapping, do not add label
		if (fieldKey != null)
		{	
			// If the label text is set to null, use empty space 
			if (text == null)
				text = " ";
			
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			// Create label, set label properties and add it to list
			if (label == null)
			{
				// All labels are removed and re-added in map order, so the component order matches
				// labelsMap.
				removeAll();
				
				label = new JLabel(text);	
				labelInitialize(label);
	
				// A null listener is ignored by AWT. The hover colour is added only when a
				// listener is given, marking clickable labels.
				label.addMouseListener(listener);
				if (listener != null)
					label.addMouseListener(new MouseHoverListener());
				labelsMap.put(fieldKey, label);
	
				addLabelsToStatusBar();
			
				paintLabels();	
			}
		}
	}
	
	private class MouseHoverListener extends MouseAdapter
	{
		public void mouseEntered(MouseEvent e)
		{
			JLabel label = (JLabel)e.getSource();
			label.setForeground(LABEL_HOVER_COLOR);
		}
		
		public void mouseExited(MouseEvent e)
		{
			JLabel label = (JLabel)e.getSource();
			// null reverts to the foreground inherited from the parent.
			label.setForeground(null);
		}
	}

	/*
	 * Remove a label from the statusbar
	 * 
	 * @param fieldKey key associated with the label
	 */ 
	public void removeField(String fieldKey)
	{
		if (labelsMap.size() > 0 && fieldKey != null)
		{
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				removeAll();
				labelsMap.remove(fieldKey);
				
				addLabelsToStatusBar();
				
			    paintLabels();	
			}
		}
	}
   
	/*
	 * Remove all labels from the statusbar
	 */ 
	public void removeFields()
	{
		if (labelsMap.size() > 0)
		{
			removeAll();
			labelsMap.clear();
		}
	}

	/*
	 * Set text of the label
	 * 
	 * @param text text string 
	 * @param fieldKey key associated with the label
	 */ 
	public void setText(String text, String fieldKey)
	{
		if (fieldKey != null)
		{	
			// If the label text is set to null, use empty space 
			if (text == null)
				text = " ";
			
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				label.setText(text);
				// Only repaints; widths stay as last computed until the next add, remove or
				// resize.
				label.repaint();
			}
		}
	}

	/*
	 * Set icon of the label
	 * 
	 * @param icon label icon
	 * @param fieldKey key associated with the label
	 */
	public void setIcon(Icon icon, String fieldKey)
	{
		if (fieldKey != null)
		{	
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				label.setIcon(icon);
				label.repaint();
			}
		}
	}

	/*
	 * Set background color of the label
	 * 
	 * @param bg background color
	 * @param fieldKey key associated with the label
	 */
	public void setBackground(Color bg, String fieldKey)
	{
		if (fieldKey != null)
		{	
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				label.setBackground(bg);
				// A JLabel does not paint its background unless it is opaque.
				label.setOpaque(true);
				label.repaint();
			}
		}
	}

	/*
	 * Set foreground color of the label
	 * 
	 * @param fg Foreground color
	 * @param fieldKey key associated with the label
	 */
	public void setForeground(Color fg, String fieldKey)
	{
		if (fieldKey != null)
		{	
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				label.setForeground(fg);
				// From here on, the label also paints its background.
				label.setOpaque(true);
				label.repaint();
			}
		}
	}

	/*
	 * Set the tool tip for the label
	 * 
	 * @param text ToolTip string
	 * @param fieldKey key associated with the label
	 */
	public void setToolTip(String text, String fieldKey)
	{
		if (fieldKey != null)
		{	
			JLabel label = (JLabel) labelsMap.get(fieldKey);
			
			if (label != null)
			{
				label.setToolTipText(text);
				label.setOpaque(true);
				label.repaint();
			}
		}
	}
	
  }
