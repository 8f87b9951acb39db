/*
 * Switches the window between the live application and a dialog drawn over a greyed snapshot of
 * it, using a two-card CardLayout. switchToDialog paints the application panel into an image,
 * darkens and desaturates it, hands it with the dialog to LayeredPanel and shows that card.
 * switchToApplication shows the application card again. Both methods move onto the event thread
 * first, and while a dialog is up the window's close button does nothing.
 */
package org.solridor.newgui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.solridor.newgui.panels.ErrorPanel;
import org.solridor.newgui.panels.MessagePanel;
import org.solridor.newgui.panels.OKPanel;

/**
 * Panel containing the dialogs on top of the application
 * 
 *
 */
public class DialogPanel extends JPanel {

	private static final Logger log = Logger.getLogger(DialogPanel.class);
	
	private static final String APPLICATION = "APPLICATION";

	private static final String DIALOG = "DIALOG";

	private CardLayout layout;

	private ApplicationPanel applicationPanel;

	private LayeredPanel layeredPanel;
	
	private JFrame mainFrame;

	/**
	 * Initializes the panel with an element to show other than dialogs
	 * 
	 * @param applicationPanel
	 * @param layeredPanel
	 * @param mainFrame
	 */
	public DialogPanel(ApplicationPanel applicationPanel,
			LayeredPanel layeredPanel, JFrame mainFrame) {
		this.applicationPanel = applicationPanel;
		this.layeredPanel = layeredPanel;
		this.mainFrame = mainFrame;
		initComponents();
	}

	private void initComponents() {
		setOpaque(false);
		layout = new CardLayout();
		setLayout(layout);
		add(applicationPanel, APPLICATION);
		add(layeredPanel, DIALOG);
	}

	/**
	 * Shows an OK error in a CENTER window
	 * 
	 * @param title
	 *            of the error message
	 * @param message
	 *            of the error message
	 * @param listener
	 *            of the button or null
	 */
	public void switchToError(String title, String message,
			ActionListener listener) {
		ErrorPanel panel = new ErrorPanel(title, message);
		// With no listener given, OK just returns to the application. A supplied listener replaces
		// that behaviour, so it must call switchToApplication itself if the dialog should close.
		if (listener != null) {
			panel.getOKButton().addActionListener(listener);
		} else {
			panel.getOKButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchToApplication();
				}
			});
		}
		switchToDialog(panel);
	}

	/**
	 * Shows an OK message in a CENTER window
	 * 
	 * @param title
	 *            of the message
	 * @param message
	 *            of the message
	 * @param listener
	 *            of the button or null
	 */
	public void switchToOKMessage(String title, String message,
			ActionListener listener) {
		OKPanel panel = new OKPanel(title, message);
		if (listener != null) {
			panel.getOKButton().addActionListener(listener);
		} else {
			panel.getOKButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchToApplication();
				}
			});
		}
		switchToDialog(panel);
	}
	
	/**
	 * Shows a message without closing it
	 * 
	 * @param title
	 * @param message
	 */
	public void switchToMessage(String title, String message) {
		// No button listener is attached here, so closing this dialog is left to a later
		// switchToApplication call.
		MessagePanel panel = new MessagePanel(title, message);
		switchToDialog(panel);
	}

	/**
	 * Displays a dialog. The application stays "alive" behind.<br>
	 * It is up to the dialog (the components shown inside) to call the method
	 * {@link #switchToApplication()} for going back to the application
	 * 
	 * @param dialogPanel
	 */
	public void switchToDialog(final JPanel dialogPanel) {
		// Off the event thread, the call re-runs itself there and blocks until it finishes; an
		// interruption or an exception in that run is only logged.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						switchToDialog(dialogPanel);
					}
				});
			} catch (Exception e) {
				log.error("Error: " + e,e);
			}
			return;
		}
		
		// The application panel must already have a non-zero size, because BufferedImage rejects a
		// zero width or height.
		BufferedImage bufImage = new BufferedImage(applicationPanel.getSize().width,
				applicationPanel.getSize().height, BufferedImage.TYPE_INT_RGB);

		// The panel is made opaque on white only for this paint, so its transparent areas come out
		// white instead of black in the RGB image; it is made transparent again right after.
		applicationPanel.setBackground(Color.WHITE);
		applicationPanel.setOpaque(true);
		applicationPanel.paint(bufImage.getGraphics());
		applicationPanel.setOpaque(false);

		DesaturateFilter filter = new DesaturateFilter();
		ImageProducer prod = new FilteredImageSource(bufImage.getSource(),
				filter);
		Image disabled = Toolkit.getDefaultToolkit().createImage(prod);

		ImageIcon imageIcon = new ImageIcon(disabled);
		
		layeredPanel.changeComponents(imageIcon, dialogPanel);

		layout.show(this, DIALOG);
		
		// Ignoring the close button stops the window from quitting while a dialog waits;
		// switchToApplication restores exit on close.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Resets the size of this panel
	 * 
	 */
	public void resetSize() {
		// Sets an explicit preferred size equal to the application panel's, so the larger
		// snapshot-sized dialog card no longer decides this panel's preferred size.
		layeredPanel.setSize(new Dimension(1, 1));
		setSize(applicationPanel.getPreferredSize());
		setPreferredSize(applicationPanel.getPreferredSize());
	}

	/**
	 * Goes back to the initial application
	 * 
	 */
	public void switchToApplication() {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						switchToApplication();
					}
				});
			} catch (Exception e) {
				log.error("Error: "+e,e);
			}
			return;
		}
		layout.show(this, APPLICATION);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	private static final class DesaturateFilter extends RGBImageFilter {
		/**
		 * For each pixel, brightness is multiplied by 0.66 and saturation is halved, so white
		 * (255,255,255) becomes grey (168,168,168); the result is always fully opaque.
		 */
		public int filterRGB(int x, int y, int rgb) {
			int r = (rgb >> 16) & 0xff;
			int g = (rgb >> 8) & 0xff;
			int b = rgb & 0xff;
			float[] hsv = Color.RGBtoHSB(r, g, b, null);
			hsv[2] *= 0.66f;
			hsv[1] *= 0.5f;
			return Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]);
		}
	}

}
