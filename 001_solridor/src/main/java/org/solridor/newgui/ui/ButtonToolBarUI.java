/*
 * Paints toolbar buttons with a custom frame and gradient fill instead of the plain Basic look.
 * paint draws a rollover frame for a hovered idle button, then calls BasicButtonUI, which calls
 * paintButtonPressed for an armed, pressed button before drawing icon and text on top. Both
 * painters build the same shape from the clip rectangle: edge lines, shaded corner pixels, and
 * fills split at a height named endLight. Colours are HSB, with hue in degrees and saturation and
 * brightness in percent, converted by toRGB. Preferred size is the icon plus a 2-pixel margin each
 * side.
 */
package org.solridor.newgui.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.plaf.basic.BasicButtonUI;

public class ButtonToolBarUI extends BasicButtonUI {

	@Override
	public void paint(Graphics g, JComponent c) {
	    AbstractButton button = (AbstractButton) c;
	    ButtonModel model = button.getModel();
	    
        // The rollover frame is skipped while the button is armed or pressed. In that state the
        // pressed look from super.paint takes its place, so the two are never drawn together.
        if (model.isRollover() && !model.isArmed() && !model.isPressed()) {
        	paintRollover(g);
        }
        
        // Runs after the rollover frame, so the icon and text that BasicButtonUI paints land on
        // top of it.
        super.paint(g, c);
	}

	/**
	 * Hue is in degrees (0–360); saturation and brightness are in percent (0–100). toRGB turns
	 * these into a Color. The painters derive their tints by lowering the saturation or raising
	 * the brightness of this base.
	 */
	private static final int BASIC_BLUE_HUE = 198; 
	private static final int BASIC_BLUE_SATURATION = 100; 
	private static final int BASIC_BLUE_VALUE = 82; 

	/**
	 * Only the brightness differs from the rollover base, which gives the pressed frame a darker
	 * edge of the same hue and saturation.
	 */
	private static final int BASIC_BLUE_PRESSED_VALUE = 65; 
	
