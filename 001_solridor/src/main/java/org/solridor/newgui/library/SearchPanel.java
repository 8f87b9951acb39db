/*
 * Shows a search field between a magnifier icon and a clickable delete icon, inside a rounded blue
 * border. It reports each distinct text value to one optional listener. Clicking the delete icon
 * empties the field, and the document listener reports that like any other edit.
 */
package org.solridor.newgui.library;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.solridor.ClassPathUtil;

public class SearchPanel extends JPanel
{
	public interface Listener
	{
		public void searchTextChanged(String searchText);
	}
	
	private JTextField searchField;
	private JLabel deleteLabel;
	private Listener listener;
	
	public SearchPanel()
	{
		initComponents();
	}
	
	private void initComponents()
	{
		try
		{
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createLineBorder(new Color(0,147,208), 1, true));

			JLabel magnifyLabel = new JLabel(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/search_2_bleu.png")));
			GridBagConstraints constraints = new GridBagConstraints();
			// The icons get weight 1 and the field gets 1000, so nearly all extra width goes to
			// the text field.
			constraints.weightx = 1;
			constraints.insets = new Insets(5,5,5,5);
			add(magnifyLabel, constraints);
			
			searchField = new JTextField();
			constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 1000;
			constraints.insets = new Insets(5,5,5,5);
			add(searchField, constraints);
			
			deleteLabel = new JLabel(new ImageIcon(ClassPathUtil.loadFileFromClassPath("icons/delete_bleu_16.png")));
			constraints = new GridBagConstraints();
			constraints.weightx = 1;
			constraints.insets = new Insets(5,5,5,5);
			add(deleteLabel, constraints);
			
			setOpaque(false);
		
			// Listeners are attached last because they reference searchField and deleteLabel,
			// which must already exist.
			initListeners();
		}
		catch(Throwable t)
		{
			// Any failure, such as an icon that cannot be loaded from the class path, is rethrown
			// unchecked, so the constructor declares no exceptions.
			throw new RuntimeException(t);
		}
	}
	
	private void initListeners()
	{
		deleteLabel.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					// Clearing the text fires the document listener below, so the listener hears
					// "" unless the field was already empty.
					searchField.setText("");
				}
			});
		
		searchField.getDocument().addDocumentListener(new DocumentListener()
			{
				// The last text sent to the listener. It is null at first, so the first document
				// event is always reported.
				private String previousValue;
				
				public void removeUpdate(DocumentEvent e)
				{
					manageEvent();
				}
	
				public void insertUpdate(DocumentEvent e)
				{
					manageEvent();
				}
	
				public void changedUpdate(DocumentEvent e)
				{
					manageEvent();
				}
				
				private void manageEvent()
				{
					String text = searchField.getText();
					// Attribute-only changedUpdate events and any other events that leave the text
					// unchanged are suppressed here, so the listener sees each distinct value
					// once.
					if(previousValue == null || !previousValue.equals(text))
					{
						previousValue = text;
						if(listener != null) listener.searchTextChanged(text);
					}
				}
			});
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
}
