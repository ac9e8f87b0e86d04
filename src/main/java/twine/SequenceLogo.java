package twine;

import java.awt.Color;
import java.util.HashMap;

/**
 * A class which contains the information required to display a sequence logo. 
 * This class handles the small-sample-size correction. For each position the
 * constructor calls calcUncertainty (which is dependant on the nucleotide
 * frequencies at that position), then calcHeight for each of the nucleotides,
 * which in turn calls calcInformationContent.
 *
 */
public class SequenceLogo {

    /**
     * A 2-dimensional array containing the information for the sequence logo
     * dimension 0 is the letter: 0 = A, 1 = C, 2 = G, 3 = T
     * dimension 1 is the position in the logo
     */
    private float[][] sequenceLogoValues;
    public static final Color COLOR_A = Color.GREEN; // the color for the letter A
    public static final Color COLOR_C = Color.BLUE; // the color for the letter C
    public static final Color COLOR_G = Color.ORANGE; // the color for the letter G
    public static final Color COLOR_T = Color.RED; // the color for the letter T

    /**
     * A convenience method for the user to call: generate a sequence logo object
     * from a string array of sequences
     *
     * @param motifSequences the sequences to build the logo from
     * @return a sequence logo representation of the passed-in sequences
     */
    public static SequenceLogo getSequenceLogoFromSequences(String[] motifSequences) {
        return new SequenceLogo(SequenceLogo.convertSequenceArrayToPFM(motifSequences), 0);
    }

    /**
     * Main sequence logo constructor
     *
     * @param moltenSiteFreqs - a matrix of frequencies in the format [ACGT][position]
     * @param numSeqs - the number of sequences in this motif
     */
    public SequenceLogo(float[][] moltenSiteFreqs, int numSeqs) {
        // leave the logo empty if the frequency matrix was not formatted correctly
        if ((moltenSiteFreqs == null) || (moltenSiteFreqs.length != 4)
                || (moltenSiteFreqs[0] == null) || (moltenSiteFreqs[0].length < 1)) {
            return;
        }
        // Rows are assumed to all match the length of row 0; a shorter row 1 to 3 throws during
        // the column loop.
        sequenceLogoValues = new float[moltenSiteFreqs.length][moltenSiteFreqs[0].length];
        for (int j = 0; j < moltenSiteFreqs[0].length; j++) {
            // create an array of the frequencies of the 4 nucleotides at position j
            // (for convenience)
            float[] columnFrequencyData = {moltenSiteFreqs[0][j], moltenSiteFreqs[1][j], moltenSiteFreqs[2][j], moltenSiteFreqs[3][j]};
            // calculate the uncertainty of this column
            float uncertainty = calcUncertainty(columnFrequencyData);
            // for each of the 4 nucleotides at position j, calculate the "height"
            // (stored as a frequencies times information content value)
            for (int a = 0; a < 4; a++) {
                // Each entry is frequency * (2 - (H + e)), where H is the column entropy in bits
                // and e the small-sample correction. Example: frequencies {0.5, 0.5, 0, 0} with
                // numSeqs 0 give H=1, so A and C are each 0.5 * 1 = 0.5.
                sequenceLogoValues[a][j] = calcHeight(moltenSiteFreqs[a][j], numSeqs, uncertainty);
            }
        }
    }

