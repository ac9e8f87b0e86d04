package twine;

import javax.swing.JSlider;

/**
 * Zoom slider of the conservation view and the sequence overview. The knob position is the
 * power of two of the zoom in nucleotides per pixel, so every offered factor is one that
 * AlignedSequence.calcZoomedConsArray can average or repeat evenly.
 */
public class JZoomSlider extends JSlider {

	/** Smallest power of two offered: 0.125 nucleotides per pixel. */
	public static final int MIN_ZOOM_EXPONENT = -3;
	/** Largest power of two offered: 128 nucleotides per pixel. */
	public static final int MAX_ZOOM_EXPONENT = 7;

	/**
	 * Snapping to ticks one apart keeps the knob on whole exponents, so getZoom always yields an
	 * exact power of two.
	 */
	public JZoomSlider() {
		// The knob starts at 2^0, a zoom of 1.0.
		super(MIN_ZOOM_EXPONENT, MAX_ZOOM_EXPONENT, 0);
		setMajorTickSpacing(1);
		setSnapToTicks(true);
	}

	/**
	 * @return the zoom factor of the knob's position, in nucleotides per pixel.
	 */
	public float getZoom() {
		// For example, a knob at -2 gives 0.25 nucleotides per pixel.
		return (float) Math.pow(2, getValue());
	}

	/**
	 * Moves the knob to the power of two nearest to the given zoom, which fires the change
	 * listeners when the position changes.
	 */
	public void setZoomValue(float zoom) {
		// Rounds in log space: 3.0 gives log2 of 1.58, knob 2, zoom 4.0.
		setValue((int) Math.round(Math.log(zoom) / Math.log(2)));
	}
}
