/*
 * Renders Integer cell values as a percentage progress bar inside a panel and any other value as
 * plain text. A single bar and panel are reused for every cell, so each call sets colours, UI,
 * value and label again. At 100 the bar uses the finished colour; below that it uses the progress
 * colour.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;

/**
 * Progress cell renderer
 */
public class ProgressCellRenderer extends DefaultTableCellRenderer
	{
	private final JProgressBar progressBar = new JProgressBar();
	private final JPanel panel = new JPanel(new BorderLayout());

	public ProgressCellRenderer()
		{
		setOpaque(true);
		progressBar.setStringPainted(true);
		panel.add(progressBar);
		}

	@SuppressWarnings("MagicNumber")
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
	                                               final boolean hasFocus, final int row, final int column)
		{
		if (value instanceof Integer)
			{
			final int intValue = ((Integer)value).intValue();
			if (intValue == 100)
				{
				progressBar.setForeground(PredefinedColor.STATUS_BAR_FINISHED.getColor());
				// BasicProgressBarUI uses the selection background for label text over the
				// unfilled part and the selection foreground for text over the filled part, so
				// these overrides keep the label readable against the bar colours.
				BasicProgressBarUI ui = new BasicProgressBarUI()
				{
				protected Color getSelectionBackground()
					{
					return PredefinedColor.STATUS_BAR_PROGRESS.getColor();
					}

				protected Color getSelectionForeground()
					{
					return PredefinedColor.TEXT_BACKGROUND.getColor();
					}
				};
				progressBar.setUI(ui);
				}
			else
				{
				progressBar.setForeground(PredefinedColor.STATUS_BAR_PROGRESS.getColor());
				BasicProgressBarUI ui = new BasicProgressBarUI()
				{
				protected Color getSelectionBackground()
					{
					return PredefinedColor.STATUS_BAR_FINISHED.getColor();
					}

				protected Color getSelectionForeground()
					{
					return PredefinedColor.TEXT.getColor();
					}
				};
				progressBar.setUI(ui);
				}
			progressBar.setMaximum(100);
			progressBar.setValue(intValue);
			progressBar.setString(intValue+"%");
			return panel;
			}
		// A null value gives an empty text cell; other values show their toString.
		super.getTableCellRendererComponent(table, value == null ? null : value.toString(), isSelected, hasFocus, row, column);
		return this;
		}

	public void updateUI()
		{
		super.updateUI();
		// The superclass constructor calls updateUI before this class's fields are set, so panel
		// can still be null here.
		if (panel != null)
			SwingUtilities.updateComponentTreeUI(panel);
		}
	}