    /**
     * Convert an array of strings to a PFM. IUPAC ambiguity codes are spread
     * over the nucleotides they stand for.
     *
     * @param sites the sequences to convert
     * @return the normalized frequency matrix, or null if no sequences were given
     */
    public static float[][] convertSequenceArrayToPFM(String[] sites) {
        // Throws NullPointerException on a null array; an empty array yields null, which makes the
        // constructor leave the logo empty.
        if (sites.length == 0) {
            return null;
        }

        int maxLength = 0;
        for (String site : sites) {
            maxLength = (site.length() > maxLength) ? site.length() : maxLength;
        }

        // row 0 is A, 1 is C, 2 is G, 3 is T/U
        float[][] pseudoPFM = new float[4][maxLength];
        for (String site : sites) {
            for (int i = 0; i < site.length(); i++) {
                switch (Character.toUpperCase(site.charAt(i))) {
                    case 'A':	// Adenine
                        // Each symbol spreads a total of 12 across its possible bases (12, 6+6,
                        // 4+4+4, 3+3+3+3), so every recognized letter weighs the same before
                        // normalization. Unrecognized characters, such as gaps, add nothing.
                        pseudoPFM[0][i] += 12;
                        break;
                    case 'C':	// Cytosine
                        pseudoPFM[1][i] += 12;
                        break;
                    case 'G':	// Guanine
                        pseudoPFM[2][i] += 12;
                        break;
                    case 'T':	// Thymidine
                    case 'U':	// Uracil
                        pseudoPFM[3][i] += 12;
                        break;
                    case 'R':	// Purine
                        pseudoPFM[0][i] += 6;
                        pseudoPFM[2][i] += 6;
                        break;
                    case 'Y':	// Pyrimidine
                        pseudoPFM[1][i] += 6;
                        pseudoPFM[3][i] += 6;
                        break;
                    case 'S':	// Strong H-bonding
                        pseudoPFM[1][i] += 6;
                        pseudoPFM[2][i] += 6;
                        break;
                    case 'W':	// Weak H-bonding
                        pseudoPFM[0][i] += 6;
                        pseudoPFM[3][i] += 6;
                        break;
                    case 'K':	// Keto
                        pseudoPFM[2][i] += 6;
                        pseudoPFM[3][i] += 6;
                        break;
                    case 'M':	// Amino
                        pseudoPFM[0][i] += 6;
                        pseudoPFM[1][i] += 6;
                        break;
                    case 'B':	// Not Adenine
                        pseudoPFM[1][i] += 4;
                        pseudoPFM[2][i] += 4;
                        pseudoPFM[3][i] += 4;
                        break;
                    case 'D':	// Not Cytosine
                        pseudoPFM[0][i] += 4;
                        pseudoPFM[2][i] += 4;
                        pseudoPFM[3][i] += 4;
                        break;
                    case 'H':	// Not Guanine
                        pseudoPFM[0][i] += 4;
                        pseudoPFM[1][i] += 4;
                        pseudoPFM[3][i] += 4;
                        break;
                    case 'V':	// Not Thymidine
                        pseudoPFM[0][i] += 4;
                        pseudoPFM[1][i] += 4;
                        pseudoPFM[2][i] += 4;
                        break;
                    case 'N':	// any nucleotide
                        pseudoPFM[0][i] += 3;
                        pseudoPFM[1][i] += 3;
                        pseudoPFM[2][i] += 3;
                        pseudoPFM[3][i] += 3;
                        break;

                }
            }
        }

        // Turns the weight totals into per-column frequencies, e.g. one A and one R at a position
        // give A=18, G=6, which becomes 0.75 and 0.25.
        float[][] pfm = PWMMotif.normalizeFreqColumns(pseudoPFM);
        return pfm;
    }

    /**
     * calculating the height for one nucleotide at one position (stored as
     * frequency * information content)
     *
     * @param frequency the frequency of the site
     * @param numSeqs the number of sequences in the motif
     * @param uncertainty the uncertainty of the column
     * @return the height of the nucleotide at this position
     */
    private float calcHeight(float frequency, int numSeqs, float uncertainty) {
        // first, calculate the information content
        float informationContent = this.calcInformationContent(frequency, numSeqs, uncertainty);
        float height = frequency * informationContent;
        return height;
    }

    /**
     * This method calculates the information content value...used to plot the
     * logo
     *
     * @param frequency - not used
     * @param numSeqs - the number of the sequences
     * @param uncertainty - the uncertainty of the column
     * @return the information content value
     */
    private float calcInformationContent(float frequency, int numSeqs, float uncertainty) {
        // calculate the small sample correction value
        float smallSampleCorrectionValue = this.calcSmallSampleCorrection(numSeqs);
        // calculate the information content
        float informationContent = 2f - (uncertainty + smallSampleCorrectionValue);
        return informationContent;
    }

    /**
     * Calculates the uncertainty value for a column with all four nucleotide
     * frequencies Used for calculating the information content value
     *
     * @param columnFrequencyData the frequencies of nucleotides at this column
     * @return the uncertainty for this column
     */
    private float calcUncertainty(float[] columnFrequencyData) {
        float uncertainty = 0f;
        // calculate the uncertainty rate for each of the frequencies
        for (float frequency : columnFrequencyData) {
            // For frequency 0, calcLog2 returns Double.MIN_VALUE, so the term is 0 * tiny = 0,
            // which follows the 0*log 0 = 0 convention of entropy.
            uncertainty += frequency * (float) calcLog2(frequency);
        }
        // The sum of p*log2(p) is not positive, so negating it gives entropy between 0 and 2 bits
        // for four bases.
        uncertainty *= -1;
        return uncertainty;
    }

