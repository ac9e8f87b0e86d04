package twine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * PWMMotif extends Motif class and is a motif represented by a position weight
 * matrix (PWM). It contains methods to query a sequence with the PWM to find a
 * match.
 * 
 * @see Motif
 * 
 */
public class PWMMotif extends Motif {
	/**
	 * A multiplicative position weight matrix that contains probabilities
	 * measuring likelihood of finding each nucleotide at each position. Simple
	 * queries can then be made by looking up the probabilities at each position
	 * and multiplying them together.
	 */
	private float[][] positionWeightMatrix;
	/**
	 * bestScore is the highest possible score that can be obtained, if all the
	 * maximum values at each position are multiplied together.
	 */
	private float bestScore;
	/**
	 * worstScore is the lowest possible score that can be obtained, if all the
	 * minimum non-zero values at each position are multiplied together.
	 */
	private float worstScore;
	/**
	 * lowerThreshold is the score threshold below which hits are not made.
	 */
	private float lowerThreshold;
	/**
	 * MAX_THRESHOLD is the default value of the upper threshold (1.0, the
	 * maximum of a probability).
	 */
	private final float MAX_THRESHOLD = 1.0f;
	/**
	 * upperThreshold is the upper limit for visualization of the PWM. This is
	 * not used for the DNA match queries.
	 */
	private float upperThreshold = MAX_THRESHOLD;

	/**
	 * Constructor for a PWMMotif from positionWeightMatrix specified as a
	 * whitespace-delimited 4-line PWM string (see
	 * PWMMotif.parseFourLinePWMString) and a specified lowerThreshold.
	 * @param mName
	 *            The motif name
	 * @param pwmString
	 *            A 4-line PWM string (see PWMMotif.parseFourLinePWMString)
	 * @param mColor
	 *            Default display color for the motif
	 * @param lowerThreshold
	 *            Minimum probability score for a match; values below
	 *            worstScore are raised to worstScore.
	 */
	public PWMMotif(String mName, String pwmString, Color mColor,
			float lowerThreshold) {
		// The length passed to Motif is 0 here because the string is parsed only after super
		// returns. getMotifLength reads the matrix instead.
		super(2, mName, 0, mColor);
		initPWM(PWMMotif.parseFourLinePWMString(pwmString),
				lowerThreshold, upperThreshold);
	}

	/**
	 * See above constructor. This one allows the upper threshold to be set.
	 * @param mName
	 * @param pwmString
	 * @param mColor
	 * @param lowerThreshold
	 * @param upperThreshold
	 */
	public PWMMotif(String mName, String pwmString, Color mColor,
			float lowerThreshold, float upperThreshold) {
		super(2, mName, 0, mColor);
		initPWM(PWMMotif.parseFourLinePWMString(pwmString),
				lowerThreshold, upperThreshold);
	}

	/**
	 * Constructor for a PWMMotif from a positionWeightMatrix specified as a
	 * 2D-array whose rows are implicitly applied to nucleotides A, C, G,
	 * and T.
	 * @param mName
	 *            Motif name
	 * @param pwm
	 *            A 2D-float-array representing the PWM for the motif, with
	 *            rows for the nucleotides A, C, G and T, respectively
	 * @param mColor
	 *            Default color of the motif
	 * @param lowerThreshold
	 *            Score threshold for matches
	 */
	public PWMMotif(String mName, float[][] pwm, Color mColor,
			float lowerThreshold) {
		// Motif length is read from the first row, so pwm must have at least one row or an
		// exception is thrown before initPWM runs.
		super(2, mName, pwm[0].length, mColor);
		initPWM(pwm, lowerThreshold, upperThreshold);
	}

	/**
	 * See above constructor. This one allows upper threshold to be specified.
	 * @param mName
	 * @param pwm
	 * @param mColor
	 * @param lowerThreshold
	 * @param upperThreshold
	 */
	public PWMMotif(String mName, float[][] pwm, Color mColor,
			float lowerThreshold, float upperThreshold) {
		super(2, mName, pwm[0].length, mColor);
		initPWM(pwm, lowerThreshold, upperThreshold);
	}

	/**
	 * Constructor that defines a motif from a matrix of counts (for each
	 * nucleotide at each position of the PWM) and provides the initial color
	 * and lower threshold.
	 * @param mName
	 *            The motif name
	 * @param countMatrix
	 *            2D integer array for which each element represents the counts
	 *            for a nucleotide (rows A, C, G and T) for one position in
	 *            the PWM
	 * @param mColor
	 *            The default display color for the motif
	 * @param lowerThreshold
	 *            The score threshold below which matches are not made
	 */
	public PWMMotif(String mName, int[][] countMatrix, Color mColor,
			float lowerThreshold) {
		super(2, mName, countMatrix[0].length, mColor);
		initPWM(PWMMotif.convertCountsToFreqs(countMatrix),
				lowerThreshold, upperThreshold);
	}

