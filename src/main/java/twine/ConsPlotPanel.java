package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Conservation plot of one alignment, with the motif matches of the reference species (first
 * species label) drawn behind the line.
 */
public class ConsPlotPanel extends JPanel {

    private AlignedSequence currentAlignedSequence;
    /**
     * A 25 px margin on every side. The click-to-position methods subtract the same value, so the
     * drawing and the click mapping must change together.
     */
    public final int CONS_PLOT_BUFFER = 25;
    /**
     * One pixel per percent: a value of 100 reaches the 100% line and 0 sits on the 0% line.
     */
    private int plotHeight = 100;
    /**
     * Keeps short motifs visible as boxes at least 3 px wide when the zoom shrinks them.
     */
    private static int minimumMatchWidth = 3;

    private Color backgroundColor = Color.WHITE;

    /** Creates new form ConsPlotPanel */
    public ConsPlotPanel() {
        initComponents();
        setBackground(backgroundColor);
    }

    /**
     * currentAlignment must not be null; its name is read straight away. The panel is resized
     * before repaint so the new plot is not clipped to the old size.
     */
    public void drawConsPlot(AlignedSequence currentAlignment) {
        this.currentAlignedSequence = currentAlignment;
        this.setToolTipText(currentAlignedSequence.getSequenceName());
        resizeConsDrawingPanel();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (currentAlignedSequence == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // Matches are painted first so the conservation line is drawn over them.
        drawMotifMatches(g2d);
        plotCons(g2d);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        setBackground(new java.awt.Color(255, 255, 255));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }

    /**
     * plotCons
     *
     * Draws the 0%, 50% and 100% guide lines and the zoomed conservation
     * values as a polyline.
     */
    private void plotCons(Graphics2D g) {
        int[] blurZoomConsArray = currentAlignedSequence.getConsPercentArray(1, currentAlignedSequence.getZoomFactor());

        if (blurZoomConsArray == null) {
            return;
        }

        g.setColor(Color.LIGHT_GRAY);


        // With a 25 px margin and a plot height of 100, the 0% line is at y = 125, 50% at 75 and
        // 100% at 25. Labels use the line as their baseline.
        int zeroLine = CONS_PLOT_BUFFER + plotHeight;
        int fiftyLine = CONS_PLOT_BUFFER + plotHeight / 2;
        int hundredLine = CONS_PLOT_BUFFER;

        g.drawLine(0, zeroLine, getSize().width - 1, zeroLine);
        g.drawString("0%", 0, zeroLine);

        g.drawLine(0, fiftyLine, getSize().width - 1, fiftyLine);
        g.drawString("50%", 0, fiftyLine);

        g.drawLine(0, hundredLine, getSize().width - 1, hundredLine);
        g.drawString("100%", 0, hundredLine);

        g.setColor(Color.BLACK);

        int[] xPoints = new int[blurZoomConsArray.length];
        int[] yPoints = new int[blurZoomConsArray.length];
        for (int plotPos = 0; plotPos < xPoints.length; plotPos++) {
            // One point per zoomed index. A value of 60 at index 0 is plotted at (25, 65).
            xPoints[plotPos] = plotPos + CONS_PLOT_BUFFER;
            yPoints[plotPos] = zeroLine - blurZoomConsArray[plotPos];
        }
        g.drawPolyline(xPoints, yPoints, xPoints.length);
    }

    /**
     * drawMotifMatches
     *
     * Draws the displayed motif matches of the reference species as filled
     * rectangles on the conservation graph, with an opacity derived from
     * each match's score.
     */
    private void drawMotifMatches(Graphics2D g2d) {

        HashMap<String, Motif> motifMap = currentAlignedSequence.getMotifMap();
        String[] motifNameArray = Motif.getMotifNamesInOrder(motifMap);
        String sequenceName = currentAlignedSequence.getSequenceName();
        String refSeqName = currentAlignedSequence.getSpeciesLabels()[0];
        Motif currentMotif;
        Color motifColor;

        for (String motifName : motifNameArray) {
            currentMotif = motifMap.get(motifName);

            if (!currentMotif.getIsDisplayed()) {
                continue;
            }

            motifColor = currentMotif.getMotifColor();

            float opacityMax = 1.0f;
            float opacityMin = currentMotif.getMotifColor().getAlpha() / 255.0f;

            float thresholdMax = 1.0f;
            float thresholdMin = 0.0f;


            // motif type 1: IUPAC, motif type 2: PWM
            if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                thresholdMax = 0.0f;
                thresholdMin = ((IUPACMotif) (currentMotif)).getMismatchesAllowed();
            } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                thresholdMax = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getUpperThreshold());
                thresholdMin = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getLowerThreshold());
            }

            HashMap<String, Match> matchesMap = currentMotif.getMatches(sequenceName, refSeqName);
            for (Match match : matchesMap.values()) {

                // Only draw conserved matches when the motif asks for it
                if (currentMotif.getConsOnly()) {
                    if (!match.isConserved()) {
                        continue;
                    }
                }

                // fetch matchLength
                int motifLength = 0;
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    motifLength = match.getMatchingMotifSequence().length();
                } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                    motifLength = ((PWMMotif) currentMotif).getMotifLength();
                }

                // fetch matchOpacity
                float matchOpacity = Motif.calcOpacity(opacityMin, opacityMax, thresholdMin, thresholdMax, Math.abs(match.getScore()));

                // Prepare the matchColor for paint
                Color matchColor = new Color(motifColor.getRed(), motifColor.getGreen(), motifColor.getBlue(), (int) (matchOpacity * 255));

                // Paint the rectangle
                g2d.setColor(matchColor);
                // Position 400 at zoom 4 gives x = 125. A motif of length 8 gives 8 / 4 = 2 px,
                // raised to the 3 px minimum. Each box spans the full plot height.
                g2d.fillRect(CONS_PLOT_BUFFER + (int) (Math.abs(match.getPosition()) / currentAlignedSequence.getZoomFactor()), CONS_PLOT_BUFFER,
                        Math.max((int) (motifLength / currentAlignedSequence.getZoomFactor()), minimumMatchWidth), plotHeight);
            }
        }
    }

    /**
     * Return a click request as a percentage of the total line length
     */
    public float getLineClickPercent(Point clickPoint) {
        return getLineClickPercent(clickPoint.x);
    }

    /*
     * Returns an integer representing the position in ungapped bases based on
     * a click point.
     *
     * User clicks position in ConsPlotPanel; program returns position
     * in the reference species' ungapped sequence.
     */
    public int getUngappedPos(int clickPointX) {
        // Reverses the x mapping used for the boxes: x = 125 at zoom 4 gives position 400. The
        // result is not clamped and is negative left of the margin.
        int xClickPos = clickPointX;
        int startPos = CONS_PLOT_BUFFER;
        int ungappedPos = (int) ((xClickPos - startPos) * currentAlignedSequence.getZoomFactor());

        return ungappedPos;
    }

    /**
     * Returns an integer representing the position in gapped bases based on
     * a click point.
     *
     * User clicks position in ConsPlotPanel; program returns position
     * in the reference species' gapped sequence.
     */
    public int getGappedPos(int clickPointX) {
        String refSeqName = currentAlignedSequence.getSpeciesLabels()[0];
        int ungappedPos = getUngappedPos(clickPointX);

        int[] refSeqGapIndex = currentAlignedSequence.getSeqGapsConvIndex(refSeqName);
        // Clicks left of the plot give column 0, and clicks past its right end give the row
        // length, one past the last column.
        if (ungappedPos < 0) {
            return 0;
        } else if (ungappedPos >= refSeqGapIndex.length) {
            return currentAlignedSequence.getSequenceData(refSeqName).length();
        }
        int gappedPos = refSeqGapIndex[ungappedPos];

        return gappedPos;
    }

    /**
     * Return a click request as a percentage of the total line length
     */
    public float getLineClickPercent(int clickPointX) {
        // NOTE THIS NUMBER IS BOUND HARD TO THE DRAWING CODE
        // IT IS THE SIZE IN PIXELS OF THE BUFFER WHERE
        // THE GRAPH LINE IS NOT DRAWN
        int startPos = CONS_PLOT_BUFFER;


        String refSeqName = currentAlignedSequence.getSpeciesLabels()[0];
        int[] refSeqGapIndex = currentAlignedSequence.getSeqGapsConvIndex(refSeqName);
        // The right edge of the plot is the reference converter length scaled by the zoom. Clicks
        // past either edge map to 0 or 100.
        int endPos = startPos + (int) (refSeqGapIndex.length / currentAlignedSequence.getZoomFactor());

        if (clickPointX < startPos) {
            return 0.0f;
        } else if (clickPointX > endPos) {
            return 100.0f;
        }

        int gappedPos = getGappedPos(clickPointX);
        // Percentage of the reference's gapped length: column 500 of 2000 gives 25.
        float clickPercent = 100.0f * gappedPos / currentAlignedSequence.getSequenceData(refSeqName).length();
        return clickPercent;
    }

    /*
     * Tooltip showing the sequence name, the hovered position in the
     * reference species and the motif matches found at that position.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        String currentAlignedSequenceName = currentAlignedSequence.getSequenceName();
        String speciesName = currentAlignedSequence.getRefSpeciesLabel();
        int currentPos = getUngappedPos(event.getPoint().x);
        StringBuilder matchInfoStringBuilder = new StringBuilder();
        // Positions outside 0 to the ungapped length are clamped and show no matches. A position
        // exactly equal to the length is still looked up.
        if (currentPos < 0) {
            currentPos = 0;
        } else if (currentPos > currentAlignedSequence.getSequenceLength(speciesName, false)) {
            currentPos = currentAlignedSequence.getSequenceLength(speciesName, false);
        } else {
            String[] fields = {"motifName", "position", "orientationString", "score"};
            String[] matchInfoArray = currentAlignedSequence.findMatchesAtPosition(currentPos, speciesName, fields);
            for (String matchInfo : matchInfoArray) {
                matchInfoStringBuilder.append(matchInfo).append("<br>");
            }
        }

        StringBuilder returnStringBuilder = new StringBuilder();
        returnStringBuilder.append("<html>");

        int sequenceLength = currentAlignedSequence.getSequenceLength(speciesName, false);
        String namePosLine = String.format("%s,%d/%d bp", currentAlignedSequenceName, currentPos, sequenceLength);
        returnStringBuilder.append(namePosLine).append("<br>");
        returnStringBuilder.append(matchInfoStringBuilder);
        returnStringBuilder.append("</html>");

        return returnStringBuilder.toString();
    }

    /**
     * Resizes the ConsDrawingPanel
     */
    private void resizeConsDrawingPanel() {
        if (currentAlignedSequence == null) {
            System.out.println("currentAlignedSequence doesn't exist in consPlotPanel.");
        }

        int[] consPercentArray = currentAlignedSequence.getConsPercentArray();

        if (consPercentArray == null) {
            System.out.println("No consPercentArray!");
        }
        int consPercentArrayLength = currentAlignedSequence.getConsPercentArray().length;
        // Width is the unzoomed array length plus a margin on each side. For example, 1000 values
        // give a 1050 by 150 panel.
        int plotWidth = consPercentArrayLength;
        int height = CONS_PLOT_BUFFER + plotHeight + CONS_PLOT_BUFFER;
        int width = CONS_PLOT_BUFFER + plotWidth + CONS_PLOT_BUFFER;

        // Both sizes are set because the parent layered pane lays out nothing and copies getSize.
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));

    }
}
