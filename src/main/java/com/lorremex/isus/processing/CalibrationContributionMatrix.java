/*
 * Builds a least-squares solver matrix for calibration fitting: a design matrix M gets one column
 * per calibration series (nitrate, then optionally salinity and salinity with temperature)
 * followed by the wavelengths raised to powers 0 through the baseline order, and this object is
 * then filled with inverse(transpose(M)*M)*transpose(M). Each constructor runs
 * populateMatrixStart, then optionally populateMatrixMiddle, then processMatrixEnd, passing the
 * next free column index between them, while headers records a label per column in the same order.
 */
package com.lorremex.isus.processing;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.shared.settings.BaseLineOrder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.Precision;

public class CalibrationContributionMatrix extends Array2DRowRealMatrix {

	/**
	 * Maps column index to label; keys are assigned as headers.size(), so they run 0, 1, 2 and so
	 * on in insertion order.
	 */
	private Map<Integer, String> headers = new HashMap<Integer, String>();

	SortedMap<Double, Double> calFileNitrate;

	SortedMap<Double, Double> calFileSalinityTempValues;

	SortedMap<Double, Double> calFileSalinityValues;

	/**
	 * Holds the design matrix M; this object itself holds the solved product, not M.
	 */
	RealMatrix matrix;

	private static final long serialVersionUID = 6441055886666058735L;

	public CalibrationContributionMatrix(
			SortedMap<Double, Double> calFileNitrate,
			SortedMap<Double, Double> calFileSalinityValues,
			SortedMap<Double, Double> calFileSalinityTempValues,
			BaseLineOrder order) {
		this.calFileNitrate = calFileNitrate;
		this.calFileSalinityValues = calFileSalinityValues;
		this.calFileSalinityTempValues = calFileSalinityTempValues;
		headers.put(headers.size(), "Nitrate");
		headers.put(headers.size(), "Salinity");
		headers.put(headers.size(), "Salinity & Temp");

		// Rows follow calFileNitrate's sorted wavelength order; the other maps must have the same
		// number of entries, or setColumn throws.
		int numberOfRows = calFileNitrate.keySet().size();
		/**
		 * 3 represents the 3 columns generated from the calibration file :
		 * nitrate, salinity and salinity & temperature. 1 represents the column
		 * which is all 1's.
		 */
		int numberOfColumns = 3 + order.getIntValue() + 1;
		// For example, a baseline order value of 2 gives 3 + 2 + 1 = 6 columns: nitrate, salinity,
		// salinity and temperature, then wavelength^0, ^1 and ^2.
		matrix = new Array2DRowRealMatrix(numberOfRows, numberOfColumns);

		int matrixColumnIdx = populateMatrixStart(matrix, calFileNitrate);

		matrixColumnIdx = populateMatrixMiddle(matrix, calFileSalinityValues,
				calFileSalinityTempValues, matrixColumnIdx);

		processMatrixEnd(matrix, order, matrixColumnIdx);
	}

	public CalibrationContributionMatrix(
			SortedMap<Double, Double> calFileNitrate,
			SortedMap<Double, Double> calculatedSalinityTempValues,
			BaseLineOrder order) {
		// This constructor and the nitrate-only one leave calFileSalinityValues null, so
		// getSalinityCoefficients returns null for objects built this way.
		this.calFileNitrate = calFileNitrate;

		int numberOfRows = calFileNitrate.keySet().size();
		/**
		 * 2 represents the nitrate and salinity & temperature columns. 1
		 * represents the column which is all 1's.
		 */
		int numberOfColumns = 2 + order.getIntValue() + 1;
		headers.put(headers.size(), "Nitrate");
		headers.put(headers.size(), "Salinity & Temp");

		matrix = new Array2DRowRealMatrix(numberOfRows, numberOfColumns);

		int matrixColumnIdx = populateMatrixStart(matrix, calFileNitrate);

		matrixColumnIdx = populateMatrixMiddle(matrix,
				calculatedSalinityTempValues, matrixColumnIdx);

		processMatrixEnd(matrix, order, matrixColumnIdx);
	}

	public CalibrationContributionMatrix(
			SortedMap<Double, Double> calFileNitrate, BaseLineOrder order) {
		this.calFileNitrate = calFileNitrate;

		int numberOfRows = calFileNitrate.keySet().size();
		/**
		 * 1 represents the nitrate column. The other 1 represents the column
		 * which is all 1's.
		 */
		int numberOfColumns = 1 + order.getIntValue() + 1;

		headers.put(headers.size(), "Nitrate");
		matrix = new Array2DRowRealMatrix(numberOfRows, numberOfColumns);

		int matrixColumnIdx = populateMatrixStart(matrix, calFileNitrate);

		processMatrixEnd(matrix, order, matrixColumnIdx);

	}

	public Map<Integer, String> getHeader() {
		return headers;
	}

	public RealMatrix getM() {
		return matrix;
	}

	public SortedMap<Double, Double> getSalinityCoefficients() {
		return calFileSalinityValues;
	}

