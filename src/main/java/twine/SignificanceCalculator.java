package twine;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;

public class SignificanceCalculator {

    private double[] zeroOrder = null; //probability of each nucleotide
    private double[][] firstOrder = null; //1st order background
    private double[][][] secondOrder = null; //2nd order background
    private double[][][][] thirdOrder = null; // 3rd order background
    private int selectedBackgroundOrder = -1; //the background order selected for computing motif significance
    private int maxBackgroundOrder = -1;

    /**
     * calculates significance using a background.
     *
     * @param zeroFreq background at the zero (1 character) order
     */
    public SignificanceCalculator(double[] zeroFreq) {
        this(zeroFreq, null);
    }

    /**
     * calculates significance using a background.
     *
     * @param zeroFreq background at the zero (1 character) order
     * @param firstFreq background at the first (2 character) order, or null if
     * not available
     */
    public SignificanceCalculator(double[] zeroFreq, double[][] firstFreq) {
        this(zeroFreq, firstFreq, null);
    }

    /**
     * calculates significance using a background.
     *
     * @param zeroFreq background at the zero (1 character) order
     * @param firstFreq background at the first (2 character) order, or null if
     * not available
     * @param secondFreq background at the second (3 character) order, or null
     * if not available
     */
    public SignificanceCalculator(double[] zeroFreq, double[][] firstFreq, double[][][] secondFreq) {
        this(zeroFreq, firstFreq, secondFreq, null);
    }

    /**
     * calculates significance using a background.
     *
     * @param zeroFreq background at the zero (1 character) order
     * @param firstFreq background at the first (2 character) order, or null if
     * not available
     * @param secondFreq background at the second (3 character) order, or null
     * if not available
     * @param thirdFreq background at the third order (4 characters), or null
     * if not available
     */
    public SignificanceCalculator(double[] zeroFreq, double[][] firstFreq, double[][][] secondFreq, double[][][][] thirdFreq) {
        this.zeroOrder = freqToBackgroundModel(zeroFreq);
        this.maxBackgroundOrder = 0;
        if (firstFreq != null) {
            this.firstOrder = freqToBackgroundModel(firstFreq);
            this.maxBackgroundOrder = 1;
            if (secondFreq != null) {
                this.secondOrder = freqToBackgroundModel(secondFreq);
                this.maxBackgroundOrder = 2;
                if (thirdFreq != null) {
                    this.thirdOrder = freqToBackgroundModel(thirdFreq);
                    this.maxBackgroundOrder = 3;
                }
            }
        }
        // Starts at the highest available order, so a new calculator uses the richest background
        // unless setSelectedBackgroundOrder lowers it.
        this.selectedBackgroundOrder = maxBackgroundOrder;
    }