	/**
	 * See above constructor. This one allows an upper threshold to be
	 * specified.
	 * 
	 * @param mName
	 * @param countMatrix
	 * @param mColor
	 * @param lowerThreshold
	 * @param upperThreshold
	 */
	public PWMMotif(String mName, int[][] countMatrix, Color mColor,
			float lowerThreshold, float upperThreshold) {
		super(2, mName, countMatrix[0].length, mColor);
		initPWM(PWMMotif.convertCountsToFreqs(countMatrix),
				lowerThreshold, upperThreshold);
	}

	/**
	 * Creates a new PWMMotif object from the given hash map of motif
	 * property strings.
	 * @param pwmMotifStringHashMap
	 * @return A new PWMMotif object generated from the map, or null if one could
	 *         not be generated (usually means the name or matrix was malformed
	 *         or missing)
	 */
	public static PWMMotif makePWMMotifFromStringHashMap(
			HashMap<String, String> pwmMotifStringHashMap) {
		// Parse a valid motif name out of the MOTIF_NAME key.  Default to null
		String motifName = Motif.parseMotifNameString(pwmMotifStringHashMap
				.get(MotifLibraryEntry.TAG_NAME));
		if (motifName == null) {
			return null;
		}
		// Parse MOTIF_MATRIX using PWMMotif.parseMotifMatrixString.  Default to
		// null
		float[][] motifMatrix = PWMMotif.parseMotifMatrixString(pwmMotifStringHashMap
				.get(MotifLibraryEntry.TAG_MATRIX));
		// An empty matrix cannot give a motif length, and the array constructors read pwm[0].
		if (motifMatrix == null || motifMatrix.length < 1) {
			return null;
		}
		//Parse color separately, defaulting to Color.BLACK
		Color motifColor = Motif
				.parseMotifColorString(pwmMotifStringHashMap
						.get(MotifLibraryEntry.TAG_COLOR));
		if (motifColor == null){
			motifColor = Color.BLACK;
		}
		//Parse the lower and upper thresholds from respective keys
		float motifLowerThreshold = PWMMotif
				.parseMotifThresholdString(pwmMotifStringHashMap
						.get(MotifLibraryEntry.TAG_LOWER_THRESHOLD));
		float motifUpperThreshold = PWMMotif
				.parseMotifThresholdString(pwmMotifStringHashMap
						.get(MotifLibraryEntry.TAG_UPPER_THRESHOLD));
		// Missing or unparsable threshold keys read as 0. initPWM then raises the lower threshold
		// to worstScore and leaves an upper threshold of 0 as given.
		PWMMotif returnPWMMotif = new PWMMotif(motifName,
				motifMatrix, motifColor, motifLowerThreshold, motifUpperThreshold);
		//Parse drift and set it
		int motifDrift = Motif.parseMotifDriftString(pwmMotifStringHashMap
				.get(MotifLibraryEntry.TAG_DRIFT));
		//Parse consOnly and set it
		boolean motifConsOnly = Motif
				.parseMotifConsOnlyString(pwmMotifStringHashMap
						.get(MotifLibraryEntry.TAG_CONS_ONLY));
		// Drift and consOnly are set after construction because no constructor takes them.
		returnPWMMotif.setDriftAllowed(motifDrift);
		returnPWMMotif.setConsOnly(motifConsOnly);
		return returnPWMMotif;
	}

	/**
	 * 
	 * @return An integer representing the length of a PWM motif, which will
	 *         always be indicated by the number of columns in its PWM
	 */
	public int getMotifLength() {
		// The length comes from row 0, so all rows are assumed to have the same width.
		return positionWeightMatrix[0].length;
	}

	/**
	 * 
	 * @return A float for the information content of a motif, defined as
	 *         negative logarithm of the probability of a PWM motif if
	 *         probabilities were all 0.25 (if the chance of encountering any
	 *         nucleotide at any point is 0.25)
	 */
	public float getZeroLogOddsScore() {
		return getZeroLogOddsScore(getMotifLength());
	}

	/**
	 * 
	 * @param motifLength
	 *            The length of a position weight matrix (PWM)
	 * @return A float for the information content of a motif, defined as
	 *         negative logarithm of the probability of a PWM motif if
	 *         probabilities were all 0.25 (if the chance of encountering any
	 *         nucleotide at any point is 0.25)
	 */
	public static float getZeroLogOddsScore(int motifLength) {
		// -log(0.25^n) equals n * ln 4, about 1.386 per position. For example, a length of 10
		// gives about 13.86.
		float returnFloat = (float) (-1.0 * Math.log(Math.pow(0.25, motifLength)));
		// This prints to standard output on every call, with no trailing newline.
		System.out.printf(
				"getZeroLogOddsScore:motifLength=%d,returnFloat=%.2f",
				motifLength, returnFloat);
		return returnFloat;
	}

