package twine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

// Represents motif nucleotide sequences in IUPAC-nomenclature. Input sequences
// are degenerate (eg "YGGYA")
public class IUPACMotif extends Motif {
	// A list of displayed IUPAC-nomenclature motif sequences (eg YGGYA)
	private String[] motifSequences = null;
	// How many mismatches it will take for a non-identical site to still be counted
	private int mismatchesAllowed = 0;

	// Make an IUPACMotif with specified name, IUPAC-nomenclature motif sequences, and color
	public IUPACMotif(String mName, String[] mSequences, Color mColor) {
		// Motif length comes from the first sequence only, and an empty array throws here.
		super(1, mName, mSequences[0].length(), mColor);
		motifSequences = mSequences;
		// The logo is built from the constructor's array, so a later setMotifSequences does not
		// rebuild it.
		this.setSequenceLogo(SequenceLogo.getSequenceLogoFromSequences(mSequences));
	}

	// Make an IUPACMotif with specified name, IUPAC-nomenclature motif sequences, color, and allowed mismatches
	public IUPACMotif(String mName, String[] mSequences, Color mColor, int mismatches) {
		this(mName, mSequences, mColor);
		mismatchesAllowed = mismatches;
	}

	// Attempts to create a motif from a hash map of parsed motif strings
	public static IUPACMotif makeIUPACMotifFromStringHashMap(HashMap<String, String> iupacMotifStringHashMap) {
		// A missing name or consensus returns null. A missing colour falls back to black, and bad
		// mismatch text falls back to 0.
		String motifName = Motif.parseMotifNameString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_NAME));
		if (motifName == null) {
			return null;
		}

		// A missing MOTIF_CONSENSUS key parses to null. Splitting an empty string yields one empty
		// sequence, not zero.
		String[] motifSequences = parseMotifSequencesString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_CONSENSUS));
		if (motifSequences == null || motifSequences.length < 1) {
			return null;
		}

		Color motifColor = Motif.parseMotifColorString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_COLOR));
		if (motifColor == null) {
			motifColor = Color.BLACK;
		}

		int motifMismatches = parseMotifMismatchesString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_MISMATCHES));

		IUPACMotif returnIUPACMotif = new IUPACMotif(motifName, motifSequences, motifColor, motifMismatches);

		// Drift and conservation are set after construction because the constructors take neither.
		int motifDrift = Motif.parseMotifDriftString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_DRIFT));
		boolean motifConsOnly = Motif.parseMotifConsOnlyString(iupacMotifStringHashMap.get(MotifLibraryEntry.TAG_CONS_ONLY));

		returnIUPACMotif.setDriftAllowed(motifDrift);
		returnIUPACMotif.setConsOnly(motifConsOnly);

		return returnIUPACMotif;
	}

	// Returns an array of sequences as a single sequence string, separated by
	// newline returns
	public static String sequenceArrayToMultiLineString(String[] sequences) {
		// Null or empty input returns null, not "", so callers passing it to a text field must
		// allow null.
		if (sequences == null || sequences.length == 0) {
			return null;
		}

		String sequenceString = sequences[0];
		for (int i = 1; i < sequences.length; i++) {
			sequenceString = sequenceString.concat("\n").concat(sequences[i]);
		}

		return sequenceString;
	}

	// Returns an array of displayed motif sequences in IUPAC-nomenclature
	public String[] getMotifSequences() {
		return motifSequences;
	}

	// Returns displayed motif sequences as a string parseable by parseMotifSequencesString()
	public String getMotifSequencesAsParseableString() {
		StringBuilder returnSB = new StringBuilder();
		// Joins with commas and no trailing separator, the inverse of parseMotifSequencesString.
		// An empty array throws on the final index.
		for (int i = 0; i < motifSequences.length - 1; i++) {
			returnSB.append(motifSequences[i]).append(",");
		}
		returnSB.append(motifSequences[motifSequences.length - 1]);
		return returnSB.toString();
	}

	// Returns a String[] of motif sequences with the argument format:
	// SEQUENCE1,SEQUENCE2,...,SEQUENCEN
	public static String[] parseMotifSequencesString(String motifSequencesString) {
		// A trailing comma is dropped by String.split, but inner empty fields such as "A,,C"
		// survive as empty sequences. A null string gives null.
		if (motifSequencesString == null) {
			return null;
		}
		return motifSequencesString.split(",");
	}

	// Set the displayed motif sequences in IUPAC-nomenclature
	public void setMotifSequences(String[] mSequences) {
		motifSequences = mSequences;
	}

	// Breaks up a string into pieces separated by any character compatible with
	// the regex string "\\s+"
	// Can be used to go from raw sequence list text area output to a string array
	// of sequences
	public static String[] parseStringToSiteListArray(String siteListString) {
		if (siteListString == null || siteListString.isEmpty()) {
			return null;
		}

		// Leading whitespace yields an empty first element, eg " AC GT" gives ["", "AC", "GT"].
		String[] parsedString = siteListString.split("\\s+");
		return parsedString;
	}

	// Attempts to match a match with a certain number of mismatches allowed.
	public static Match isMatch(String motifSequence, String querySeq, int mismatchesAllowed, String seqName,
			String specName, int pos, int orientation) {
		// Differing lengths never match, so there is no partial or gapped alignment.
		if (motifSequence.length() != querySeq.length()) {
			return null;
		}
		// Orientation -1 means the query is matched on the reverse strand
		if (orientation == Match.REVERSE_ORIENTATION) {
			querySeq = revComp(querySeq);
		}
		int numMismatches = 0;
		char[] motifSeqArray = motifSequence.toCharArray();
		char[] querySeqArray = querySeq.toCharArray();

		// The real matching bit - the rest is just initialization and counting
		// mismatches
		for (int nucPos = 0; nucPos < motifSeqArray.length; nucPos++) {
			// The short-circuit counts a mismatch only when the bases differ, and stops as soon as
			// the limit is exceeded, so the count is exact only for accepted matches.
			if (!doBasesMatch(motifSeqArray[nucPos], querySeqArray[nucPos], true) && ++numMismatches > mismatchesAllowed) {
				break;
			}
		}

		if (numMismatches <= mismatchesAllowed) {
			return new Match(seqName, specName, pos, orientation, numMismatches, motifSequence);
		}

		return null;
	}

	// Returns a boolean of whether a literal base matches another, considering a
	// boolean of whether to use IUPAC degenerate base matching
	public static boolean doBasesMatch(char base1, char base2, boolean degenerate) {
		// Matching ignores case. Only base1 is read as an IUPAC code, so the test is asymmetric:
		// doBasesMatch('R','A') is true but ('A','R') is false.
		base1 = Character.toUpperCase(base1);
		base2 = Character.toUpperCase(base2);

		if (base1 == base2) {
			return true;
		}

		if (degenerate) {
			switch (base1) {
				case 'M': {
					if (base2 == 'A' || base2 == 'C') {
						return true;
					}
					break;
				}
				case 'B': {
					if (base2 == 'C' || base2 == 'G' || base2 == 'T') {
						return true;
					}
					break;
				}
				case 'H': {
					if (base2 == 'A' || base2 == 'C' || base2 == 'T') {
						return true;
					}
					break;
				}
				case 'K': {
					if (base2 == 'T' || base2 == 'G') {
						return true;
					}
					break;
				}
				// N and X match any of the four literal bases but no other degenerate code, except
				// an identical letter, which the equality test above already accepts.
				case 'N':
				case 'X': {
					if (base2 == 'A' || base2 == 'C' || base2 == 'G' || base2 == 'T') {
						return true;
					}
					break;
				}
				case 'R': {
					if (base2 == 'A' || base2 == 'G') {
						return true;
					}
					break;
				}
				case 'S': {
					if (base2 == 'C' || base2 == 'G') {
						return true;
					}
					break;
				}
				case 'V': {
					if (base2 == 'A' || base2 == 'C' || base2 == 'G') {
						return true;
					}
					break;
				}
				case 'W': {
					if (base2 == 'A' || base2 == 'T') {
						return true;
					}
					break;
				}
				case 'Y': {
					if (base2 == 'C' || base2 == 'T') {
						return true;
					}
					break;
				}
				case 'D': {
					if (base2 == 'A' || base2 == 'G' || base2 == 'T') {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	// Returns every variant of the sequence with the given number of positions
	// (not necessarily distinct) replaced by N
	public static TreeSet<String> generateMismatchVariants(String degenSequence, int mismatches) {
		TreeSet<String> mismatchStrings = new TreeSet<String>();

		// Each recursion level replaces one position with N. With length L and k mismatches the
		// loops visit L^k paths, and the TreeSet removes duplicates, eg "AC" with k = 1 gives
		// {"AN", "NC"}.
		if (mismatches == 0) {
			mismatchStrings.add(degenSequence);
			return mismatchStrings;
		}

		for (int i = 0; i < degenSequence.length(); i++) {
			// The array is rebuilt each pass so only position i is changed in this variant.
			char[] seqChars = degenSequence.toCharArray();
			seqChars[i] = 'N';
			mismatchStrings.addAll(generateMismatchVariants((new String(seqChars)), mismatches - 1));
		}

		return mismatchStrings;
	}

	// Remove sequences that contain other, shorter sequences of the set
	// Eg AAAA and AAA would return AAA
	public static TreeSet<String> removeRedundantSequences(TreeSet<String> literalSequences) {
		Iterator<String> iterator1 = literalSequences.iterator();
		// Removals go to the clone while iteration reads the original, which avoids
		// ConcurrentModificationException.
		TreeSet<String> returnSequences = ((TreeSet<String>) literalSequences.clone());

		while (iterator1.hasNext()) {
			String string1 = iterator1.next();
			Iterator<String> iterator2 = literalSequences.iterator();

			while (iterator2.hasNext()) {
				String string2 = iterator2.next();
				// If they're the same length skip this one
				if (string1.length() == string2.length()) {
					continue;
				}

				// Any longer sequence containing a shorter one is dropped, eg {AAA, AAAA} becomes
				// {AAA}. Equal-length pairs are skipped, so identical strings are never compared
				// for removal.
				if (string2.contains(string1)) {
					returnSequences.remove(string2);
				}
			}
		}

		return returnSequences;
	}

	// Returns a String[] of all literal variations of the displayed sequences,
	// using this motif's mismatches allowed
	public String[] getAllLiteralSequences() {
		return getAllLiteralSequences(motifSequences, mismatchesAllowed);
	}

	// Get all literal variations of the sequences given a number of mismatches
	public static String[] getAllLiteralSequences(String[] degenSequences, int mismatches) {
		// Order is: insert N for mismatches, then expand every degenerate code, then drop
		// supersets. With many mismatches the set grows as 4 to the power of the N count.
		TreeSet<String> returnSequences = removeRedundantSequences(degenSequenceToLiteralSequences(degenSequences,
				mismatches));

		String[] returnStrings = new String[returnSequences.size()];
		returnStrings = returnSequences.toArray(returnStrings);

		return returnStrings;
	}

	// Return a set of the received degenerate sequences' literal counterparts,
	// allowing for a given number of mismatches
	public static TreeSet<String> degenSequenceToLiteralSequences(String[] degenSequences, int mismatches) {
		TreeSet<String> sequenceSet = new TreeSet<String>();

		for (String degenSequence : degenSequences) {
			sequenceSet.addAll(generateMismatchVariants(degenSequence, mismatches));
		}

		TreeSet<String> returnSequenceSet = new TreeSet<String>();
		// Variants containing invalid characters expand to nothing, because literalizeNextNuc
		// returns null for them.
		for (String degenSequence : sequenceSet) {
			returnSequenceSet.addAll(degenSequenceToLiteralSequences(degenSequence));
		}

		return returnSequenceSet;
	}

	// Return a set of the received degenerate sequence's literal counterparts. Eg
	// YGYG returns the 4 literal sequences
	public static TreeSet<String> degenSequenceToLiteralSequences(String degenSequence) {
		return degenSequenceToLiteralSequences(degenSequence, new TreeSet<String>());
	}

	// Helper recursive function: expands the first degenerate base and recurses
	// on each of the resulting sequences
	public static TreeSet<String> degenSequenceToLiteralSequences(String degenSequence, TreeSet<String> sequenceSet) {
		// This will be null if there was an invalid sequence
		String[] literalizedSequences = literalizeNextNuc(degenSequence);

		// An invalid character drops the whole sequence silently, with no error reported.
		if (literalizedSequences == null) {
			return sequenceSet;
		}

		switch (literalizedSequences.length) {
			case 0: {
				// This should actually be unreachable
				System.err.println("Something went wrong when literalizing a sequence.");
				break;
			}
			case 1: {
				// This should happen on the base case
				sequenceSet.add(literalizedSequences[0]);
				break;
			}
			default: {
				// A degenerate base was expanded, so recurse on each variant
				for (String sequence : literalizedSequences) {
					sequenceSet = degenSequenceToLiteralSequences(sequence, sequenceSet);
				}
				break;
			}
		}
		return sequenceSet;
	}

	// Return either an array of size 1 that has the sequence itself in it (base
	// case), 2+ strings that have the first degenerate base expanded, or null
	// for an invalid character
	public static String[] literalizeNextNuc(String sequence) {
		ArrayList<String> returnStrings = new ArrayList<String>();
		char[] sequenceChars = sequence.toCharArray();
		// Each copy changes only the first degenerate position. The rest stays unexpanded for the
		// next recursion, eg "YGYG" gives "CGYG" and "TGYG".
		char[] newSeq1 = sequenceChars.clone();
		char[] newSeq2 = sequenceChars.clone();
		char[] newSeq3 = sequenceChars.clone();
		char[] newSeq4 = sequenceChars.clone();

		for (int i = 0; i < sequenceChars.length; i++) {
			// Any character outside A, C, G, T and the listed IUPAC codes, including whitespace,
			// makes the whole sequence invalid. Lowercase literals pass through unchanged in case.
			switch (Character.toUpperCase(sequenceChars[i])) {
				default: {
					return null;
				}
				// Literal bases need no expansion
				case 'A':
				case 'C':
				case 'G':
				case 'T': {
					break;
				}
				case 'M': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'C';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'B': {
					newSeq1[i] = 'C';
					newSeq2[i] = 'G';
					newSeq3[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					returnStrings.add(new String(newSeq3));
					break;
				}
				case 'H': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'C';
					newSeq3[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					returnStrings.add(new String(newSeq3));
					break;
				}
				case 'K': {
					newSeq1[i] = 'G';
					newSeq2[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'N':
				case 'X': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'C';
					newSeq3[i] = 'G';
					newSeq4[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					returnStrings.add(new String(newSeq3));
					returnStrings.add(new String(newSeq4));
					break;
				}
				case 'R': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'G';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'S': {
					newSeq1[i] = 'C';
					newSeq2[i] = 'G';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'V': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'C';
					newSeq3[i] = 'G';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					returnStrings.add(new String(newSeq3));
					break;
				}
				case 'W': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'Y': {
					newSeq1[i] = 'C';
					newSeq2[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					break;
				}
				case 'D': {
					newSeq1[i] = 'A';
					newSeq2[i] = 'G';
					newSeq3[i] = 'T';
					returnStrings.add(new String(newSeq1));
					returnStrings.add(new String(newSeq2));
					returnStrings.add(new String(newSeq3));
					break;
				}
			}
			// We've found the first degenerate letter, so return any results
			if (returnStrings.size() > 0) {
				String[] returnArray = new String[returnStrings.size()];
				return returnStrings.toArray(returnArray);
			}
		}
		// If we didn't find any degenerate letters, return the sequence itself
		String[] returnArray = { sequence };
		return returnArray;
	}

	// Returns the motif's mismatches allowed
	public int getMismatchesAllowed() {
		return mismatchesAllowed;
	}

	// Returns mismatches allowed as a string parseable by parseMotifMismatchesString()
	public String getMotifMismatchesAsParseableString() {
		return Integer.toString(mismatchesAllowed);
	}

	// Returns mismatches as an int parsed from a string
	public static int parseMotifMismatchesString(String mismatchesString) {
		// Null or non-numeric text gives 0. Negative values are accepted as parsed.
		try {
			return Integer.parseInt(mismatchesString);
		} catch (NumberFormatException nfe) {
			System.err.println("Couldn't parse mismatches string, so set to 0:" + nfe.toString());
			return 0;
		}
	}

	// Sets the motif's mismatches allowed (int)
	public void setMismatchesAllowed(int mismatches) {
		mismatchesAllowed = mismatches;
	}
}