    /**
     * reads a .meme file "background" and generates the SignificanceCalculator
     * with the appropriate number parameters for background calculation
     *
     * @param memeBackgroundFile MEME background file
     * @return a SignificanceCalculator initialized using the background order
     * found in the file
     */
    public static SignificanceCalculator readMemeBackgroundFile(File memeBackgroundFile) {
        // All four tables are allocated up front at 4 per dimension, matching the four nucleotide
        // codes. Entries the file never lists stay 0.0.
        double[] zeroFreq = new double[4];
        double[][] firstFreq = new double[4][4];
        double[][][] secondFreq = new double[4][4][4];
        double[][][][] thirdFreq = new double[4][4][4][4];
        try (Scanner memeBackgroundScanner = new Scanner(memeBackgroundFile)) {
            int order = -1;
            String memeBackgroundLine = null;
            String[] dataLine = null;
            char[] tuple = null;
            int tupleLength = 0;
            while (memeBackgroundScanner.hasNextLine()) {
                memeBackgroundLine = memeBackgroundScanner.nextLine();
                // Comment and blank lines are skipped before splitting. Any other line that does
                // not split into two fields aborts the whole read.
                if (memeBackgroundLine.startsWith("#") || memeBackgroundLine.isBlank()) { //skip comment lines
                    continue;
                }
                dataLine = memeBackgroundLine.split("\\s+");
                if (dataLine.length != 2) {
                    System.err.println("There was a formatting error in this background file. Sorry!");
                    return null;
                }
                tuple = dataLine[0].toCharArray();
                tupleLength = tuple.length;
                // The order is the longest tuple seen minus one, so a file listing only "A"
                // through "T" gives order 0, and one that reaches "AAAA" gives order 3. Longer
                // tuples, which no table holds, leave the order as it is.
                if (tupleLength <= 4) {
                    order = Math.max(tupleLength - 1, order);
                }
                switch (tupleLength) {
                    case 1: //order 0 background
                        zeroFreq[Motif.getNucCode(tuple[0])] = Double.parseDouble(dataLine[1]);
                        break;
                    case 2:
                        firstFreq[Motif.getNucCode(tuple[0])][Motif.getNucCode(tuple[1])] = Double.parseDouble(dataLine[1]);
                        break;
                    case 3: //order 2 background
                        secondFreq[Motif.getNucCode(tuple[0])][Motif.getNucCode(tuple[1])][Motif.getNucCode(tuple[2])] = Double.parseDouble(dataLine[1]);
                        break;
                    case 4: //order 3 background
                        thirdFreq[Motif.getNucCode(tuple[0])][Motif.getNucCode(tuple[1])][Motif.getNucCode(tuple[2])][Motif.getNucCode(tuple[3])] = Double.parseDouble(dataLine[1]);
                        break;
                    default:
                        // Tuples longer than four characters are reported and skipped.
                        System.out.println("found a tuple of length " + tupleLength + ", I'm not gonna deal with these. The other backgrounds should be okay if they were listed before this one.");
                        break;
                }
            }
            // The calculator is built from the highest order seen. Lower-order tables the file did
            // not fill are passed as all-zero arrays rather than null.
            switch (order) {
                case 0: //0 order background, no markov situation required. 
                    return new SignificanceCalculator(zeroFreq);
                case 1:
                    return new SignificanceCalculator(zeroFreq, firstFreq); //zeroFreq,firstFreq w/ appropriate conditionals.
                case 2:
                    return new SignificanceCalculator(zeroFreq, firstFreq, secondFreq); //zeroFreq,firstFreq,secondFreq
                case 3:
                    return new SignificanceCalculator(zeroFreq, firstFreq, secondFreq, thirdFreq);
                default:
                    return null;
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MotifLibraryLinkedList.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * converts between the 0-order background frequencies and
     * the 0-order background model (simply unwraps it. )
     *
     * @param nucFreqs 0 order background
     * @return 0-order background model
     */
    public static double[] freqToBackgroundModel(double[] nucFreqs) {
        return nucFreqs;
    }

    /**
     * converts between the 1-order background frequencies and
     * the 1-order background model (renormalizing probabilities to add to 1)
     *
     * @param nucFreqs 1 order frequencies
     * @return 1-order background model
     */
    public static double[][] freqToBackgroundModel(double[][] nucFreqs) {
        double denom = 0.0;
        double[][] firstBkgd = new double[4][4];
        for (int i = 0; i < 4; i++) { // the same as a for loop that renormalizes. 
            denom = 0.0;
            for (int j = 0; j < 4; j++) {
                denom += nucFreqs[i][j];
            }
            for (int j = 0; j < 4; j++) {
                firstBkgd[i][j] = nucFreqs[i][j] / denom;
            }
        }
        return firstBkgd;
    }

    /**
     * converts between the 2-order background frequencies
     * and the 2-order background model
     *
     * @param nucFreqs 2 order frequencies
     * @return 2-order background model
     */
    public static double[][][] freqToBackgroundModel(double[][][] nucFreqs) {
        double denom = 0.0;
        double[][][] secondBkgd = new double[4][4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                denom = 0.0;
                for (int k = 0; k < 4; k++) {
                    denom += nucFreqs[i][j][k];
                }
                for (int k = 0; k < 4; k++) {
                    secondBkgd[i][j][k] = nucFreqs[i][j][k] / denom;
                }
            }
        }
        return secondBkgd;
    }

    /**
     * converts between the 3-order background frequencies and the
     * 3-order background model
     *
     * @param nucFreqs 3 order frequencies
     * @return 3-order background model
     */
    public static double[][][][] freqToBackgroundModel(double[][][][] nucFreqs) {
        double denom = 0.0;
        double[][][][] thirdBkgd = new double[4][4][4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    denom = 0.0;
                    for (int l = 0; l < 4; l++) {
                        denom += nucFreqs[i][j][k][l];
                    }
                    for (int l = 0; l < 4; l++) {
                        thirdBkgd[i][j][k][l] = nucFreqs[i][j][k][l] / denom;
                    }
                }
            }
        }
        return thirdBkgd;
    }

