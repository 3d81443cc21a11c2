/*
 * Shows a labelled combo box for choosing the correlation display config file, backed directly by
 * a DisplayCorrelationEventSelectionModel rather than a copied list. The combo box model reads the
 * size, the elements and the current selection from that model on every call. A new choice is
 * forwarded to the model, and failures are reported through the error handler.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataListener;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.VerticalFlowLayout;

public class DisplayConfigSelectionPanel extends JPanel {

	private final DisplayCorrelationEventSelectionModel model;

	private final Messages messages;
	private final ErrorHandler errorHandler;

	public DisplayConfigSelectionPanel( DisplayCorrelationEventSelectionModel model, ErrorHandler errorHandler ) {
		if( model == null ) {
			throw new IllegalArgumentException( "model == null" );
		}
		if( errorHandler == null ) {
			throw new IllegalArgumentException( "errorHandler == null" );
		}
		this.model = model;
		this.errorHandler = errorHandler;
		messages = CorrelationDialog.getLanguage();
		init();
	}

	private void init() {

		setLayout( new VerticalFlowLayout() );

		final JLabel configLabel = new JLabel();
		configLabel.setText( messages.getString( "CorrelationDialog.21" ) );
		final JComboBox configCombo = new JComboBox<>();
		configLabel.setLabelFor( configCombo );
		configLabel.setDisplayedMnemonic( messages.getMnemonic( "CorrelationDialog.21" ) );

		configCombo.setModel( new ComboBoxModel<ConfigFileWrapper>() {
			// Exceptions from the model are shown through the error handler instead of propagating
			// out of the combo box.
			public void setSelectedItem( Object object ) {
				try {
					model.setSelectedConfigFile( ((ConfigFileWrapper)object).getConfigFile() );
				} catch( Exception e ) {
					errorHandler.setErrorMessage( e.getMessage() );
				}
			}
			// A fresh wrapper is returned on each call; it still matches the list elements because
			// ConfigFileWrapper.equals compares the wrapped files by identity.
			public Object getSelectedItem() {
				return new ConfigFileWrapper( model.getSelectedConfigFile() );
			}
			public int getSize() {
				return model.getCorrelationDisplayConfigFiles().size();
			}
			public ConfigFileWrapper getElementAt( int i ) {
				return new ConfigFileWrapper( (ConfigFile) model.getCorrelationDisplayConfigFiles().get( i ) );
			}
			// Listener registration is ignored, so the combo box receives no data change events
			// and depends on re-reading the model each time it asks.
			public void addListDataListener( ListDataListener listDataListener ) { }
			public void removeListDataListener( ListDataListener listDataListener ) { }
		} );

		add( configLabel );
		add( configCombo );
	}
}