	/**
	 * Helper method used by constructors to initialize new PWMMotifs with
	 * the positionWeightMatrix and the thresholds.
	 * @param pwm
	 *            The position weight matrix represented by a 2D float array
	 *            whose rows signify nucleotides and columns represent positions
	 *            in the motif
	 * @param lowerThreshold
	 *            Initial score threshold below which matches are not made; if
	 *            this value is below worstScore, worstScore is used instead
	 * @param upperThreshold
	 *            Initial upper threshold; if this value is above bestScore,
	 *            bestScore is used instead
	 */
	private void initPWM(float[][] pwm, float lowerThreshold,
			float upperThreshold) {
		positionWeightMatrix = pwm;
		// bestScore and worstScore must be computed before the thresholds because the thresholds
		// are clamped against them.
		bestScore = calcBestScore(positionWeightMatrix);
		worstScore = calcWorstScore(positionWeightMatrix);
		// Capping at bestScore keeps the visual upper limit reachable. The argument passed by the
		// single-threshold constructors is the field's current value, MAX_THRESHOLD.
		this.upperThreshold = Math.min(bestScore, upperThreshold);
		// The lower threshold is raised to at least worstScore but is not capped at bestScore
		// here, unlike setLowerThreshold. A value above bestScore therefore stays as given, and
		// then no sequence can match.
		this.lowerThreshold = Math.max(worstScore, lowerThreshold);
		// The logo is built from the same array reference, not a copy, so later edits to pwm also
		// show in the logo.
		setSequenceLogo(new SequenceLogo(pwm, 0));
	}

	/**
	 * A method that generates all literal sequences matching a PWM motif to
	 * provide 0-order sequence information that can be cached and searched for
	 * as a shortcut to more expensive PWM searches. This can be very
	 * resource intensive for long motifs.
	 * @return A string array of all literal sequences (ACGT only, no degeneracy
	 *         allowed) that would match the PWM with a score greater than
	 *         or equal to lowerThreshold
	 */
	public String[] getAllLiteralSequences() {
		ArrayList<String> literalStrings = PWMMotif.getAllLiteralSequences(
				positionWeightMatrix, lowerThreshold);
		String[] returnStrings = new String[literalStrings.size()];
		return literalStrings.toArray(returnStrings);
	}

	/**
	 * A recursive (depth-first) method to find all sequences in the
	 * given PWM that match with a probability score greater than or equal to
	 * the given lowerThreshold.
	 * @param pwm
	 *            The position weight matrix to enumerate
	 * @param lowerThreshold
	 *            A minimum probability score considered a match
	 * @return A list of all the literal sequences that would reach the
	 *         lowerThreshold for the given PWM score
	 */
	public static ArrayList<String> getAllLiteralSequences(float[][] pwm,
			float lowerThreshold) {
		// simply calls the overloaded method with the proper parameters
		return getAllLiteralSequences(pwm, lowerThreshold, 0, new char[pwm[0].length],
				1.0f);
	}

	/**
	 * A recursive (depth-first) method to find all sequences in the
	 * given PWM that match with a probability score greater than or equal to
	 * the given lowerThreshold.
	 * @param pwm
	 *            The position weight matrix to enumerate
	 * @param lowerThreshold
	 *            A minimum probability score considered a match
	 * @param position
	 *            Current position (column) in the PWM that needs to be
	 *            interrogated.
	 * @param sequence
	 *            Current array containing the recursively-defined sequence of
	 *            characters that have been seen to pass by this point. It is
	 *            overwritten at each position.
	 * @param currentScore
	 *            A float representing the cumulative probability value of the
	 *            sequence up to the current position.
	 * @return A list of all the literal sequences that would reach the
	 *         lowerThreshold for the given PWM score
	 */
	public static ArrayList<String> getAllLiteralSequences(float[][] pwm,
			float lowerThreshold, int position, char[] sequence, float currentScore) {
		/**
		 * returnStrings stores all sequences that match from this depth in a
		 * temporary list that can be returned when the recursion returns.
		 */
		ArrayList<String> returnStrings = new ArrayList<String>();
		/**
		 * iterate through the array of characters from which sequences can be
		 * generated; start with A and then move toward T
		 */
		for (int nucRow = 0; nucRow < 4; nucRow++) {
			// check the score with this nucleotide without updating the
			// currentScore
			if (currentScore * pwm[nucRow][position] >= lowerThreshold) {
				// add the character at this position to the sequence array
				sequence[position] = Motif.getNucleotide(nucRow);
				// if this is the last position, store the sequence as a string
				if (position == sequence.length - 1) {
					// A full-length sequence is reached only when every prefix product stayed at
					// or above lowerThreshold. Because products never grow, pruning at each depth
					// loses no matching sequence.
					returnStrings.add(new String(sequence));
				} else {
					// if it's not the last position, recurse into a lower depth
					// and return the results
					returnStrings.addAll(getAllLiteralSequences(pwm,
							lowerThreshold, position + 1, sequence, currentScore
									* pwm[nucRow][position]));
				}
			}
		}
		// return the strings, which is empty if none pass at this position or
		// terminal level or the junction of returned strings after return from
		// recursive depth
		return returnStrings;
	}