    /**
     * Calculate the base-two log of the passed-in double
     *
     * @param value the number to take the logarithm of
     * @return the base-two logarithm of value
     */
    private double calcLog2(double value) {
        // special case: if the value is 0, return the minimum double value
        if (value == 0) {
            // Returned only to keep 0 out of log10, which would give negative infinity and NaN
            // once multiplied by a zero frequency.
            return Double.MIN_VALUE;
        }
        // find the log-of-two and log-of-value (using base-10 logs), then
        // divide them to get log2(value)
        double logOf2 = Math.log10(2.0);
        double logOfValue = Math.log10(value);
        return logOfValue / logOf2;
    }

    /**
     * Calculates the small sample size correction Used for calculating the
     * information content value
     *
     * @param numSeqs the number of sequences in the motif
     * @return the small sample size correction for this logo
     */
    private float calcSmallSampleCorrection(int numSeqs) {
        // if the number of sequences is 0 (includes the special case where
        // numSeqs was not set), return 0 for correction value
        if (numSeqs == 0) {
            return 0.0f;
        } else {
            int size = 4; // always four nucleotides
            // e = (4 - 1) / (2 ln2 * n). Example: n=10 gives 3 / 13.86 = about 0.216 bits. For
            // small n, together with high entropy, the information content can go negative.
            return (float) (size - 1) / (float) (2.0 * Math.log(2) * numSeqs);
        }
    }

    public float[][] getSequenceLogoValues() {
        return sequenceLogoValues;
    }

    /**
     * The length of the sequence logo, see if a valid logo was created
     *
     * @return 0 if the logo array formed incorrectly, a non-zero length
     * otherwise
     */
    public int getLogoLength() {
        // When the constructor rejected its input, sequenceLogoValues stays null and the length is
        // reported as 0.
        if ((sequenceLogoValues == null) || (sequenceLogoValues[0].length < 1)) {
            return 0;
        } else {
            return sequenceLogoValues[0].length;
        }
    }

    /**
     * Get a single column of data from the SequenceLogo. This will be a one-
     * dimensional array
     *
     * @param column - what sequence logo column we want to access. Only returns
     * data if column is between 0 and (getLogoLength - 1)
     * @return a one-dimensional array of the information for logo column
     * "column."
     */
    public float[] getSequenceLogoValues(int column) {
        // Throws NullPointerException when the logo is empty, so getLogoLength should be checked
        // first.
        int logoLength = sequenceLogoValues[0].length;
        if ((column >= 0) && (column < logoLength)) {
            float[] returnArray = new float[4];
            for (int row = 0; row < 4; row++) {
                returnArray[row] = sequenceLogoValues[row][column];
            }
            return returnArray;
        } else {
            return null;
        }
    }

    /**
     * A method to fetch the sequence logo data from a single column in a more
     * usable HashMap format. The Float is the information content value for the
     * character. The Character is the character that will be drawn corresponding
     * to that information content value. Only the 4 nucleotides are used in
     * construction, not "N"
     *
     * @param column A column of the logo
     * @return a HashMap corresponding to this column
     */
    public HashMap<Float, Character> getSequenceLogoValuesHashMap(int column) {
        HashMap<Float, Character> returnMap = new HashMap<Float, Character>();
        float[] sequenceLogoValues = this.getSequenceLogoValues(column);
        // return null if an incorrect column was passed in
        if (sequenceLogoValues == null) {
            System.out.printf("in getSequenceLogoValuesHashMap, column %d was incorrect%n", column);
            return null;
        }
        // try to build a new HashMap; if a duplicate key is found, increase the
        // key value by .0001 until it's unique
        for (int i = 0; i < 4; i++) {
            // Zero-height letters are left out, so a column can map fewer than four entries.
            if (sequenceLogoValues[i] != 0) {
                while (returnMap.containsKey(sequenceLogoValues[i])) {
                    // Float keys must be unique, so equal heights are nudged apart by 0.0001 until
                    // free. The drawn height of the nudged letter is then off by that amount.
                    sequenceLogoValues[i] += 0.0001f;
                }
                Character currentChar;
                switch (i) {
                    case 0:
                        currentChar = 'A';
                        break;
                    case 1:
                        currentChar = 'C';
                        break;
                    case 2:
                        currentChar = 'G';
                        break;
                    case 3:
                        currentChar = 'T';
                        break;
                    default:
                        currentChar = 'N';
                }
                returnMap.put(sequenceLogoValues[i], currentChar);
            }
        }
        return returnMap;
    }
}