	/**
	 * 
	 * @param exp
	 *            determines what exponent is applied to the wavelengths
	 * @param wavelengths
	 *            the wavelengths of the calibration values
	 * @return the values where each wavelength is taken to the power of the
	 *         exponent
	 */
	private double[] createBLOrderColumn(int exp, Set<Double> wavelengths) {
		double[] blOrderArray = new double[wavelengths.size()];
		int i = 0;
		for (Double wl : wavelengths) {
			// Exponent 0 yields a column of 1.0, the constant term; a wavelength of 220 with
			// exponent 2 gives 48400.
			blOrderArray[i++] = (double) Math.pow(wl, exp);
		}
		return blOrderArray;
	}

	/**
	 * Fills one column from the map's values in key order and returns the index after it.
	 */
	private int populateMatrixMiddle(RealMatrix matrix,
			SortedMap<Double, Double> calculatedSalinityTempValues,
			int matrixColumnIdx) {
		/** salinityTempColumn **/
		Double[] salinityTempCol = calculatedSalinityTempValues.values()
				.toArray(new Double[0]);
		double[] primitiveSalinityTempTValues = ArrayUtils
				.toPrimitive(salinityTempCol);
		// The column values are unboxed, so a null value in the map throws NullPointerException.
		matrix.setColumn(matrixColumnIdx++, primitiveSalinityTempTValues);

		return matrixColumnIdx;
	}

	private int populateMatrixMiddle(RealMatrix matrix,
			SortedMap<Double, Double> calFileSalinityValues,
			SortedMap<Double, Double> calFileSalinityTempValues,
			int matrixColumnIdx) {
		/** salinityColumn **/
		Double[] salinityColumn = calFileSalinityValues.values().toArray(
				new Double[0]);
		double[] primitiveSalinityColumn = ArrayUtils
				.toPrimitive(salinityColumn);
		matrix.setColumn(matrixColumnIdx++, primitiveSalinityColumn);

		/** salinityTempColumn **/
		Double[] salinityTempColumn = calFileSalinityTempValues.values()
				.toArray(new Double[0]);
		double[] primitiveSalinityTempColumn = ArrayUtils
				.toPrimitive(salinityTempColumn);
		matrix.setColumn(matrixColumnIdx++, primitiveSalinityTempColumn);
		return matrixColumnIdx;
	}

	/**
	 * Always writes nitrate into column 0 and returns 1 as the next free index.
	 */
	private int populateMatrixStart(RealMatrix matrix,
			SortedMap<Double, Double> calFileNitrate) {
		/** nitrateColumn **/
		Double[] nitrateColumn = calFileNitrate.values()
				.toArray(new Double[0]);
		double[] primitiveNitrateColumn = ArrayUtils
				.toPrimitive(nitrateColumn);
		int matrixColumnIdx = 0;
		matrix.setColumn(matrixColumnIdx++, primitiveNitrateColumn);

		return matrixColumnIdx;
	}

	private void processMatrixEnd(RealMatrix matrix, BaseLineOrder order,
			int lastColumn) {

		/** These columns hold the wavelengths raised to each power up to the baseline order. ***/

		for (int j = 0; j <= order.getIntValue(); j++) {

			// The power columns are built from the calFileNitrate wavelengths, so their rows line
			// up with the nitrate column.
			double[] primitiveBaseLineOrderColumn = createBLOrderColumn(j,
					calFileNitrate.keySet());
			matrix.setColumn(lastColumn++, primitiveBaseLineOrderColumn);

			// An order value with no BaseLineOrder counterpart only logs a warning, and that
			// column is then left without a header.
			try {
				headers.put(headers.size(),
						BaseLineOrder.getValue(order.getIntValue() - j).name());
			} catch (InvalidParamException ex) {
				Object[] msgParams = new Object[1];
				msgParams[0] = order.toString();
				EventLog.instance().warn(ISUSLogMessage.M1520,
						"NitrateLib", msgParams);
			}
		}

		NitrateProcessor.printMatrix("Matrix(M)", matrix);

		RealMatrix transpose = matrix.transpose();
		NitrateProcessor.printMatrix("Transpose(M)", transpose);

		RealMatrix transposeMultipleOrig = transpose.multiply(matrix);
		NitrateProcessor.printMatrix("Transpose(M)*M", transposeMultipleOrig);

		// Precision.SAFE_MIN is the singularity threshold; a singular transpose(M)*M makes
		// getInverse throw SingularMatrixException.
		LUDecomposition LUdecomposition = new LUDecomposition(
				transposeMultipleOrig, Precision.SAFE_MIN);

		RealMatrix inverse = LUdecomposition.getSolver().getInverse();
		NitrateProcessor.printMatrix(
				"Inverse Transpose(M)*M Using LUdecomposition", inverse);

		// Starting from an empty matrix, setSubMatrix at 0,0 sizes this object to the product,
		// columns of M by rows of M, for example 6 by the wavelength count.
		setSubMatrix(inverse.multiply(transpose).getData(), 0, 0);

		NitrateProcessor.printMatrix("Inverse Transpose(M)*M * Transpose M",
				this);
	}

}