	/**
	 * @return The positionWeightMatrix as a comma-delimited (no spaces) String
	 * 
	 */
	public String getMotifMatrixAsParseableString() {
		StringBuilder pwmSB = new StringBuilder();
		for (float[] pwmRow : positionWeightMatrix) {
			for (float pwmFloat : pwmRow) {
				pwmSB.append(pwmFloat).append(",");
			}
		}
		// get rid of the trailing comma
		return pwmSB.toString().replaceFirst(",$", "");
	}

	/**
	 * Parses a comma-delimited matrix string, which is made up of the
	 * rows of the matrix (A, C, G, T) one after the other.
	 * @param matrixString
	 *            String containing the comma-delimited matrix values
	 * @return A 2D float array representing the position weight matrix if the
	 *         matrixString was properly formatted and could be parsed; returns
	 *         null otherwise
	 */
	public static float[][] parseMotifMatrixString(String matrixString) {
		// String.split drops trailing empty strings, so a trailing comma, as written by
		// getMotifMatrixAsParseableString before it is trimmed, does not add an extra element.
		if (matrixString == null) {
			return null;
		}
		String[] matrixElementStrings = matrixString.split(",");
		/*
		 * the length of the row (the second dimension) is one fourth the
		 * number of elements (since there are only four nucleotides in the
		 * motif sequence alphabet), and so the other dimension will be 4
		 */
		int motifLength = matrixElementStrings.length / 4;
		// Fewer than 4 values leave no full column, and a count that is not a multiple of 4 leaves
		// a short row, so both return null.
		if (motifLength < 1 || matrixElementStrings.length % 4 != 0) {
			return null;
		}
		float[][] returnArray = new float[4][motifLength];
		for (int i = 0; i < matrixElementStrings.length; i++) {
			try {
				// Rows are stored back to back, so element i goes to row i / motifLength and
				// column i % motifLength. With 8 values and motifLength 2, element 5 lands in row
				// 2 (G), column 1.
				returnArray[i / motifLength][i % motifLength] = Float
						.parseFloat(matrixElementStrings[i]);
			} catch (NumberFormatException nfe) {
				System.err.println("Couldn't parse motif matrix string:"
						+ nfe.toString());
				return null;
			}
		}
		return returnArray;
	}

	/**
	 * Generates a Match object by checking a DNA sequence against the
	 * positionWeightMatrix, iterating through each position of the sequence and
	 * calculating the composite score and comparing it to the lowerThreshold.
	 * Characters other than ACGT score 0. If a hit is to be made, it converts
	 * the resulting probability into a logarithmic score.
	 * @param querySeq
	 *            The sequence to query.
	 * @param seqName
	 *            Name of the sequence.
	 * @param specName
	 *            Species of the sequence.
	 * @param pos
	 *            Position of the sequence string on the chromosome.
	 * @param orientation
	 *            The orientation of the sequence.
	 * @return A Match containing the logarithmic score of the match or
	 *         null if no matches occurred.
	 */
	public Match isMatch(String querySeq, String seqName, String specName,
			int pos, int orientation) {
		/**
		 * revComp the query seq if it's on the reverse/negative orientation so
		 * that the orientation of the PWM can be forward on the chromosome
		 * instead of needing to set the matrix.
		 */
		if (orientation == Match.REVERSE_ORIENTATION) {
			// Reverse-complement the query sequence.
			querySeq = Motif.revComp(querySeq);
		}
		float matchScore = 1.0f;
		for (int nucPos = 0; nucPos < querySeq.length(); nucPos++) {
			matchScore *= getNucScore(querySeq.charAt(nucPos), nucPos);
			// Scores are products of probabilities, so they can only stay the same or shrink as
			// positions are added; once below lowerThreshold no later position can lift the score
			// back, which makes stopping early safe. A position scoring 0 (masked or non-ACGT)
			// ends the loop at once.
			if (matchScore < lowerThreshold) {
				break;
			}
		}
		// Rechecked after the loop because the loop also ends normally when every position passes.
		// An empty querySeq keeps the score at 1.0 and passes any threshold up to 1.0.
		if (matchScore >= lowerThreshold) {
			// convertProbToNegLog gives -log(p), so negating it stores log(p). For example, p =
			// 0.01 gives a score of about -4.61, and higher (closer to 0) is better.
			float logScore = -1 * convertProbToNegLog(matchScore);
			return new Match(seqName, specName, pos,
					orientation, logScore, "PWM");
		}
		return null;
	}

