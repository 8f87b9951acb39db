/*
 * Shows a background image with one panel centred over it in a JLayeredPane. Each changeComponents
 * call clears the pane and lays both out again at the image's size.
 */
package org.solridor.newgui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * This panel represents a background picture plus a central panel that will be
 * displayed with all it's details<br>
 * Only one central panel can be set at a time.
 * 
 * 
 */
public class LayeredPanel extends JPanel {

	private Icon background;

	private JPanel panelToDisplay;

	private JLayeredPane layer;

	/**
	 * Constructs a layered panel
	 */
	public LayeredPanel() {
		initComponents();
	}

	private void initComponents() {
		this.layer = new JLayeredPane();
		setLayout(new BorderLayout());
		add(layer, BorderLayout.CENTER);
	}

	/**
	 * Change the component which will be displayed
	 * 
	 * @param newBackground
	 * @param panelToDisplay
	 */
	public void changeComponents(Icon newBackground, JPanel panelToDisplay) {
		int width = newBackground.getIconWidth();
		int height = newBackground.getIconHeight();
		// The image size becomes the pane's preferred size, so the panel grows to fit the
		// snapshot.
		layer.setPreferredSize(new Dimension(width, height));
		
		layer.removeAll();

		this.background = newBackground;
		this.panelToDisplay = panelToDisplay;

		JLabel label = new JLabel(background);
		// JLayeredPane places children only by explicit bounds, so both the label and the panel
		// need setBounds. The label at layer -1 sits below the panel, which goes in on the default
		// layer 0.
		label.setBounds(0, 0, width, height);
		layer.add(label, new Integer(-1));

		int panelWidth = Math.min(this.panelToDisplay.getPreferredSize().width,
				width);
		int panelHeight = Math.min(
				this.panelToDisplay.getPreferredSize().height, height);
		// The panel is clamped to the image and centred: an 800 by 600 image with a 300 by 200
		// panel gives bounds (250, 200, 300, 200).
		int panelX = (width - panelWidth) / 2;
		int panelY = (height - panelHeight) / 2;
		this.panelToDisplay.setBounds(panelX, panelY, panelWidth, panelHeight);

		layer.add(panelToDisplay, 0);
	}

}
