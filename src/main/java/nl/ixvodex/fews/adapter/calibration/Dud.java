/*
 * Computes one derivative-free least-squares estimate of model parameters. Column 0 of the
 * parameter and output matrices is the base point, and each further column is a trial point;
 * output differences are fitted to the measured-minus-base residual, and the fitted weights are
 * applied to the parameter differences. All work happens in the constructor.
 */
package nl.ixvodex.fews.adapter.calibration;

import Jama.Matrix;

import java.io.Serializable;

public class Dud implements Cloneable, Serializable {
    private Matrix deltaModelParameterMatrix;
    private Matrix estimatedModelParaMatrix;

    public Dud(Matrix startModelParaMatrix, Matrix modelValuesMatrix, Matrix startMeasuredValuesMatrix) {

        // Expects nCols-1 parameters as rows and nCols points as columns; the output matrix has
        // one column per point.
        final int nCols = startModelParaMatrix.getColumnDimension();
        final int nRows = modelValuesMatrix.getRowDimension();

        double deltaModelValues[][] = new double[nRows][nCols - 1];
        final double modelValues[][] = modelValuesMatrix.getArrayCopy();
        for (int j = 0; j < (nCols - 1); j++) {
            for (int i = 0; i < (nRows); i++) {
                deltaModelValues[i][j] = modelValues[i][j + 1] - modelValues[i][0];
            }
        }
        Matrix deltaModelValuesMatrix = new Matrix(deltaModelValues);

        double deltaModelPara[][] = new double[nCols - 1][nCols - 1];
        final double modelPara[][] = startModelParaMatrix.getArrayCopy();
        for (int j = 0; j < (nCols - 1); j++) {
            for (int i = 0; i < (nCols - 1); i++) {
                deltaModelPara[i][j] = modelPara[i][0] - modelPara[i][j + 1];
            }
        }
        Matrix deltaModelParaMatrix = new Matrix(deltaModelPara);

        double initialModelPara[][] = new double[nCols - 1][1];
        for (int i = 0; i < (nCols - 1); i++) {
            initialModelPara[i][0] = modelPara[i][0];
        }
        Matrix initialModelParaMatrix = new Matrix(initialModelPara);

        Matrix transposeDeltaModelValuesMatrix = deltaModelValuesMatrix.transpose();

        // Least-squares pseudo-inverse; Jama's inverse throws if the output differences are
        // linearly dependent.
        Matrix A3 = (transposeDeltaModelValuesMatrix.times(deltaModelValuesMatrix)).inverse().times(transposeDeltaModelValuesMatrix);
        int[] C1 = new int[1];
        C1[0] = 0;
        Matrix A4 = startMeasuredValuesMatrix.minus(modelValuesMatrix.getMatrix(0, nRows - 1, C1));

        Matrix Alpha = A3.times(A4);

        deltaModelParameterMatrix = ((deltaModelParaMatrix).times(Alpha));

        // Differences were taken as base minus trial, so this is the base plus Alpha-weighted
        // trial offsets; e.g. parameter values 1 and 3, outputs 0 and 2, and measurement 1 give
        // Alpha 0.5, delta -1 and estimate 2.
        estimatedModelParaMatrix = (initialModelParaMatrix).minus(deltaModelParameterMatrix);
    }

    public Matrix getEstimatedModelParaMatrix() {
        return (estimatedModelParaMatrix);
    }

    public Matrix getDeltaModelParameterMatrix() {
        return (deltaModelParameterMatrix);
    }

}