	/**
	 * @param originalMatrix
	 *            The input matrix that will be rotated.
	 * @return A matrix with columns and rows swapped (transposed), not
	 *         reverse-complemented; null if the input is null or empty
	 */
	public static float[][] rotateMatrix(float[][] originalMatrix) {
		if (originalMatrix == null || originalMatrix.length < 1
				|| originalMatrix[0].length < 1) {
			return null;
		}
		// The result has one row per original column. Widths come from row 0, so a longer later
		// row throws ArrayIndexOutOfBoundsException.
		float[][] rotatedMatrix = new float[originalMatrix[0].length][originalMatrix.length];
		for (int i = 0; i < originalMatrix.length; i++) {
			for (int j = 0; j < originalMatrix[i].length; j++) {
				rotatedMatrix[j][i] = originalMatrix[i][j];
			}
		}
		return rotatedMatrix;
	}

	/**
	 * getNucScore returns the score just for a specified nucleotide and
	 * position.
	 * @param nuc
	 *            The nucleotide character
	 * @param nucPos
	 *            Index of the position in the motif for the nucleotide
	 * @return The probability score of the nucleotide at the location of the
	 *         motif; if the nucleotide is not one of ACGT, it will return 0.0f.
	 */
	public float getNucScore(char nuc, int nucPos) {
		int nucArrayRow = 0;
		switch (nuc) {
		case 'A':
		case 'a':
			nucArrayRow = 0;
			break;
		case 'C':
		case 'c':
			nucArrayRow = 1;
			break;
		case 'G':
		case 'g':
			nucArrayRow = 2;
			break;
		case 'T':
		case 't':
			nucArrayRow = 3;
			break;
		default:
			// -1 flags characters outside ACGT, such as N or masked bases, so they score 0 and end
			// any match.
			nucArrayRow = -1;
		}
		// have a row less than 0; therefore, it's MASKED
		if (nucArrayRow < 0) {
			return 0.0f;
		}
		// nucPos must be below the motif length, or ArrayIndexOutOfBoundsException is thrown.
		// isMatch relies on querySeq being no longer than the motif.
		return positionWeightMatrix[nucArrayRow][nucPos];
	}

	/**
	 * 
	 * @param pwmString
	 *            A (possibly FASTA-label-formatted) 4-row matrix for tab or
	 *            similarly-whitespace-delimited probabilities for A, C, G, and
	 *            T, respectively, at each position.
	 * @return A 2D float array with [0..3] as the rows corresponding to A, C, G,
	 *         T respectively and columns i=0..positions corresponding to the
	 *         position in the PWM starting on the left with position 0;
	 *         probabilities are stored at each position
	 */
	public static float[][] parseFourLinePWMString(String pwmString) {
		Scanner pwmScanner = new Scanner(pwmString);
		ArrayList<String[]> parsedLineArrayList = new ArrayList<String[]>();
		// Split each line of the string on whitespace
		while (pwmScanner.hasNext()) {
			// Lines with leading whitespace split to a leading empty string, which
			// Float.parseFloat rejects with NumberFormatException.
			parsedLineArrayList.add(pwmScanner.nextLine().split("\\s+"));
		}
		String[] nameLineArray = null;
		for (String[] currentLine : parsedLineArrayList) {
			// Only the last line starting with ">" is kept as the name line and removed. Any
			// earlier ">" lines stay in the list and later fail float parsing.
			if (currentLine.length > 0 && currentLine[0].startsWith(">")) {
				nameLineArray = currentLine;
			}
		}
		if (nameLineArray != null) {
			parsedLineArrayList.remove(nameLineArray);
		}
		// convert the list to a 2d array by providing an array into which it
		// can be copied
		String[][] parsedLineArrays = new String[parsedLineArrayList.size()][parsedLineArrayList
				.get(0).length];
		parsedLineArrays = parsedLineArrayList.toArray(parsedLineArrays);
		// Each row's width is taken from the first row. A shorter later row throws
		// ArrayIndexOutOfBoundsException, and longer rows are cut to that width.
		float[][] pwmArray = parseFloat2dArray(parsedLineArrays);
		return pwmArray;
	}

	/**
	 * 
	 * @return This motif's PWM as a 2D-float array with rows in the order
	 *         A, C, G, T.
	 */
	public float[][] getPWM() {
		return positionWeightMatrix;
	}

