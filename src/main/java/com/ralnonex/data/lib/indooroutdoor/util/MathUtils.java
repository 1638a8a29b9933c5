package com.ralnonex.data.lib.indooroutdoor.util;

import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Utility methods for mathematical operations
 */
public class MathUtils {

  /** DEBUG LOG TAG */
  public static final String TAG = "IndoorOutdoorMathUtils";

  /**
   * Builds an histogram of the input data with a fixed range and number of bins
   * @param data       the input data which the histogram will be built from
   * @param min        the minimum value of the range
   * @param max        the maximum value of the range
   * @param numBins    the number of bins
   *
   * @return an integer array with the size of the number of bins
   */
  public static int[] calcHistogram(double[] data, double min, double max, int numBins) {

    // A negative numBins throws when the array is created.
    final int[] result = new int[numBins];
    final double binSize = (max - min)/numBins;

    for (double d : data) {
      // For example, min 0, max 10 and 5 bins give a bin size of 2, so 3.9 goes to bin 1. A value
      // at max or above maps to numBins or higher and is dropped.
      int bin = (int) Math.floor((d - min) / binSize);
      if (bin >= 0 && bin < numBins) {
        result[bin]++;
      }
    }
    return result;
  }

  /**
   * Computes the maximum frequency value from the Fourier coefficients
   * @param complex the Fourier coefficients
   * @param samplingFreqHz the sampling frequency used to sample the original data
   * @param fftLength the factor the coefficient values are divided by before being compared
   * @return the maximum frequency from the input coefficients, or null if none was found
   */
  public static Double getMaxFrequency(Complex[] complex, double samplingFreqHz, double fftLength){

    // Double.MIN_VALUE is the smallest positive double and serves as the "not found" marker. Index
    // 0 is skipped, and only the absolute real part is compared.
    double inputFrequencyHz = Double.MIN_VALUE;
    double maxSquare = Double.MIN_VALUE;
    for (int i=1; i<complex.length; i++){
      double square = Math.abs(complex[i].getReal());
      if (square / fftLength > maxSquare){
        // For example, i = 4 with 50 Hz sampling and 64 coefficients gives 4 * 50 / 64 = 3.125 Hz.
        inputFrequencyHz = i*samplingFreqHz/complex.length;
        maxSquare = square / fftLength;
      }
    }

    Double result = null;
    // With fewer than two coefficients nothing is compared, so the result is null.
    if (inputFrequencyHz != Double.MIN_VALUE){

      IndoorOutdoorLogger.d(TAG, String.format("Max value: %.2f, max freq: %.4f", maxSquare, inputFrequencyHz));

      result = inputFrequencyHz;
    }

    return result;
  }

  /**
   * Calculates the circular autocorrelation of the input samples
   * @param input the input values
   * @return the autocorrelation of the input values
   */
  public static double[] autoCorrelation(double[] input){

    int n = input.length;
    double[] output = new double[n];

    // The cost is O(n²). The index wraps around, so with n = 4 and lag 1, input[0] is paired with
    // input[3].
    for(int lag=0; lag<n; lag++){

      for(int i=0; i<n; i++){

        double thisSample=input[ i ];
        double thatSample=input[ (n+i-lag)%n ];
        output[lag] += thisSample * thatSample;
      }
    }

    return output;
  }

  /**
   * Fast way to find the smallest power of two not less than the input value (at least 2)
   * @param value an {@link Integer} of the value interested to know the first power of two
   * @return the smallest power of two which is greater than or equal to the input value
   */
  public static int firstLargerPowerOfTwo(Integer value){

    // For example, 5 gives highestOneBit(4) * 2 = 8, and 8 gives highestOneBit(7) * 2 = 8. Values
    // of 1 or less give 2, and values above 2^30 overflow the int.
    return value > 1 ? Integer.highestOneBit(value-1)*2 : 2;
  }

  /**
   * Sorts the array and cleans the edge values from it
   * @param arr        original array to trim, sorted in place
   * @param left the number of elements to remove from the left
   *
   * @param right the number of elements to remove from the right
   * @return the input array trimmed
   */
  public static double[] trimEdgeValues(double[] arr, int left, int right){

    // When trimming would leave nothing, the original array comes back unsorted and untrimmed.
    // Otherwise the caller's array is sorted in place before the copy.
    if (arr.length - left - right > 0){

      Arrays.sort(arr);

      return Arrays.copyOfRange(arr, left, arr.length - right);
    }

    return arr;
  }

  /**
   * Returns the norm of the input vector
   * @param values the vector which the norm will be calculated from
   * @return the norm of the input vector
   */
  public static double getNorm(float[] values){

    DescriptiveStatistics stats = new DescriptiveStatistics();
    for (float d : values){
      stats.addValue(d);
    }

    // This is the Euclidean norm, so {3, 4} gives 5.
    return Math.sqrt(stats.getSumsq());
  }
}
