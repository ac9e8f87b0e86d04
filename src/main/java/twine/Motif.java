package twine;

import java.awt.Color;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

/**
 * An abstract class that contains information about a motif.  A motif can be a
 * PWM or an IUPAC motif (which in turn can optionally allow and number of
 * mismatches)
 */

public abstract class Motif {
	/**
	 * the type of motif: 1 for IUPAC, 2 for PWM
	 */
        private int motifType;
	/**
	 * the name of the motif
	 */
	private String motifName;
	/**
	 * the previous name of the motif
	 */
	private String oldMotifName = "";
	/**
	 * the color of the motif
	 */
        private Color motifColor;
	/**
	 * the length of the motif
	 */
	private int motifLength;

	/**
	 * the position (order) of the motif
	 */
        int motifPosition;
	/**
	 * whether the motif is displayed
	 */
	private boolean isDisplayed;
	/**
	 * whether the only matches shown for the motif are those that are
	 * conserved
	 */
	private boolean conservedMatchesOnly = false;
	/**
	 * the minimum percent of species with a match required for a match to be
	 * considered conserved
	 */
	private static int conservedThreshold = 100;
        /**
	 * the maximum allowable drift 
	 */
        private int drift = 0;
        /**
	 * whether the matches should be denoted as conserved
	 */
	private static boolean drawCons = true;
	/**
	 * how to count overlaps (see the overlap codes below)
	 */
	private int countOverlaps;
	/**
	 * the sequence logo associated with this motif; only relevant if the
	 * motif is from a PWM
	 */
        private SequenceLogo sequenceLogo;
	/**
	 * stores all matches for an aligned sequence match map:
	 * AlignedSequenceName->(SpeciesName->(Match Location, Match))
	 * Match location is the orientation sign followed by the start position,
	 * such that if there are two matches that start at same location, they
	 * won't get mixed up
	 */
	private HashMap<String,HashMap> alignedSequenceMatchMap;

	/**
	 * Codes for motif type: 0: unknown, 1: IUPAC, 2: PWM
	 */
        public static final int UNKNOWN_TYPE = 0;
        public static final int IUPAC_TYPE  = 1;
	public static final int PWM_TYPE = 2;

	/**
	 * Codes for overlapping matches: 
	 * 0: take all the overlaps
	 * 1 and 2: remove matches of opposite orientations at exactly the same
	 * position, keeping the strongest one
	 */
	public static final int ALL_OVERLAPS = 0;
	public static final int PARTIAL_OVERLAPS = 1;
	public static final int NO_OVERLAPS = 2;
	

	/**
	 * Constructor for a new motif.
	 * 
	 * @param mType the type of motif: 1 if IUPAC, 2 if PWM
	 * @param mName the name of the motif
	 * @param mLength the length of the motif
	 * @param mColor the color of the motif
	 */
        public Motif(int mType, String mName, int mLength, Color mColor) {
                this.motifType = mType;
		this.motifName = mName;
		this.motifColor = mColor;
		this.motifLength = mLength;
		this.alignedSequenceMatchMap =
			new HashMap<String,HashMap>();

		// set some default values
		this.isDisplayed = true;
		// The default, PARTIAL_OVERLAPS, removes same-position opposite-orientation duplicates.
		this.countOverlaps = PARTIAL_OVERLAPS;
	}