	/**
	 * Converting between negative logarithmic score (negLog) and probability
	 * (prob) is a simple matter of e^(-1*negLog) and -log(prob). This method
	 * performs the first calculation, exponentiation of a negative
	 * logarithmically derived score.
	 * @param negLog
	 *            The negative logarithmic score to convert into a
	 *            probability score
	 * @return The probability score
	 */
	public static float convertNegLogToProb(float negLog) {
		return (float) Math.exp(-1.0f * negLog);
	}

	/**
	 * Converting between negative logarithmic score (negLog) and probability
	 * (prob) is a simple matter of e^(-1*negLog) and -log(prob). This method
	 * performs the second calculation, conversion of a probability score into a
	 * negative logarithmically derived score
	 * @param prob
	 *            The probability score to transform into a negative
	 *            logarithmically derived score
	 * @return The negative logarithmic score
	 */
	public static float convertProbToNegLog(float prob) {
		return -1.0f * (float) Math.log(prob);
	}

	/**
	 * @return The highest possible score for the positionWeightMatrix.
	 */
	public float getBestPossibleScore() {
		return bestScore;
	}

	/**
	 * @return A float with the lowest possible score (or product of all the
	 *         smallest non-zero probabilities at each position in the PWM).
	 */
	public float getWorstPossibleScore() {
		return worstScore;
	}

	/**
	 * Calculates the fraction of the range between the best and worst possible
	 * scores (both taken on a negative logarithmic scale) at which the given
	 * negLogScore lies.
	 * @param negLogScore
	 *            The negative logarithmically-derived (e.g. log of probability)
	 *            score.
	 * @return A score of 0 at the negLogScore for the best possible match
	 *         and 1 at the negLogScore for the worst possible match.
	 */
	public float getScoreFraction(float negLogScore) {
		float negLogBestScore = convertProbToNegLog(bestScore);
		float negLogWorstScore = convertProbToNegLog(worstScore);
		// With bestScore 0.5 and worstScore 0.005, the negative logs are about 0.69 and 5.30. A
		// negLogScore of 3.0 then gives (3.0 - 0.69) / 4.61, about 0.50. If the best and worst
		// scores are equal, the divisor is 0 and the result is NaN or infinite.
		return ((negLogScore - negLogBestScore) / (negLogWorstScore - negLogBestScore));
	}

	/**
	 * calcBestScore
	 * @return bestScore, calculated from the product of the maximum
	 *         element in each column of the PWM
	 */
	public static float calcBestScore(float[][] pwm) {
		float bestTotalScore = 1.0f;
		/*
		 * iterate through each position of the motif and multiply the
		 * maximum scores for the nucleotides at each position to find the
		 * highest score possible.
		 */
		for (int nucPos = 0; nucPos < pwm[0].length; nucPos++) {
			// The starting value is 0.0, so an all-zero column makes bestScore 0. Every score is
			// then 0, and getScoreFraction's -log becomes infinite.
			float bestNucScore = 0.0f;
			for (int pwmRow = 0; pwmRow < pwm.length; pwmRow++) {
				bestNucScore = bestNucScore < pwm[pwmRow][nucPos] ? pwm[pwmRow][nucPos]
						: bestNucScore;
			}
			bestTotalScore *= bestNucScore;
		}
		return bestTotalScore;
	}

	/**
	 * @return The worst scoring combination
	 */
	public static float calcWorstScore(float[][] pwm) {
		float worstTotalScore = 1.0f;
		/*
		 * See calcBestScore above; same deal, but we eliminate values with a
		 * probability of zero because the worst possible score should only be
		 * one that's at least possible.
		 */
		for (int nucPos = 0; nucPos < pwm[0].length; nucPos++) {
			// The starting value is 1.0, the largest probability, so any non-zero entry at or
			// below 1 can replace it.
			float worstNucScore = 1.0f;
			for (int pwmRow = 0; pwmRow < pwm.length; pwmRow++) {
				// Zero entries are skipped so worstScore stays above zero, which keeps its -log
				// finite in getScoreFraction. If a column is all zero, worstNucScore stays 1.0 and
				// that column does not lower the product.
				if (pwm[pwmRow][nucPos] == 0) {
					continue;
				}
				worstNucScore = worstNucScore > pwm[pwmRow][nucPos] ? pwm[pwmRow][nucPos]
						: worstNucScore;
			}
			worstTotalScore *= worstNucScore;
		}
		return worstTotalScore;
	}