	protected void paintRollover(Graphics g) {
		// All geometry comes from the clip rectangle. The frame fits the button only when the
		// whole button is being repainted.
		Rectangle clipBounds = g.getClipBounds();
		
		// The corners use up to 3 pixels from each side, so a region smaller than 6 pixels in
		// either direction gets no frame at all.
		if (clipBounds.width<6 || clipBounds.height<6) {
			return;
		}

        // Edge lines stop 2 pixels short of each corner. The corner pixels drawn next give the
        // frame rounded ends.
        Color borderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION, BASIC_BLUE_VALUE);
        g.setColor(borderColor);
        g.drawLine(clipBounds.x+2, 0, clipBounds.x+clipBounds.width-3, 0);
        g.drawLine(0, clipBounds.y+2, 0, clipBounds.y+clipBounds.height-3);
        g.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-1, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-1);
        g.drawLine(clipBounds.x+clipBounds.width-1, clipBounds.y+2, clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-3);
        
        // At saturation 66 instead of 100, these pixels blend each edge's ends into the corner,
        // one pixel from it along both edges.
        Color borderExtremity = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-34, BASIC_BLUE_VALUE);
        g.setColor(borderExtremity);
        g.drawLine(clipBounds.x+1, 0, clipBounds.x+1, 0);
        g.drawLine(clipBounds.x+clipBounds.width-2, 0, clipBounds.x+clipBounds.width-2, 0);
        g.drawLine(clipBounds.x, 1, clipBounds.x, 1);
        g.drawLine(clipBounds.x+clipBounds.width-1, 1, clipBounds.x+clipBounds.width-1, 1);
        g.drawLine(clipBounds.x, clipBounds.y+clipBounds.height-2, clipBounds.x, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-1, clipBounds.x+1, clipBounds.y+clipBounds.height-1);
        g.drawLine(clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-1, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-1);
        
        // The diagonal pixel just inside each of the four corners, lighter still, at saturation 60
        // and brightness 90.
        Color borderAngle = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-40, 90);
        g.setColor(borderAngle);
        g.drawLine(clipBounds.x+1, 1, clipBounds.x+1, 1);
        g.drawLine(clipBounds.x+clipBounds.width-2, 1, clipBounds.x+clipBounds.width-2, 1);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-2, clipBounds.x+1, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-2);

        // A near-white tint (saturation 10, brightness 98) on the two pixels beside each corner's
        // diagonal pixel, top and bottom. This softens the inner curve.
        Color borderAngleLight = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-90, 98);
        g.setColor(borderAngleLight);
        g.drawLine(clipBounds.x+2, 1, clipBounds.x+2, 1);
        g.drawLine(clipBounds.x+clipBounds.width-3, 1, clipBounds.x+clipBounds.width-3, 1);
        g.drawLine(clipBounds.x+1, 2, clipBounds.x+1, 2);
        g.drawLine(clipBounds.x+clipBounds.width-2, 2, clipBounds.x+clipBounds.width-2, 2);

        g.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-2, clipBounds.x+2, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-3, clipBounds.x+1, clipBounds.y+clipBounds.height-3);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-3, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-3);

        // The split between the upper and lower fill bands. With a 28-pixel height: 33*28 = 924,
        // and 924/70.0 = 13.2, which truncates to 13.
        int endLight = (int)(33*clipBounds.height/70.0);
        Graphics2D g2 = (Graphics2D)g;
        // The original paint is kept so it can be restored after the gradient fills, before
        // drawing plain-colour pixels again.
        Paint originalPaint = g2.getPaint();

		Color lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-98, 100);
        g.setColor(lightBorderColor);
        g.drawLine(clipBounds.x+3, 1, clipBounds.x+clipBounds.width-4, 1);
        
		Color darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-96, 100);
        // The inner left and right columns shade from saturation 2 at y = 3 down to saturation 4
        // at endLight.
        g2.setPaint(new GradientPaint(clipBounds.x+1, 3f, lightBorderColor, clipBounds.x+1, endLight, darkerBorderColor));
        g2.fillRect(clipBounds.x+1, 3, clipBounds.x+1, endLight);
        g2.setPaint(new GradientPaint(clipBounds.x+clipBounds.width-2, 3f, lightBorderColor, clipBounds.x+clipBounds.width-2, endLight, darkerBorderColor));
        g2.fillRect(clipBounds.x+clipBounds.width-2, 3, 1, endLight);
        
        // The lower column band starts at the colour the upper band ended with, so the columns
        // have no visible step at endLight.
        lightBorderColor = darkerBorderColor;
		darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-94, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+1, endLight+1, lightBorderColor, clipBounds.x+1, clipBounds.y+clipBounds.height-4, darkerBorderColor));
        g2.fillRect(clipBounds.x+1, endLight+1, clipBounds.x+1, clipBounds.y+clipBounds.height-endLight-4);
        g2.setPaint(new GradientPaint(clipBounds.x+clipBounds.width-2, endLight+1, lightBorderColor, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-4, darkerBorderColor));
        g2.fillRect(clipBounds.x+clipBounds.width-2, endLight+1, 1, clipBounds.y+clipBounds.height-endLight-4);
        
        g2.setPaint(originalPaint);

        // The inner bottom line takes the colour the lower column band ends with (saturation 6),
        // so it joins the columns.
        g2.setColor(darkerBorderColor);
        g.drawLine(clipBounds.x+3, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-4, clipBounds.y+clipBounds.height-2);
        
        // The main upper fill runs from saturation 8 at y = 2 to 14 at endLight, which is lighter
        // than the lower band below it.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-92, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-86, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+2, 2f, lightBorderColor, clipBounds.x+2, endLight, darkerBorderColor));
        g2.fillRect(clipBounds.x+2, 2, clipBounds.width-4, endLight);

        // The lower fill starts at endLight with a clearly stronger tint, saturation 25 to 32. The
        // jump from 14 to 25 gives the two-tone look.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-75, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-68, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+2, clipBounds.y+endLight, lightBorderColor, clipBounds.x+2, clipBounds.y+clipBounds.height-2, darkerBorderColor));
        g2.fillRect(clipBounds.x+2, clipBounds.y+endLight, clipBounds.width-4, clipBounds.y+clipBounds.height-endLight-2);
        
        g2.setPaint(originalPaint);

        // These two tints match the column gradient ends, so the inner corner pixels blend with
        // the columns beside them.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-98, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-94, 100);

        g2.setColor(lightBorderColor);
        g2.drawLine(clipBounds.x+2, 2, clipBounds.x+2, 2);
        g2.drawLine(clipBounds.x+clipBounds.width-3, 2, clipBounds.x+clipBounds.width-3, 2);
        
        
        g2.setColor(darkerBorderColor);
        g2.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-3, clipBounds.x+2, clipBounds.y+clipBounds.height-3);
        g2.drawLine(clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-3, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-3);
	}
	
	/**
	 * BasicButtonUI.paint calls this only for a button that is both armed and pressed. The frame
	 * layout is the same as the rollover frame, with different colours.
	 */
	@Override
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		Rectangle clipBounds = g.getClipBounds();
		
		if (clipBounds.width<6 || clipBounds.height<6) {
			return;
		}

        
        // At brightness 65 instead of 82, the pressed edge is darker than the rollover edge.
        Color borderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION, BASIC_BLUE_PRESSED_VALUE);
        g.setColor(borderColor);
        g.drawLine(clipBounds.x+2, 0, clipBounds.x+clipBounds.width-3, 0);
        g.drawLine(0, clipBounds.y+2, 0, clipBounds.y+clipBounds.height-3);
        g.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-1, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-1);
        g.drawLine(clipBounds.x+clipBounds.width-1, clipBounds.y+2, clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-3);

        Color borderExtremity = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-34, BASIC_BLUE_PRESSED_VALUE);
        g.setColor(borderExtremity);
        g.drawLine(clipBounds.x+1, 0, clipBounds.x+1, 0);
        g.drawLine(clipBounds.x+clipBounds.width-2, 0, clipBounds.x+clipBounds.width-2, 0);
        g.drawLine(clipBounds.x, 1, clipBounds.x, 1);
        g.drawLine(clipBounds.x+clipBounds.width-1, 1, clipBounds.x+clipBounds.width-1, 1);
        g.drawLine(clipBounds.x, clipBounds.y+clipBounds.height-2, clipBounds.x, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-1, clipBounds.x+1, clipBounds.y+clipBounds.height-1);
        g.drawLine(clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-1, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-1, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-1);

        Color borderAngle = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-40, 71);
        g.setColor(borderAngle);
        g.drawLine(clipBounds.x+1, 1, clipBounds.x+1, 1);
        g.drawLine(clipBounds.x+clipBounds.width-2, 1, clipBounds.x+clipBounds.width-2, 1);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-2, clipBounds.x+1, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-2);

        Color borderAngleLight = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-90, 78);
        g.setColor(borderAngleLight);
        g.drawLine(clipBounds.x+2, 1, clipBounds.x+2, 1);
        g.drawLine(clipBounds.x+clipBounds.width-3, 1, clipBounds.x+clipBounds.width-3, 1);
        g.drawLine(clipBounds.x+1, 2, clipBounds.x+1, 2);
        g.drawLine(clipBounds.x+clipBounds.width-2, 2, clipBounds.x+clipBounds.width-2, 2);

        g.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-2, clipBounds.x+2, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-2);
        g.drawLine(clipBounds.x+1, clipBounds.y+clipBounds.height-3, clipBounds.x+1, clipBounds.y+clipBounds.height-3);
        g.drawLine(clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-3, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-3);

        // The pressed look splits lower than the rollover one. With a 28-pixel height: 37*28 =
        // 1036, and 1036/70.0 = 14.8, which truncates to 14.
        int endLight = (int)(37*clipBounds.height/70.0);
        Graphics2D g2 = (Graphics2D)g;
        Paint originalPaint = g2.getPaint();

		Color lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-85, 80);
        g.setColor(lightBorderColor);
        g.drawLine(clipBounds.x+3, 1, clipBounds.x+clipBounds.width-4, 1);
        
		Color darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-76, 80);
        g2.setPaint(new GradientPaint(clipBounds.x+1, 3f, lightBorderColor, clipBounds.x+1, endLight, darkerBorderColor));
        // The height is endLight-3 because the band starts at y = 3, so it ends at endLight. The
        // lower band below starts at that row.
        g2.fillRect(clipBounds.x+1, 3, clipBounds.x+1, endLight-3);
        g2.setPaint(new GradientPaint(clipBounds.x+clipBounds.width-2, 3f, lightBorderColor, clipBounds.x+clipBounds.width-2, endLight, darkerBorderColor));
        g2.fillRect(clipBounds.x+clipBounds.width-2, 3, 1, endLight-3);
        
        // Unlike the rollover frame, the lower column band does not continue the upper band's end
        // colour. It starts at saturation 39, brightness 80, and ends fully bright.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-61, 80);
		darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-50, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+1, endLight, lightBorderColor, clipBounds.x+1, clipBounds.y+clipBounds.height-4, darkerBorderColor));
        g2.fillRect(clipBounds.x+1, endLight, clipBounds.x+1, clipBounds.height-endLight-3);
        g2.setPaint(new GradientPaint(clipBounds.x+clipBounds.width-2, endLight, lightBorderColor, clipBounds.x+clipBounds.width-2, clipBounds.y+clipBounds.height-4, darkerBorderColor));
        g2.fillRect(clipBounds.x+clipBounds.width-2, endLight, 1, clipBounds.height-endLight-3);
        
        g2.setPaint(originalPaint);

        // The inner bottom line reuses the bright end colour of the lower column band.
        g2.setColor(darkerBorderColor);
        g.drawLine(clipBounds.x+3, clipBounds.y+clipBounds.height-2, clipBounds.x+clipBounds.width-4, clipBounds.y+clipBounds.height-2);
        
        // The upper fill starts as light as the rollover one (saturation 8) but ends stronger, at
        // saturation 20.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-92, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-80, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+2, 2f, lightBorderColor, clipBounds.x+2, endLight, darkerBorderColor));
        g2.fillRect(clipBounds.x+2, 2, clipBounds.width-4, endLight);

        // The lower fill, saturation 36 to 51, is much deeper than in rollover and gives the
        // pressed tone.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-64, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-49, 100);
        g2.setPaint(new GradientPaint(clipBounds.x+2, clipBounds.y+endLight, lightBorderColor, clipBounds.x+2, clipBounds.y+clipBounds.height-2, darkerBorderColor));
        g2.fillRect(clipBounds.x+2, clipBounds.y+endLight, clipBounds.width-4, clipBounds.y+clipBounds.height-endLight-2);
        
        g2.setPaint(originalPaint);

        // The lower corner pixels match the column's bright end tint (saturation 50), so the
        // bottom corners blend in.
        lightBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-85, 100);
        darkerBorderColor = toRGB(BASIC_BLUE_HUE, BASIC_BLUE_SATURATION-50, 100);

        g2.setColor(lightBorderColor);
        g2.drawLine(clipBounds.x+2, 2, clipBounds.x+2, 2);
        g2.drawLine(clipBounds.x+clipBounds.width-3, 2, clipBounds.x+clipBounds.width-3, 2);
        
        
        g2.setColor(darkerBorderColor);
        g2.drawLine(clipBounds.x+2, clipBounds.y+clipBounds.height-3, clipBounds.x+2, clipBounds.y+clipBounds.height-3);
        g2.drawLine(clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-3, clipBounds.x+clipBounds.width-3, clipBounds.y+clipBounds.height-3);
		
	}

	/**
	 * Scales each input to 0–1 and caps it at 1. For example, (198, 66, 82) becomes 0.55, 0.66 and
	 * 0.82 before Color.getHSBColor.
	 */
	private static final Color toRGB(int hue, int saturation, int value) {
		float hueF = Math.min(1f, hue/360f);
		float saturationF =  Math.min(1f, saturation/100f);
		float valueF = Math.min(1f, value/100f);
		return Color.getHSBColor(hueF, saturationF, valueF);
	}
	
    /**
     * The minimum size equals the preferred size, so a layout cannot shrink the button below its
     * icon and frame.
     */
    public Dimension getMinimumSize(JComponent c) {
        return getPreferredSize(c);
    }
    
    /**
     * With an icon, the size is the icon plus 2 pixels on each side, room for the frame. A 16×16
     * icon gives a 20×20 button.
     */
    public Dimension getPreferredSize(JComponent c) {
        AbstractButton button = (AbstractButton)c;

        if (button.getIcon()!=null) {
            Icon icon = button.getIcon();
            int width = icon.getIconWidth();
            int height = icon.getIconHeight();
            return new Dimension(width+4, height+4);
        }
        // A button without an icon falls back to Basic sizing, which takes in text and insets.
        return super.getPreferredSize(c);
    }

	/**
	 * Empty on purpose: none of the look-and-feel defaults that BasicButtonUI would install are
	 * applied to buttons using this UI.
	 */
	@Override
	protected void installDefaults(AbstractButton b) {
		// Do nothing
	}

	/**
	 * A standalone demo. It shows three buttons with this UI in a flow layout, each loading its
	 * icon from a path relative to the working directory.
	 */
	public static final void main(String args[]) throws Exception {
		JFrame f = new JFrame();
		f.getContentPane().setLayout(new FlowLayout());
		
		JButton button = new JButton(new ImageIcon("icons/deleteFile.png"));
		button.setUI(new ButtonToolBarUI());
		f.getContentPane().add(button);

		button = new JButton(new ImageIcon("icons/deleteFile.png"));
		button.setUI(new ButtonToolBarUI());
		f.getContentPane().add(button);

		button = new JButton(new ImageIcon("icons/deleteFile.png"));
		button.setUI(new ButtonToolBarUI());
		f.getContentPane().add(button);
		
		f.pack();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	
}
