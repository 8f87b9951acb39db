/*
 * Shows a labelled combo box for choosing how songs are grouped: none, by album or by author. It
 * reports each real change of choice to one optional listener.
 */
package org.solridor.newgui.library;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solridor.text.TextRepository;

public class GroupingPanel extends JPanel
{
	public interface Listener
	{
		public void groupingOptionChanged(GroupingOption newOption);
	}
	
	public enum GroupingOption
	{
		NONE("None"),
		ALBUM("Album"),
		AUTHOR("Author");
		
		private String printedText;
		
		/**
		 * The text is looked up once, when the enum class is initialised. The localisation in
		 * effect at that moment is kept for the life of the program.
		 */
		GroupingOption(String textId)
		{
			printedText = TextRepository.getText(textId);
		}
		
		/**
		 * JComboBox uses toString to render items, so the combo shows the localised text.
		 */
		public String toString()
		{
			return printedText;
		}
	}
	
	private JComboBox<GroupingOption> groupingCombo;
	private Listener listener;
	
	public GroupingPanel()
	{
		initComponents();
		initListeners();
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	private void initComponents()
	{
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JLabel groupingLabel = new JLabel(TextRepository.getText("Grouping"));
		add(groupingLabel);
	
		groupingCombo = new JComboBox<>(new GroupingOption[]{GroupingOption.NONE, GroupingOption.ALBUM, GroupingOption.AUTHOR});
		// This runs before initListeners attaches the action listener, so the initial NONE
		// selection notifies no one.
		groupingCombo.setSelectedItem(GroupingOption.NONE);
		add(groupingCombo);
		
		setOpaque(false);
	}
	
	private void initListeners()
	{
		groupingCombo.addActionListener(new ActionListener()
			{
				// It starts as null, so the first action is always reported. After that,
				// re-selecting the already chosen item fires an action but is filtered out here.
				private GroupingOption previousOption;
				public void actionPerformed(ActionEvent e)
				{
					GroupingOption option = (GroupingOption)groupingCombo.getSelectedItem();
					if(previousOption == null || !previousOption.equals(option))
					{
						previousOption = option;
						// Changes made before setListener is called are still recorded in
						// previousOption but are not delivered.
						if(listener != null) listener.groupingOptionChanged(option);
					}
				}
			});
	}
}