	/**
	 * Method to take a position weight matrix and print as a tab-delimited 2D
	 * array to a string without brackets for use in debugging and exporting.
	 * 
	 * @param pwm
	 *            A 2D array position weight matrix (probabilities in rows for
	 *            A, C, G, and T).
	 * @param decimalPrecision
	 *            Number of decimal points by which to round the displayed
	 *            values.
	 * @return A string containing the position weight matrix.
	 */
	public static String getPWMAsString(float[][] pwm, int decimalPrecision) {
		StringBuilder pwmStringBuilder = new StringBuilder();
		for (float[] pwmLine : pwm) {
			for (float pwmPosition : pwmLine) {
				pwmStringBuilder.append(String.format("%." + decimalPrecision
						+ "f", pwmPosition));
				pwmStringBuilder.append('\t');
			}
			// delete the trailing separator, then add the newline character.
			pwmStringBuilder.deleteCharAt(pwmStringBuilder.length() - 1);
			pwmStringBuilder.append('\n');
		}
		// delete trailing newline char
		pwmStringBuilder.deleteCharAt(pwmStringBuilder.length() - 1);
		return pwmStringBuilder.toString();
	}

	/**
	 * @param parsedLineArrays
	 *            A string array (string[][]) to be converted into an int array.
	 * @return parsed2dArray, the converted int[][].
	 */
	public static int[][] parseInt2dArray(String[][] parsedLineArrays) {
		/*
		 * parsed2dArray is the array that will be returned from this method; it
		 * is initialized and built below from parsedLineArrays
		 */
		int[][] parsed2dArray = new int[(parsedLineArrays.length)][parsedLineArrays[0].length];
		// Dimensions come from row 0, so every row must have at least as many entries as the
		// first. A non-integer entry throws NumberFormatException to the caller.
		for (int row = 0; row < parsed2dArray.length; row++) {
			for (int column = 0; column < parsed2dArray[row].length; column++) {
				parsed2dArray[row][column] = Integer
						.parseInt(parsedLineArrays[row][column]);
			}
		}
		return parsed2dArray;
	}

	/**
	 * @param parsedLineArrays
	 *            A String[][] to be converted into a float[][].
	 * @return parsed2dArray, the converted float[][].
	 */
	public static float[][] parseFloat2dArray(String[][] parsedLineArrays) {
		// parsed2dArray is the array that will be returned from this method; it
		// is initialized and built below from parsedLineArrays
		float[][] parsed2dArray = new float[(parsedLineArrays.length)][parsedLineArrays[0].length];
		// Dimensions come from row 0, so every row must have at least as many entries as the
		// first.
		for (int row = 0; row < parsed2dArray.length; row++) {
			for (int column = 0; column < parsed2dArray[row].length; column++) {
				parsed2dArray[row][column] = Float
						.parseFloat(parsedLineArrays[row][column]);
			}
		}
		return parsed2dArray;
	}

	/**
	 * Converts a matrix of counts of each nucleotide at each position in a
	 * PWM to a position weight matrix (PWM of frequencies) by normalizing the
	 * counts for each position to a total probability of 1.0. This two-step
	 * process results in simple addition and division.
	 * @param countMatrix
	 *            A matrix of counts for a PWM. There are four rows for ACGT and
	 *            an arbitrary number of columns.
	 * @return A PWM (position weight matrix in which each position has the
	 *         proper probabilities) for use in PWM queries, calculation of best
	 *         and worst scores, and display of a sequence profile.
	 */
	public static float[][] convertCountsToFreqs(int[][] countMatrix) {
		// totalCount holds the summed counts down each column (position)
		int[] totalCount = new int[countMatrix[0].length];
		// pwm will hold the frequencies to be returned
		float[][] pwm = new float[countMatrix.length][countMatrix[0].length];
		//Iterate through each column (position) and count down the column
		for (int currentColumn = 0; currentColumn < totalCount.length; currentColumn++) {
			// each column is iterated through and each base (row) added to find
			// total counts in a position
			for (int[] nCountMatrix : countMatrix) {
				// The totals are ints, so very large counts can overflow before the division.
				totalCount[currentColumn] += nCountMatrix[currentColumn];
			}
		}
		//Iterate row-by-row (nucleotide by nucleotide)
		for (int nucRow = 0; nucRow < countMatrix.length; nucRow++) {
			//Iterate across each position
			for (int positionColumn = 0; positionColumn < countMatrix[nucRow].length; positionColumn++) {
				// A column whose counts sum to 0 divides 0 by 0 and yields NaN for every row in
				// that column. Counts of {3,1,0,0} give 0.75, 0.25, 0, 0.
				pwm[nucRow][positionColumn] = ((float) countMatrix[nucRow][positionColumn])
						/ totalCount[positionColumn];
			}
		}
		return pwm;
	}

