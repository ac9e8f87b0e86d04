package twine;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;
import javax.swing.border.LineBorder;

// This button highlights itself gradiently with a particular selectedColor, and extent
public class GradientButton extends JButton {
	// 8 bit colors with an alpha channel have values between 0 and 255, inclusive
	public static final int MAX_ALPHA = 255;

	// The selected selectedColor - make transparent whilst building GUI; use min 0 for alpha
	private Color selectedColor = new Color(255, 0, 0, 0);
	// The start and end of the gradient, in terms of the width of GUI portion
	private float gradientStart = 0;
	/**
	 * Defaults span the whole width, so a new button paints a full-length gradient from 0 to 1.
	 */
	private float gradientEnd = 1;

	public GradientButton() {
		setBorder(new LineBorder(Color.BLACK));
		setBorderPainted(true);
		// The look and feel must not fill the content area over the gradient painted below.
		setContentAreaFilled(false);
	}

	// Set the highlight selectedColor
	public void setColor(Color newColor) {
		selectedColor = newColor;
	}

	// Get the highlight color
	public Color getColor() {
		return selectedColor;
	}

	// Set the gradient extent (start and end in terms of width of the button, from 0 to 1)
	public void setGradient(float newStart, float newEnd) {
		// An out-of-range start is ignored and the old start kept. A new start beyond the current
		// end is kept as is, so start can exceed end until the end is set again.
		if (!(newStart < 0 || newStart > 1)) {
			gradientStart = newStart;
		}
		if (!(newEnd < 0 || newEnd > 1)) {
			// Compared against the start just stored, so an end below it is clamped up to the
			// start, never below.
			if (newEnd < gradientStart) {
				gradientEnd = gradientStart;
			} else {
				gradientEnd = newEnd;
			}
		}
		repaint();
	}

	// Get the start of the highlighter gradient
	public float getGradientStart() {
		return gradientStart;
	}

	// Get the end of the highlighter gradient
	public float getGradientEnd() {
		return gradientEnd;
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		// The gradient runs from the colour at full alpha on the left to the colour at its own
		// alpha on the right. With the default alpha of 0 it fades to the white fill.
		Color endColor = selectedColor;
		// Make the start color have full alpha and just the selectedColor
		Color startColor = new Color(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), MAX_ALPHA);
		Graphics2D g2d = (Graphics2D) g;

		// Fractions become pixels, eg start 0.25 and end 0.5 on a 200 px button give x = 50 and x
		// = 100.
		int gradientStartX = Math.round(gradientStart * width);
		int gradientEndX = Math.round(gradientEnd * width);
		GradientPaint gp = new GradientPaint(gradientStartX, 0, startColor, gradientEndX, 0, endColor);
		g2d.setPaint(gp);
		// Filling from 0 rather than from gradientStartX leaves the left margin in solid
		// startColor, since GradientPaint repeats the end colours beyond its two points.
		g2d.fillRect(0, 0, gradientEndX, height);
		// Runs after the custom fill so the label and border draw over the highlight.
		super.paintComponent(g);
	}
}