    /**
     *
     * @return the maximum background model order permitted for this object
     */
    public int getMaxBackgroundOrder() {
        maxBackgroundOrder = -1;
        if (zeroOrder != null) {
            maxBackgroundOrder = 0;
        }
        if (firstOrder != null) {
            maxBackgroundOrder = 1;
        }
        if (secondOrder != null) {
            maxBackgroundOrder = 2;
        }
        if (thirdOrder != null) {
            maxBackgroundOrder = 3;
        }
        return maxBackgroundOrder;
    }

    /**
     *
     * @return the background model order to be used for testing
     */
    public int getSelectedBackgroundOrder() {
        if (this.selectedBackgroundOrder > this.maxBackgroundOrder) {
            this.selectedBackgroundOrder = this.maxBackgroundOrder;
        }
        return selectedBackgroundOrder;
    }

    /**
     *
     * @param newBkgdOrder the background model order to use, kept between 0
     * and the maximum available order
     */
    public void setSelectedBackgroundOrder(int newBkgdOrder) {
        this.selectedBackgroundOrder = Math.max(0, Math.min(newBkgdOrder, this.maxBackgroundOrder));
    }

    /**
     * Prints out the background
     */
    public void printBackground() {
        StringBuilder tupleStringBuilder = new StringBuilder();
        if (zeroOrder != null) {
            System.out.println("Zero Order:");
            for (int i = 0; i < 4; i++) {
                tupleStringBuilder = new StringBuilder();
                tupleStringBuilder.append(Motif.getNucleotide(i));

                System.out.printf("%s %g%n", tupleStringBuilder.toString(), zeroOrder[i]);
            }
            if (firstOrder != null) {
                System.out.println("First Order:");
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {
                        tupleStringBuilder = new StringBuilder();
                        tupleStringBuilder.append(Motif.getNucleotide(i)).append(Motif.getNucleotide(j));
                        System.out.printf("%s %g%n", tupleStringBuilder.toString(), firstOrder[i][j]);
                    }
                }
                if (secondOrder != null) {
                    System.out.println("Second Order:");
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 4; j++) {
                            for (int k = 0; k < 4; k++) {
                                tupleStringBuilder = new StringBuilder();
                                tupleStringBuilder.append(Motif.getNucleotide(i)).append(Motif.getNucleotide(j)).append(Motif.getNucleotide(k));
                                System.out.printf("%s %g%n", tupleStringBuilder.toString(), secondOrder[i][j][k]);
                            }
                        }
                    }
                    if (thirdOrder != null) {
                        System.out.println("Third Order:");
                        for (int i = 0; i < 4; i++) {
                            for (int j = 0; j < 4; j++) {
                                for (int k = 0; k < 4; k++) {
                                    for (int l = 0; l < 4; l++) {
                                        tupleStringBuilder = new StringBuilder();
                                        tupleStringBuilder.append(Motif.getNucleotide(i)).append(Motif.getNucleotide(j)).append(Motif.getNucleotide(k)).append(Motif.getNucleotide(l));
                                        System.out.printf("%s\t%g%n", tupleStringBuilder.toString(), thirdOrder[i][j][k][l]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * probability of at least the given number of matches within the window,
     * using the binomial distribution
     *
     * @param matches minimum number of matches
     * @param probSuccess probability of a single match
     * @param window number of trials (window size)
     * @return probability of at least matches successes
     */
    public static double binomialApacheAtLeastProb(int matches, double probSuccess, int window) {
        if (matches == 0) {
            return 1;
        }
        BinomialDistribution binomial = new BinomialDistribution(window, probSuccess);
        double lessThanProb = binomial.cumulativeProbability(matches - 1);
        return 1.0 - lessThanProb;
    }

    /**
     * probability of at least the given number of matches within the window,
     * using the Poisson approximation
     *
     * @param matches minimum number of matches
     * @param probSuccess probability of a single match
     * @param window number of trials (window size)
     * @return probability of at least matches successes
     */
    public static double poissonApacheAtLeastProb(int matches, double probSuccess, int window) {
        if (matches == 0) {
            return 1;
        }
        double mean = window * probSuccess; //mean of the distribution
        PoissonDistribution poisson = new PoissonDistribution(mean);
        double lessThanProb = poisson.cumulativeProbability(matches - 1);
        return 1.0 - lessThanProb;
    }

    /**
     * Sums the background probabilities of the given sequences.
     *
     * @param sequences any number of sequences to compute the probability of
     * @param bkgdOrder the order of the background to use, capped at the
     * maximum available order
     * @return the summed probability of the given sequences
     */
    public double cumulativeProbability(String[] sequences, int bkgdOrder) {
        double prob = 0.0;
        bkgdOrder = Math.min(bkgdOrder, maxBackgroundOrder);
        for (String sequence : sequences) {
            prob += massProbability(sequence, bkgdOrder);
        }
        return prob;
    }

    /**
     *
     * @param sequence unique sequence to compute probability of.
     * @param backgroundOrder maximum necessary order of the background
     * @return the probability of this particular sequence
     */
    public double massProbability(String sequence, int backgroundOrder) {
        char[] nucArray = sequence.toCharArray();
        double totalProb = 1;
        double nucProb = 1.0;
        for (int i = 0; i < nucArray.length; i++) {
            switch (i) {
                case 0: //for the first position, only use 0-order.
                    nucProb = zeroOrder[Motif.getNucCode(nucArray[i])];
                    break;
                case 1: //use 0th order at 1, 1st order thereafter.
                    if (backgroundOrder == 0) {
                        nucProb = zeroOrder[Motif.getNucCode(nucArray[i])];
                    } else {
                        nucProb = firstOrder[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
                case 2: //2nd order markov chain
                    if (backgroundOrder == 0) {
                        nucProb = zeroOrder[Motif.getNucCode(nucArray[i])];
                    } else if (backgroundOrder == 1) {
                        nucProb = firstOrder[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    } else {
                        nucProb = secondOrder[Motif.getNucCode(nucArray[i - 2])][Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
                default:
                    if (backgroundOrder == 0) {
                        nucProb = zeroOrder[Motif.getNucCode(nucArray[i])];
                    } else if (backgroundOrder == 1) {
                        nucProb = firstOrder[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    } else if (backgroundOrder == 2) {
                        nucProb = secondOrder[Motif.getNucCode(nucArray[i - 2])][Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    } else {
                        nucProb = thirdOrder[Motif.getNucCode(nucArray[i - 3])][Motif.getNucCode(nucArray[i - 2])][Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
            }
            totalProb *= nucProb;
        }
        return totalProb;
    }

    /**
     * computes the probability of observing the sequence in the first order
     * background.
     *
     * @param sequence sequence to compute probability of
     * @param zeroO zero order background model
     * @param firstO first order background model
     * @return the probability of this particular sequence
     */
    public static double massProbabilityFirstOrder(String sequence, double[] zeroO, double[][] firstO) {
        int backgroundO = 1;
        char[] nucArray = sequence.toCharArray();
        double totalProb = 1;
        double nucProb = 1.0;
        for (int i = 0; i < nucArray.length; i++) {
            switch (i) {
                case 0:
                    nucProb = zeroO[Motif.getNucCode(nucArray[i])];
                    break;
                case 1:
                    if (backgroundO == 0) {
                        nucProb = zeroO[Motif.getNucCode(nucArray[i])];
                    } else {
                        nucProb = firstO[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
                case 2:
                    if (backgroundO == 0) {
                        nucProb = zeroO[Motif.getNucCode(nucArray[i])];
                    } else if (backgroundO == 1) {
                        nucProb = firstO[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
                default:
                    if (backgroundO == 0) {
                        nucProb = zeroO[Motif.getNucCode(nucArray[i])];
                    } else if (backgroundO == 1) {
                        nucProb = firstO[Motif.getNucCode(nucArray[i - 1])][Motif.getNucCode(nucArray[i])];
                    }
                    break;
            }

            totalProb *= nucProb;
        }
        return totalProb;
    }

    /**
     * computes the cumulative probability of the given sequences, using iid
     * background distribution.
     *
     * @param sequences possible sequences that match currently
     * @param freqAT frequency of A and T combined
     * @return the summed probability of the given sequences
     */
    public static double iidCumulativeProbability(String[] sequences, float freqAT) {
        double prob = 0.0;
        for (String sequence : sequences) {
            prob += iidMassProbability(sequence, freqAT);
        }
        return prob;
    }

    /**
     * computes the iid mass probability of observing this
     * particular set of nucleotides. No background adjustment.
     *
     * @param nucSequence sequence to compute probability of
     * @param freqAT frequency of AT, not GC. p=P(A)=P(T), q=P(C)=P(G).
     * @return the probability of this particular sequence
     */
    public static double iidMassProbability(String nucSequence, float freqAT) {
        char[] nucArray = nucSequence.toCharArray();
        double totalProb = 1;
        double nucProb = 1.0;
        for (int i = 0; i < nucArray.length; i++) {
            switch (Motif.getNucCode(nucArray[i])) {
                case 0: //A
                case 3: //T
                    nucProb = freqAT / 2.0f;
                    break;
                case 1:
                case 2: //C or G
                    nucProb = (1 - freqAT) / 2.0f;
                    break;
                default: //other codes are not compatible with equal bkgd of AT/GC
                    nucProb = 0.0;
                    break;
            }
            totalProb *= nucProb;
        }
        return totalProb;
    }

    /**
     * generates binomial coefficient n-choose-m using Pascal's triangle
     *
     * @param n the number of observations
     * @param m the number chosen
     * @return n-choose-m
     */
    public static double binomialCoefficientDouble(int n, int m) {
        double b[] = new double[n + 1];
        b[0] = 1;
        for (int i = 1; i <= n; ++i) {
            b[i] = 1;
            for (int j = i - 1; j > 0; --j) {
                b[j] += b[j - 1];
            }
        }
        return b[m];
    }

    /**
     * calculates n! using stirlings approximation
     * @param n
     * @return approximate n!
     */
    public static double stirlingsApproximationFactorial(int n) {
        double approxFactorialLn = n * Math.log(n) - n + Math.log(Math.sqrt(2 * Math.PI * n));
        return Math.exp(approxFactorialLn);
    }

    /**
     * returns n!
     * @param n
     * @return n!
     */
    public static double factorial(int n) {
    	double nFact=1;
    	while(n>0) {
    		nFact*=n;
    		n--;
    	}
    	return nFact;
    }
    /**
     * returns the approximate binomial coefficient n-choose-k, using
     * log(binomial) approx = (0.5+n)*log(n) - (0.5+k)*log(k)
     * - (0.5+n-k)*log(n-k) -0.5*log(2*PI)
     */
    private static double approxBinomialCoefficient(int n, int k) {
        if (k == 0) {
            return 1.0d;
        } else if (n == 0) {
            return 0.0d;
        }
        double logBinomial = (0.5 + (float) n) * Math.log(n) - (0.5 + (float) k) * Math.log(k) - ((float) (n - k) + 0.5) * Math.log(n - k) - 0.5d * Math.log(2 * Math.PI);
        System.out.println("logBinomial=" + logBinomial);
        return Math.exp(logBinomial);
    }

    /**
     *
     * experimental binomial approximation of the probability of at least
     * the given number of successes
     *
     * @param matches goal number of successes (k)
     * @param probability probability of success (p)
     * @param window number of total observations (window size)
     * @return probability of at least matches successes
     */
    private static double binomialApproxCumulativeProbability(int matches, double probability, int window) {
        double prob = 0.0;
        for (int i = 0; i < matches; i++) { //i = # of successes, until reaching goal # of successes
            prob += binomialApproxMassProbability(i, probability, window);
        }
        System.out.printf("binomial cumulative probability of 0 to %d matches is %g%n",
            matches - 1, prob);
        return 1.0 - prob; //probability of at least "k" successes.
    }

    /**
     * mass probability from k successes from a binomial, using the fact that 
     * log(n-choose-k) = log(n)*(1/2+n)-log(k)*(1/2+k)-log(n-k)*(1/2+n-k)
     * -1/2*log(2*PI)
     *
     * @param matches number of matches (k)
     * @param probability probability of success p
     * @param window number total observations (window size)
     * @return probability of exactly matches successes
     */
    private static double binomialApproxMassProbability(int matches, double probability, int window) {
        double approxBinomialCoefficient = approxBinomialCoefficient(window, matches);
        double doubleBinomialCoefficient = binomialCoefficientDouble(window, matches);
        double prob = Math.pow(probability, matches);
        double antiProb = Math.pow((1.0 - probability), (window - matches));
        double result = approxBinomialCoefficient * prob * antiProb;
        double doubleResult = doubleBinomialCoefficient * prob * antiProb;
        System.out.printf("input to binomialApproxMassProbability:"
                + "matches=%d,probability=%g,window=%d%n", matches, probability, window);
        System.out.printf("variables: approxBinomialCoefficient=%g,"
                + "doubleBinomialCoefficient=%g,prob=%g,antiProb=%g,"
                + "result=%g, doubleResult=%g%n",
                approxBinomialCoefficient, doubleBinomialCoefficient, prob, antiProb,
                result, doubleResult);
        return (approxBinomialCoefficient * prob * antiProb);
    }
}
