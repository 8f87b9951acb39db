/*
 * Holds fixed facts about the device (four banks of six buttons, 2,097,152 KB of memory), plus the
 * colors, icons and file names the GUI derives from them. Bank colors are built once, when the
 * class loads, from four base colors. Button icons are loaded on first request and cached after
 * that.
 */
package org.solridor.newgui;

import java.awt.Color;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.solridor.ClassPathUtil;

/**
 * Class giving graphical information about the device
 * 
 */
public class DeviceStyleUtils {

	private static final int NB_BANKS = 4;

	private static final int NB_BUTTONS = 6;

	private static final int DEVICE_MEMORY_IN_KBYTES = 2 * 1024 * 1024;

	private static final String DEVICE_NAME = "LULI";

	private static ImageIcon[] buttonIcons;

	private static final float DESATURATION_FACTOR = 0.5f;

	/**
	 * Indexed by bank, 0 to 3. This array and notSelectedBankColors hold the same four desaturated
	 * colors, and an index outside 0..3 throws ArrayIndexOutOfBoundsException.
	 */
	private static Color[] selectedBankColors = {
			desaturate(new Color(117, 170, 219)),
			desaturate(new Color(140, 214, 0)),
			desaturate(new Color(252, 163, 17)),
			desaturate(new Color(232, 17, 45)), };

	private static Color[] notSelectedBankColors = {
			desaturate(new Color(117, 170, 219)),
			desaturate(new Color(140, 214, 0)),
			desaturate(new Color(252, 163, 17)),
			desaturate(new Color(232, 17, 45)), };

	/**
	 * Converts to HSB, halves only the saturation and keeps hue and brightness, so a color with
	 * saturation 0.8 comes back at 0.4 with the same brightness.
	 */
	private static final Color desaturate(Color color) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color
				.getBlue(), null);
		return Color.getHSBColor(hsb[0], hsb[1] * DESATURATION_FACTOR, hsb[2]);
	}

	/**
	 * Returns the selected bank color
	 * 
	 * @param index
	 * @return
	 */
	public static final Color getSelectedBankColor(int index) {
		return selectedBankColors[index];
	}

	/**
	 * Returns the not selected bank color
	 * 
	 * @param index
	 * @return
	 */
	public static final Color getNotSelectedBankColor(int index) {
		return notSelectedBankColors[index];
	}

	/**
	 * Loads icons/button1.png through icons/button6.png once, under the class lock, and returns
	 * the cached array on later calls; a read failure is rethrown unchecked.
	 */
	private static final synchronized ImageIcon[] getButtonsIcons() {
		if (buttonIcons == null) {
			buttonIcons = new ImageIcon[NB_BUTTONS];
			for (int i = 0; i < NB_BUTTONS; i++) {
				try {
					buttonIcons[i] = new ImageIcon(ClassPathUtil
							.loadFileFromClassPath("icons/button" + (i + 1)
									+ ".png"));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return buttonIcons;
	}

	/**
	 * The number of banks in the device
	 * 
	 * @return
	 */
	public static final int getNbBanks() {
		return NB_BANKS;
	}

	/**
	 * Returns the number of buttons for one bank
	 * 
	 * @return
	 */
	public static final int getNbButtons() {
		return NB_BUTTONS;
	}

	/**
	 * Returns the icon for a certain button
	 * 
	 * @param buttonIndex
	 *            position of the button
	 * 
	 * @return
	 */
	public static final ImageIcon getButtonIcon(int buttonIndex) {
		return getButtonsIcons()[buttonIndex];
	}

	/**
	 * Return the device memory in KBytes
	 *
	 * @return
	 */
	public static final int getDeviceMemoryInKBytes() {
		return DEVICE_MEMORY_IN_KBYTES;
	}
	
	/**
	 * Returns the file name on the device
	 * 
	 * @param bankIndex
	 * @param songIndex
	 * @return
	 */
	public static final String getFileName(int bankIndex, int songIndex) {
		// Numbers songs across banks at six per bank, then zero-pads single digits: bank 1, song 3
		// gives 9 and "09.pcm"; bank 2, song 0 gives 12 and "12.pcm".
		int index = bankIndex * getNbButtons() + songIndex;
		if (index < 10) {
			return "0" + index + ".pcm";
		} else {
			return index + ".pcm";
		}
	}
	
	/**
	 * Returns the device name
	 * 
	 * @return
	 */
	public static final String getDeviceName() {
		return DEVICE_NAME;
	}

}