	/**
	 * Allows the user to set the min/max/all overlaps option
	 * 
	 * @param newOverlaps the type of overlap to set
	 * @return true if overlap is set, else false
	 */
	public boolean setOverlaps(int newOverlaps) {
		// An unknown code leaves the current setting unchanged and returns false.
		switch (newOverlaps) {
			case ALL_OVERLAPS:
				this.countOverlaps = ALL_OVERLAPS;
				return true;
			case PARTIAL_OVERLAPS:
				this.countOverlaps = PARTIAL_OVERLAPS;
				return true;
			case NO_OVERLAPS:
				this.countOverlaps = NO_OVERLAPS;
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gets the type of overlap option
	 * 
	 * @return the type of overlap option
	 */
	public int getOverlaps() {
		return countOverlaps;
	}

	/**
	 * Sets the sequence logo that is associated with this motif; not relevant
	 * for IUPAC motifs
	 * 
	 * @param newSequenceLogo the sequence logo associated with the motif
	 */
	protected void setSequenceLogo(SequenceLogo newSequenceLogo) {
		this.sequenceLogo = newSequenceLogo;
	}

	/**
	 * Returns the sequence logo that is associated with this motif
	 * 
	 * @return the sequence logo associated with this motif
	 */
	public SequenceLogo getSequenceLogo() {
		return sequenceLogo;
	}
	
	/**
	 * Sets the bit of whether the only matches that should be displayed are
	 * those that are conserved 
	 * 
	 * @param consOnly indicates whether only conserved matches should be
	 * displayed
	 */
	public void setConsOnly(boolean consOnly) {
		this.conservedMatchesOnly = consOnly;
	}

	/**
	 * Returns the bit indicating whether only matches that are conserved should
	 * be displayed
	 * 
	 * @return whether only conserved matches should be displayed
	 */
	public boolean getConsOnly() {
		return conservedMatchesOnly;
	}

	/**
	 * Sets the bit of whether the matches should be denoted as conserved or not
	 * 
	 * @param cons indicates whether the matches should be denoted as conserved
	 * or not
	 */
	public static void setDrawCons(boolean cons) {
		// This flag is static, so changing it affects every motif.
		drawCons = cons;
	}

	/**
	 * Returns the bit indicating whether the matches should be denoted as
	 * conserved or not
	 * 
	 * @return whether the matches should be denoted as conserved
	 */
	public static boolean getDrawCons() {
		return drawCons;
	}

	/**
	 * Returns the bit of whether only conserved matches should be returned as a
	 * parseable string
	 * 
	 * @return whether only conserved matches should be returned represented as
	 * a paresable string
	 */
	public String getMotifConsOnlyAsParseableString() {
		return Boolean.toString(conservedMatchesOnly);
	}

	/**
	 * Parses a string indicating whether only conserved matches should be
	 * returned
	 * 
	 * @param consOnlyString whether only conserved matches should be
	 * returned as a paresable string
	 * @return whether only conserved matches should be returned
	 */
	public static boolean parseMotifConsOnlyString(String consOnlyString) {
		// Boolean.parseBoolean returns true only for "true" in any case. Any other text, including
		// null, gives false.
		return Boolean.parseBoolean(consOnlyString);
	}
        
        public int getDriftAllowed() {
            return(drift);
        }
	
	/**
	 * Returns the allowed drift as a parseable string
	 * 
	 * @return the allowed drift represented as a parseable string
	 */
	public String getMotifDriftAsParseableString() {
		return Integer.toString(drift);
	}

	/**
	 * Parses a string containing the allowed drift
	 * 
	 * @param driftValue the allowed drift as a parseable string
	 * @return the allowed drift, or 0 if the string couldn't be parsed
	 */
	public static int parseMotifDriftString(String driftValue) {
                int drift = 0;
                try {
                    // Integer.parseInt throws NumberFormatException for null as well as for
                    // non-numeric text, so both give 0.
                    drift = Integer.parseInt(driftValue);
                } catch(NumberFormatException nfe) {
                    System.err.println("Couldn't parse drift string, so set to 0:" + nfe.toString());
                }
		return drift;
	}
        
        public void setDriftAllowed(int drift) {
            this.drift = drift;
        }
	
	/**
	 * Returns whether the motif is displayed or not
	 * 
	 * @return whether the motif is displayed or not
	 */
	public boolean getIsDisplayed() {
		return isDisplayed;
	}

	/**
	 * Returns the bit that indicates whether the motif is displayed as a
	 * parseable string
	 * 
	 * @return the bit that indicates whether the motif is displayed
	 */
	public String getMotifIsDisplayedAsParseableString() {
		return Boolean.toString(isDisplayed);
	}

	/**
	 * Returns the bit that indicates whether the motif is displayed
	 * 
	 * @param isDisplayedString a string (e.g. "true", "false") that
	 * indicates whether the motif is displayed
	 * @return the bit that indicates whether the motif is displayed
	 */
	public static boolean parseMotifIsDisplayedString(
			String isDisplayedString) {
		// The same rule applies as for consOnly: only "true", ignoring case, gives true.
		return Boolean.parseBoolean(isDisplayedString);
	}
        
        /**
         * Returns the type of motif
         * @return the type of motif
         */
        public int getMotifType() {
            return(motifType);
        }
        
        /**
         * Returns the type of motif from a hash map of motif element names
         * mapped to motif element values
         * @param motifElementMap the hash map of motif element names mapped to
         * motif element values
         * @return the type of motif, or UNKNOWN_TYPE if none is given
         */
        public static int getMotifType(HashMap<String,String> motifElementMap) {
            int motifType = UNKNOWN_TYPE;
            // A missing MOTIF_TYPE key gives UNKNOWN_TYPE without parsing.
            if (motifElementMap.containsKey(MotifLibraryEntry.TAG_TYPE)){
                motifType = parseMotifTypeString(motifElementMap.get(MotifLibraryEntry.TAG_TYPE));
            }
            return(motifType);
        }
        
        /**
         * Returns the type of motif as a parseable string (IUPAC, PWM, or 
         * UNKNOWN)
         * @return the type of motif as a parseable string
         */
        public String getMotifTypeAsParseableString() {
            // These strings are the ones parseMotifTypeString accepts, so the type survives a
            // round trip. "UNKNOWN" parses back to UNKNOWN_TYPE through the default case.
            switch(this.motifType) {
                case IUPAC_TYPE:
                    return(MotifLibraryEntry.VALUE_IUPAC);
                case PWM_TYPE:
                    return(MotifLibraryEntry.VALUE_PWM);
                default:
                    return(MotifLibraryEntry.VALUE_UNKNOWN);
            }
        }
        
        /**
         * Parses the string indicating the type of motif (expecting either
         * IUPAC or PWM) and returns the corresponding integer
         * @param motifTypeString the type of motif as a string
         * @return the corresponding motif type code
         */
        public static int parseMotifTypeString(String motifTypeString) {
            int motifType = UNKNOWN_TYPE;
            // The match is case-sensitive, so "iupac" or "pwm" give UNKNOWN_TYPE. Switching on a
            // null string throws NullPointerException.
            switch(motifTypeString) {
                case MotifLibraryEntry.VALUE_IUPAC:
                    motifType = IUPAC_TYPE;
                    break;
                case MotifLibraryEntry.VALUE_PWM:
                    motifType = PWM_TYPE;
                    break;
                default:
                    motifType = UNKNOWN_TYPE;
                    break;
            }
            return(motifType);
        }
	
	/**
	 * Returns the name of the motif
	 * 
	 * @return the name of the motif
	 */
	public String getMotifName() {
		return motifName;
	}
        
        /**
         * Parse the motif name string, be sure it's a reasonable value
         * @param motifName the motif name to check
         * @return the motif name, or "NO_NAME" if it is missing or empty
         */
        public static String parseMotifNameString(String motifName) {
            // Only null and "" are replaced. A name of spaces is returned as given.
            if (motifName == null || motifName.isEmpty()) {
                motifName = "NO_NAME";
            }
            return(motifName);
        }
	
	/**
	 * Returns the previous name of the motif
	 * 
	 * @return the previous name of the motif
	 */
	public String getOldMotifName() {
		return oldMotifName;
	}

	/**
	 * Sets the motif length
	 * 
	 * @param mLength the new motif length
	 */
	protected void setMotifLength(int mLength) {
		motifLength = mLength;
	}
	
	/**
	 * Returns the motif color
	 * 
	 * @return the motif color
	 */
	public Color getMotifColor() {
		return motifColor;
	}

	/**
	 * Returns the motif color as a parseable string
	 * 
	 * @return the motif color as a parseable string
	 */
	public String getMotifColorAsParseableString() {
		StringBuilder returnSB = new StringBuilder();

		// A null color yields null, not an empty string.
		if (motifColor == null){
			return null;
		}

		// Alpha is always written, for example "255,0,0,255". parseMotifColorString reads this
		// back as four values.
		returnSB.append(motifColor.getRed()).append(",");
		returnSB.append(motifColor.getGreen()).append(",");
		returnSB.append(motifColor.getBlue()).append(",");
		returnSB.append(motifColor.getAlpha());
		return returnSB.toString();
	}

	/**
	 * Parses a motif color string
	 * 
	 * @param colorString the color as a string
	 * @return the corresponding color
	 */
	public static Color parseMotifColorString(String colorString) {
		// a missing colour gives null, like one with too few values
		if (colorString == null) {
			return null;
		}
		// parse the string
		String[] colorElementStrings = colorString.split(",");
		int[] colorElements = new int[colorElementStrings.length];

		// quit if there aren't enough values to parse
		if (colorElementStrings.length < 3){
			return null;
		}

		// parse the individual elements of the colors
		for (int i = 0; i < colorElements.length; i++) {
			try {
				colorElements[i] = Integer.parseInt(colorElementStrings[i]);
			}
			catch (NumberFormatException nfe) {
				System.err.println("Couldn't parse color element:" + nfe);
				return null;
			}
		}

		// check to see if the array has three elements, in which case this
		// is interpreted as rgb, or four elements, in which case this is rgba
		// quit if the array doesn't represent rgb or rgba
		if (colorElements.length == 3) {
			// Three values give an opaque color. java.awt.Color throws IllegalArgumentException
			// for any component outside 0 to 255.
			return new Color(colorElements[0], colorElements[1],
					colorElements[2]);
		}
		else if (colorElements.length == 4) {
			return new Color(colorElements[0], colorElements[1],
					colorElements[2], colorElements[3]);
		}
		else{
			return null;
		}
	}

	/**
	 * Sets whether the motif is displayed or not
	 * 
	 * @param isDisplayed whether the motif is displayed or not
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		this.isDisplayed = isDisplayed;
	}

	/**
	 * Sets the motif color
	 * 
	 * @param newColor the new color of the motif
	 */
	public void setMotifColor(Color newColor){
		this.motifColor = newColor;
	}
	
	/**
	 * Sets the motif name
	 * 
	 * @param newMotifName the new motif name
	 */
	public void setMotifName(String newMotifName){
		// This copies the current name before replacing it, so the current name must be non-null
		// here. Calling this twice keeps only the immediately previous name.
		this.oldMotifName = new String(this.motifName);
		this.motifName = newMotifName;
	}

	/**
	 * Adds an additional sequence map associated with this motif
	 * 
	 * @param seqName the sequence name
	 * @param newMatches the new matches to add to the sequence map for the
	 * motif
	 */
	public void addAlignedSequenceMatches(String seqName, HashMap newMatches){
		this.alignedSequenceMatchMap.put(seqName, newMatches);
	}

	/**
	 * Removes a sequence map from the motif
	 * 
	 * @param seqName the sequence name for the map to remove
	 */
	public void removeAlignedSequenceMatches(String seqName){
		this.alignedSequenceMatchMap.remove(seqName);
	}

	/**
	 * Return all matches for a particular aligned sequence
	 * 
	 * @param seqName the name of the sequence
	 * @return all matches for a particular aligned sequence
	 */
	public HashMap<String,HashMap> getMatches(String seqName) {
		return alignedSequenceMatchMap.get(seqName);
	}

	/**
	 * Return all matches for a particular aligned sequence for a particular
	 * species
	 * 
	 * @param seqName the name of the sequence
	 * @param speciesName the name of the species
	 * @return all matches for a particular aligned sequence and species
	 */
	public HashMap<String,Match> getMatches(
			String seqName, String speciesName){
		// Matches for seqName must have been stored first, otherwise the outer lookup returns null
		// before the species lookup.
		return getMatches(seqName).get(speciesName);
	}

	/**
	 * Returns the position (order) of the motif
	 * 
	 * @return the position (order) of the motif
	 */
	public int getPosition() {
		return motifPosition;
	}

	/**
	 * Sets the position (order) of the motif
	 * 
	 * @param newPosition the new position (order) of the motif
	 */
	public void setPosition(int newPosition) {
		this.motifPosition = newPosition;
	}

	/**
	 * Sets the minimum percent of species with a match required for a match
	 * to be considered conserved
	 * 
	 * @param newThreshold the minimum conservation percent
	 */
	public static void setConservedThreshold(int newThreshold) {
		// check to see if the threshold is legitimate
		if (newThreshold < 0 || newThreshold > 100){
			return;
		}

		// if it is, set the new value
		conservedThreshold = newThreshold;
	}
	
	/**
	 * Returns the minimum percent of species with a match required for a
	 * match to be considered conserved
	 * 
	 * @return the minimum conservation percent
	 */
	public static int getConservedThreshold() {
		return conservedThreshold;
	}
	
	/**
	 * Finds all motif matches in a newAlignedSequence.
	 * 
	 * @param newAlignedSequence the alined sequence in which to find matches
	 */
	public void findMatches(AlignedSequence newAlignedSequence){
		HashMap speciesHashMap = new HashMap();
		String[] speciesNames = newAlignedSequence.getSpeciesLabels();
		String currentSpecies;

		// go through each sequence of an aligned sequence and find the matches
		for (int speciesCounter = 0; speciesCounter < speciesNames.length;
				speciesCounter++) {
			currentSpecies = speciesNames[speciesCounter];

			// find the matches for the species
			speciesHashMap.put(currentSpecies,
					findSpeciesMatches(newAlignedSequence.getSequenceDataNoGaps(
						currentSpecies),
						newAlignedSequence.getSequenceName(), currentSpecies));
		}

		// The matches must be stored before the conservation step, because findConservedMatches
		// reads them back from alignedSequenceMatchMap by sequence name.
		this.addAlignedSequenceMatches(newAlignedSequence.getSequenceName(),
				speciesHashMap);
		
		// update the conservation scores
		this.findConservedMatches(getDriftAllowed(), 
				conservedThreshold, newAlignedSequence);
	}
	
	/**
	 * Finds species-specific matches for motifs.  uses the isMatch method
	 * of the subclass motifs to determine matches
	 *
	 * @return a HashMap containing the matches, keyed by orientation sign
	 * and position
	 */
	public HashMap findSpeciesMatches(String sequence, 
			String sequenceName, String speciesName) {
		HashMap matchesHashMap = new HashMap();

		for (int nucPos = 0; nucPos < sequence.length(); nucPos++) {
			// get the potential match from the forward strand

			// the current best match found at this position
			Match newMatch = null;

			if (this.getMotifType() == Motif.IUPAC_TYPE) { // IUPAC matches
				// get the allowable IUPAC motifs
				String[] motifSequences = ((IUPACMotif) this).
					getMotifSequences();

				for (int motifSequenceCounter = 0; 
						motifSequenceCounter < motifSequences.length;
						motifSequenceCounter++){
					String currentMotifSequence = motifSequences[
						motifSequenceCounter];

					// if we there aren't enough characters remaining to form
					// a motif match, don't search
					if (nucPos >= sequence.length() -
							(currentMotifSequence.length() - 1)) {
						continue;
					}
	
					// test the forward sequence for possible matches; note
					// that if we have mismatches allowed, we always return
					// the best match out of all possibilities
					Match potentialMatch = IUPACMotif.isMatch(
							currentMotifSequence,
							sequence.substring(nucPos,
								(nucPos +
								motifSequences[motifSequenceCounter].
							 		length())),
							((IUPACMotif) this).getMismatchesAllowed(),
							sequenceName, speciesName, nucPos, 1);
					if (potentialMatch != null) {
						if (newMatch == null) {
							// set this as the best match
							newMatch = potentialMatch;
						}
						else if (newMatch.getScore() 
								> potentialMatch.getScore()) {
							// test to see if this is the best match so far
							// lower scores are better
							newMatch = potentialMatch;
						}
					}
				}
			}
			else if (this.getMotifType() == Motif.PWM_TYPE) { // PWM matches
				int pwmMotifLength = ((PWMMotif) this).getMotifLength();

				// if we there aren't enough characters remaining to form
				// a motif match, don't search
				if (nucPos >= sequence.length() -
						(pwmMotifLength - 1)) {
					// This continue also skips the reverse-strand search at this position. That
					// search needs the same number of characters, so it could not find a match
					// either.
					continue;
				}

				// test the forward sequence for possible matches
				newMatch = ((PWMMotif) this).isMatch(
						sequence.substring(nucPos,
							(nucPos + pwmMotifLength)),
						sequenceName, speciesName, nucPos, 1);

			}

			// if there was a match on the forward strand, add it to the list
			if (newMatch != null) {
				// The key is the orientation sign character followed by the start position. A
				// forward and a reverse match at the same start therefore get different keys, and
				// neither replaces the other.
				matchesHashMap.put(Character.toString(newMatch.getOrientSign()) + Integer.toString(nucPos),
						newMatch);
			}
			
			// re-initialize newMatch for reverse strand matches
			newMatch = null;

			// get the potential match from the reverse strand
			if (this.getMotifType() == Motif.IUPAC_TYPE) { // IUPAC matches
				// get the allowable IUPAC motifs
				String[] motifSequences = ((IUPACMotif) this).
					getMotifSequences();

				for (int motifSequenceCounter = 0; 
						motifSequenceCounter < motifSequences.length;
						motifSequenceCounter++){
					String currentMotifSequence = motifSequences[
						motifSequenceCounter];

					// if we there aren't enough characters remaining to form
					// a motif match, don't search
					if (nucPos >= sequence.length() -
							(currentMotifSequence.length() - 1)) {
						continue;
					}
	
					// test the reverse sequence for possible matches; note
					// that if we have mismatches allowed, we always return
					// the best match out of all possibilities
					Match potentialMatch = IUPACMotif.isMatch(
							currentMotifSequence,
							sequence.substring(nucPos,
							(nucPos + 
									motifSequences[motifSequenceCounter].
							 		length())),
							((IUPACMotif) this).getMismatchesAllowed(),
							sequenceName, speciesName, nucPos, -1);
					if (potentialMatch != null) {
						if (newMatch == null) {
							// set this as the best match
							newMatch = potentialMatch;
						}
						else if (newMatch.getScore() 
							> potentialMatch.getScore()) {
							// test to see if this is the best match so far
							// lower scores are better
							newMatch = potentialMatch;
						}					
					}
				}
			}
			else if (this.getMotifType() == Motif.PWM_TYPE) { // PWM matches

				int pwmMotifLength = ((PWMMotif) this).getMotifLength();

				// if we there aren't enough characters remaining to form
				// a motif match, don't search
				if (nucPos >= sequence.length() -
						(pwmMotifLength - 1)) {
					continue;
				}

				// test the reverse sequence for possible matches
				newMatch = ((PWMMotif) this).isMatch(
						sequence.substring(nucPos,
							(nucPos + pwmMotifLength)),
						sequenceName, speciesName, nucPos, -1);
			}
			// if there was a match on the reverse strand, add it to the list
			if (newMatch != null) {
				matchesHashMap.put(Character.toString(newMatch.getOrientSign()) + Integer.toString(nucPos),
					newMatch);
			}
		}

		return matchesHashMap;
	}

	/**
	 * Reverse complements a string
	 *
	 * @param forwardSeq a forward sequence
	 * @return the corresponding reverse complemented sequence
	 */
	public static String revComp(String forwardSeq) {
		char[] revSeqArray = revComp(forwardSeq.toCharArray());
		String returnString = new String(revSeqArray);
		return returnString;
	}

	/**
	 * Reverse complements a character array
	 *
	 * @param forSeq a forward sequence
	 * @return the corresponding reverse complemented sequence
	 */
	public static char[] revComp(char[] forSeq) {
		char[] revMotif = new char[forSeq.length];
		for (int i = 0; i < forSeq.length; i++) {
			// This reverses and complements in one pass. For example, "ACGt" gives "ACGT", because
			// the complement of a lowercase base is upper case.
			revMotif[i] = comp(forSeq[forSeq.length - 1 - i]);
		}
		return revMotif;
	}

	/**
	 * Calculates the opacity based on a linear function of the score between
	 * the worst and best thresholds
	 *
	 * @param opacityMin the opacity at the worst threshold
	 * @param opacityMax the opacity at the best threshold
	 * @param thresholdWorst the worst score; scores above it give 0.0
	 * @param thresholdBest the best score; scores at or below it give 1.0
	 * @param score the score to be converted into an opacity
	 * @return an opacity for score given the thresholds given as arguments
	 */
	public static float calcOpacity(float opacityMin, float opacityMax,
			float thresholdWorst, float thresholdBest, float score) {
		// At or beyond the thresholds, the result is fixed at 1.0 or 0.0 regardless of opacityMax
		// and opacityMin. The linear part covers only the range between the thresholds.
		if (score <= thresholdBest){
			return(1.0f);
		}

		if (score > thresholdWorst) {
			return(0.0f);
		}

		// calculate a linear function going through the points
		// (thresholdBest, opacityMax) and (thresholdWorst, opacityMin)
		float slope = ((opacityMax - opacityMin) / (thresholdBest - thresholdWorst));
		float intercept = opacityMax - slope * thresholdBest;
		float opacity = (slope * score) + intercept;
		return(opacity);
	}

	/**
	 * Returns the complement of a nucleotide, accounting for degenerate sites
	 *
	 * @param nucFor the nucleotide to complement
	 * @return the corresponding complement
	 */
	public static char comp(char nucFor) {
                char  nucRev = ' ';
                switch(nucFor) {
			case 'A':
			case 'a':
				nucRev = 'T';
				break;
			case 'C':
			case 'c':
				nucRev = 'G';
				break;
			case 'T':
			case 't':
				nucRev = 'A';
				break;
			case 'G':
			case 'g':
				nucRev = 'C';
				break;
			case 'N':
			case 'n':
				nucRev = 'N';
				break;
                        case 'R':
			case 'r':
				nucRev = 'Y';
				break;
                        case 'Y':
			case 'y':
				nucRev = 'R';
				break;
                        case 'M':
			case 'm':
				nucRev = 'K';
				break;
                        case 'K':
			case 'k':
				nucRev = 'M';
				break;
                        case 'B':
			case 'b':
				nucRev = 'V';
				break;
                        case 'V':
			case 'v':
				nucRev = 'B';
				break;
                        case 'D':
			case 'd':
				nucRev = 'H';
				break;
                        case 'H':
			case 'h':
				nucRev = 'D';
				break;
			// S and W complement to themselves, as do N above and any character not listed below.
			case 's':
			case 'S':
				nucRev = 'S';
				break;
			case 'w':
			case 'W':	
				nucRev = 'W';
				break;
                        default:
				// An unlisted character, such as a gap or a digit, is returned unchanged, keeping
				// its case.
				nucRev = nucFor;
				break;
		}
		return(nucRev);
	}

	/**
	 * Given a nucleotide, returns a corresponding nucleotide code (ACGT =
	 * 0123)
	 * 
	 * @param nucleotide
	 * @return the corresponding nucleotide code
	 */
	public static int getNucCode(char nucleotide){
		switch (nucleotide){
			case 'A':
			case 'a':
				return(0);
			case 'C':
			case 'c':
				return(1);
			case 'G':
			case 'g':
				return(2);
			case 'T':
			case 't':
				return(3);
		}
		// Anything other than A, C, G or T in either case, including N and the degenerate codes,
		// gives -1.
		return(-1);
	}

	/**
	 * Given a nucleotide code, returns the corresponding nucleotide (ACGT from
	 * 0123)
	 * 
	 * @param nucCode the nucleotide code
	 * @return the corresponding nucleotide
	 */
	public static char getNucleotide(int nucCode){
		switch (nucCode){
			case 0:
				return('A');
			case 1:
				return('C');
			case 2:
				return('G');
			case 3:
				return('T');
		}
		// Any code outside 0 to 3 gives 'N'.
		return('N');
	}

	/**
	 * For motifs that have different orientations that overlap at exactly the
	 * same position, take take only the strongest match
	 * 
	 * @param speciesMatchLocations the match locations to filter
	 * @param matchMap the map of matches, indexed by orientation sign and
	 * start position
	 * This is the map that is returned by a getMatches(String, String) method
	 * for motifs
	 * @return a string list of matches that doesn't contain duplications
	 */
	public String[] removeFullOverlaps(String[] speciesMatchLocations, 
			HashMap<String, Match> matchMap) {
		Match newMatch;
		Match oldMatch;

		// go through each match and add it to the tree set
		// tree sets add an object if it isn't already in the set
		TreeSet<String> returnMatches = new TreeSet<String>();
		for (String currentLoc : speciesMatchLocations) {
			// if there is already a match in the set with the same reverse
			// strand, check them for the strongest match; otherwise, add the
			// current location
			if (returnMatches.contains(Match.getRevLocString(currentLoc))) {
				newMatch = matchMap.get(currentLoc);
				oldMatch = matchMap.get(Match.getRevLocString(currentLoc));

				// only add the match with the strongest score
				if (newMatch != null && oldMatch != null) {
					if (Math.abs(newMatch.getScore()) <=
							Math.abs(oldMatch.getScore())) {
						// add the current match
						returnMatches.remove(oldMatch.getLocString());
						returnMatches.add(newMatch.getLocString());
					}
					else {
						// keep the old match, don't add the new match
						returnMatches.remove(newMatch.getLocString());
						returnMatches.add(oldMatch.getLocString());
					}
				}
				else if (newMatch != null) {
					returnMatches.add(newMatch.getLocString());
				}
				else if (oldMatch != null) {
					returnMatches.add(oldMatch.getLocString());
				}
			}
			else {
				// the list doesn't have a match; add it to the list
				returnMatches.add(currentLoc);
			}
		}
		String[] returnArray = new String[returnMatches.size()];
		returnArray = returnMatches.toArray(returnArray);
		return(returnArray);
	}

	/**
	 * Returns the match locations for a sequence and species, optionally
	 * removing full overlaps according to the overlap option
	 * 
	 * @param sequenceName the name of the sequence
	 * @param speciesName the name of the species
	 * @param useCountOverlaps whether to apply the overlap option
	 * @return a string list of match locations
	 */
	public String[] getMatchLocations(String sequenceName, String speciesName, 
			boolean useCountOverlaps){
		// get the matches and strip out the Strings for the keys
		HashMap<String, Match> speciesMatches = getMatches(
				sequenceName, speciesName);
		Set<String> speciesMatchKeys = speciesMatches.keySet();

		String[] speciesMatchLocations = new String[speciesMatchKeys.size()];
		Object[] speciesMatchObjects = speciesMatchKeys.toArray();
		for (int i = 0; i < speciesMatchObjects.length; i++) {
			speciesMatchLocations[i] = (String)speciesMatchObjects[i];
		}

		if (useCountOverlaps) { 
			switch (countOverlaps) {
				case ALL_OVERLAPS:
					// take all the overlaps
					return(speciesMatchLocations);
				case PARTIAL_OVERLAPS:
				// Partial and no-overlap options are handled the same way here. Both remove only
				// matches of opposite orientation at exactly the same start.
				case NO_OVERLAPS:
					String[] noFullOverlapsMatchLocations =
						removeFullOverlaps(speciesMatchLocations, 
									getMatches(sequenceName, speciesName));
					return(noFullOverlapsMatchLocations);
			}
		}
		// Reached when overlaps are not requested, or when countOverlaps holds a code the switch
		// does not list. In both cases every location is returned.
		return(speciesMatchLocations);
	}

	/**
	 * Returns all match locations for a sequence and species
	 * 
	 * This version of the method doesn't use the overlap option
	 * 
	 * @param sequenceName the name of the sequence
	 * @param speciesName the name of the species
	 * @return a string list of match locations
	 */
	@Deprecated
	public String[] getMatchLocations(String sequenceName, String speciesName){
		return(getMatchLocations(sequenceName, speciesName, false));
	}	

	/**
	 * Updates the conservation scores associated with a sequence
	 * @param currentAlignedSequence the aligned sequence to update with new
	 * conservation scores
	 */
	public void updateConsMatches(AlignedSequence currentAlignedSequence) {
		// Uses this motif's drift and the shared static threshold, the same values findMatches
		// uses.
		this.findConservedMatches(drift, conservedThreshold, 
				currentAlignedSequence);
	}
	
	/** 
	 * Finds all conserved matches for a motif from an aligned sequence
	 * 
	 * @param drift the maximum number of aligned bases that two match sequences
	 * can be apart from one another and still be considered conserved
	 * @param consPercent the minimum percent of species with a match for a
	 * match to be considered conserved (between 0 and 100)
	 * @param currentAlignedSequence the aligned sequence in which to find
	 * conserved matches
	 * @return a hash map corresponding to all conserved match positions and 
	 * the matches, if any, at those positions
	 */
	public HashMap findConservedMatches(int drift, int consPercent,
			AlignedSequence currentAlignedSequence) {
		HashMap conservedMatchesHashMap = new HashMap();
		// get all the matches for the aligned sequence
		HashMap currentAlignedSequenceMatchesMap = 
			alignedSequenceMatchMap.get(currentAlignedSequence.getSequenceName());
		
		// set all the matches associated with an aligned sequence to false
		// for conservation
		setAlignedSequenceMatchesToUnconserved(currentAlignedSequenceMatchesMap);
		
		// use the first species as the reference species
		// get all of the reference species matches
		HashMap refSeqMatchesMap = 
			(HashMap) currentAlignedSequenceMatchesMap.get(
				currentAlignedSequence.getSpeciesLabels()[0]);
		
		// get all the species for the aligned sequence
		String[] speciesLabels = currentAlignedSequence.getSpeciesLabels();
		
		// the index for the gaps for the reference species; this is needed b/c
		// we have to be able to separate species that are far apart in one 
		// species because of an insertion in another species
		int[] refSeqGapsConvIndex = 
			currentAlignedSequence.getSeqGapsConvIndex(speciesLabels[0]);
			
		// go through each reference species match and find a match for each
		// other species 
		for (Match currentRefSeqMatch : (Collection<Match>) refSeqMatchesMap.values()) {
			// record any matches whose locations are within the drift of the 
			// reference species match
			LinkedList matchOrthologs = new LinkedList();
			matchOrthologs.add(currentRefSeqMatch);
			
			// go through each other species
			for (int speciesID = 1; speciesID < speciesLabels.length;
					speciesID++) {
				// the potential matches for the species
				Collection<Match> currentSpeciesMatches =
					((HashMap) currentAlignedSequenceMatchesMap.get(
						speciesLabels[speciesID])).values();
						
				// the gaps vector for the current species
				int[] currentSpeciesGapsConvIndex =
					currentAlignedSequence.
						getSeqGapsConvIndex((speciesLabels[speciesID]));
					
				// Every match of this species within the drift is kept, not just the nearest, so
				// one species can add several orthologs to a single reference match.
				for (Match currentSpeciesMatch : currentSpeciesMatches) {
					// can we find a match for the species?
					if (Math.abs(refSeqGapsConvIndex[
							currentRefSeqMatch.getPosition()] - 
						currentSpeciesGapsConvIndex[
							currentSpeciesMatch.getPosition()]) <= drift) {
						// we have a match for the species
						matchOrthologs.add(currentSpeciesMatch);
					}
				}
			}
			
			// find the species that have no match among the orthologs
			HashMap speciesWithoutMatches = new HashMap();
			for (String speciesLabel : speciesLabels) {
				speciesWithoutMatches.put(speciesLabel, null);
			}
			for (Match currentMatch : (LinkedList<Match>) matchOrthologs) {
				speciesWithoutMatches.remove(currentMatch.getSpeciesName());
			}
			int numSpecies = speciesLabels.length;
			// A species that contributes several orthologs is removed from the map only once, so
			// this counts species, not matches. For example, 4 labels with 1 left unmatched gives
			// 3.
			int numSpeciesWithMatches = speciesLabels.length - speciesWithoutMatches.size();
			
			// determine if the match is conserved
			// if it is, ensure each of the matches in matchOrthologs is set
			// to to conserved
			if (100 * numSpeciesWithMatches / numSpecies >= consPercent) {
				for (Match currentMatch : (LinkedList<Match>) matchOrthologs) {
					currentMatch.setConserved(true);
					// Keys are Integer position times orientation. For example, a reverse match at
					// 12 gives -12.
					conservedMatchesHashMap.put(currentMatch.getPosition() * 
						currentMatch.getOrientation(), currentMatch);
				}
			}
		}
		return conservedMatchesHashMap;
	}
		
	/**
	 * Set a HashMap of matches for all species to unconserved
	 *
	 * @param currentAlignedSequenceMatchesMap the aligned sequence matches
	 * hash map that needs to be set to unconserved (species->
	 * (location->matchObject))
	 */
	private void setAlignedSequenceMatchesToUnconserved(
			HashMap currentAlignedSequenceMatchesMap) {
		// go through all species of the current aligned sequence and set all
		// its associated matches to false for conservation
		for (HashMap speciesMatchesMap : 
				(Collection<HashMap>) currentAlignedSequenceMatchesMap.values()) {
			// Each value is one species' location-to-match map. Every match in it has its
			// conserved flag cleared.
			setSpeciesMatchesToUnconserved(speciesMatchesMap);
		}
	}

	/**
	 * Sets all matches associated with one species of an aligned sequence
	 * to unconserved
	 * (maps from location->matchObject)
	 *
	 * @param currentSpeciesMatchesMap the matches associated with one
	 * species of an aligned sequence
	 */
	private void setSpeciesMatchesToUnconserved(HashMap currentSpeciesMatchesMap) {
		// set each of the matches to unconserved
		for (Match currentMatch : (Collection<Match>) currentSpeciesMatchesMap.values()){
			currentMatch.setConserved(false);
		}
	}

        /**
         * Returns an array of motif names ordered by the position of each
         * motif
         * @param motifMap the motif map to order the motif names from
         * @return the motif names ordered by position
         */
        public static String[] getMotifNamesInOrder(HashMap motifMap) {
            String[] orderedMotifNames = new String[motifMap.size()];
            LinkedList<String> unmappedMotifNames = new LinkedList<String>();
            Motif currentMotif;
            Iterator<Motif> motifIterator = motifMap.values().iterator();
            while (motifIterator.hasNext()) {
                currentMotif = motifIterator.next();
                // Each motif's position is used as the array index. A motif whose position is past
                // the end or already taken is kept aside and follows the others, so no name is lost
                // and no slot stays null.
                if (currentMotif.getPosition() < orderedMotifNames.length
                        && orderedMotifNames[currentMotif.getPosition()] == null) {
                    orderedMotifNames[currentMotif.getPosition()] =
                            currentMotif.getMotifName();
                }
                else {
                    unmappedMotifNames.add(currentMotif.getMotifName());
                }
            }
            LinkedList<String> motifNames = new LinkedList<String>();
            for (String motifName : orderedMotifNames) {
                if (motifName != null) {
                    motifNames.add(motifName);
                }
            }
            unmappedMotifNames.sort(Comparator.comparingInt(name -> ((Motif) motifMap.get(name)).getPosition()));
            motifNames.addAll(unmappedMotifNames);
            
            return(motifNames.toArray(orderedMotifNames));
        }
}