	/**
	 * Normalizes a matrix of frequencies to a total frequency of 1.0 per column
	 * so that it can be interpreted as a position weight matrix (PWM) that
	 * yields joint probability. The method works by summing down the columns,
	 * then dividing each value by the sum of its column. The given matrix is
	 * modified in place.
	 * @param freqMatrix
	 *            A matrix whose columns could sum to some value other than 1.0,
	 *            such as 6.0
	 * @return A frequency matrix whose columns sum to 1.0
	 */
	public static float[][] normalizeFreqColumns(float[][] freqMatrix) {
		float[] totalFreq = new float[freqMatrix[0].length];
		// Sum across the columns to get the total frequency of each position
		for (int currentColumn = 0; currentColumn < totalFreq.length; currentColumn++) {
			// Sum down the columns
			for (float[] nFreqMatrix : freqMatrix) {
				// Column totals are finished before any division, because dividing first would
				// change the values still being summed.
				totalFreq[currentColumn] += nFreqMatrix[currentColumn];
			}
		}
		//Iterate row-by-row (nucleotide by nucleotide)
		for (int nucRow = 0; nucRow < freqMatrix.length; nucRow++) {
			//Iterate across each position
			for (int positionColumn = 0; positionColumn < freqMatrix[nucRow].length; positionColumn++) {
				// Dividing the value by the total count at the position
				// normalizes the value
				freqMatrix[nucRow][positionColumn] = freqMatrix[nucRow][positionColumn]
						/ totalFreq[positionColumn];
			}
		}
		return freqMatrix;
	}

	/**
	 * @return The score above which matches will be made and below which they
	 *         will not be.
	 */
	public float getLowerThreshold() {
		return lowerThreshold;
	}

	/**
	 * @return This motif's upperThreshold
	 */
	public float getUpperThreshold() {
		return upperThreshold;
	}

	/**
	 * Grabs the threshold for the println command and any other output needs.
	 * 
	 * @return The threshold as a string, as given by Float.toString.
	 */
	public static String getThresholdAsParseableString(float threshold) {
		return Float.toString(threshold);
	}

	/**
	 * Parses a threshold string into a float.
	 * @param thresholdString
	 * @return The parsed threshold, or 0 if it could not be parsed
	 */
	public static float parseMotifThresholdString(String thresholdString) {
		if (thresholdString == null) {
			return 0;
		}
		try {
			return Float.parseFloat(thresholdString);
		} catch (NumberFormatException nfe) {
			System.err.println("Couldn't parse drift string, so set to 0:"
					+ nfe.toString());
			// An unparsable string gives 0, as does a null string above.
			return 0;
		}
	}

	/**
	 * Sets a new lower score threshold which will determine whether matches are
	 * made for this motif. If the threshold is above bestScore or below
	 * worstScore, the new threshold will be set to bestScore or worstScore,
	 * respectively.
	 * @param newLowerThreshold
	 *            A float representing the new threshold for matches.
	 */
	public void setLowerThreshold(float newLowerThreshold) {
		// Clamping keeps the threshold inside [worstScore, bestScore], so it always lies in the
		// range where at least one sequence can score.
		if (newLowerThreshold > bestScore) {
			this.lowerThreshold = bestScore;
		} else if (newLowerThreshold < worstScore) {
			this.lowerThreshold = worstScore;
		} else {
			this.lowerThreshold = newLowerThreshold;
		}
	}

	/**
	 * Sets a new upper score threshold used for visualization of this motif.
	 * If the threshold is above bestScore or below worstScore, the new
	 * threshold will be set to bestScore or worstScore, respectively.
	 * @param newUpperThreshold
	 *            A float representing the new upper threshold.
	 */
	public void setUpperThreshold(float newUpperThreshold) {
		// The same clamping range as the lower threshold. Nothing here keeps the upper threshold
		// at or above the lower one.
		if (newUpperThreshold > bestScore) {
			this.upperThreshold = bestScore;
		} else if (newUpperThreshold < worstScore) {
			this.upperThreshold = worstScore;
		} else {
			this.upperThreshold = newUpperThreshold;
		}
	}

	/**
	 * A method for printing the PWM to the console like an R dump. It prints
	 * the PWMMotif's name and thresholds too.
	 */
	public void printPWM() {
		System.out.println(super.getMotifName());
		// Label the table with its letters so that it's like an R dump and can
		// be read
		char[] charLabels = { 'A', 'C', 'G', 'T' };
		/*
		 * iterate through each nucleotide (row) and every position (column),
		 * printing out a new line for each nucleotide
		 */
		for (int row = 0; row < positionWeightMatrix.length; row++) {
			// Row labels assume at most four rows in A, C, G, T order. A fifth row would throw.
			System.out.print(charLabels[row]);
			//print tab-delimited for each position
			for (int column = 0; column < positionWeightMatrix[row].length; column++) {
				System.out.print("\t" + positionWeightMatrix[row][column]);
			}
			System.out.println();
		}
		System.out.println("Lower Threshold=" + lowerThreshold);
		System.out.println("Upper Threshold=" + upperThreshold);
	}

}
