package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;

/**
 * Estimates ARMA model parameters with accompanying orders for a given
 * signal. First estimates are obtained using Burg's (maximum entropy) method.
 * These estimates are then refined by an iterative procedure for increasing
 * AR and MA orders. Of the candidate orders, the one with the lowest GIC3
 * value is selected.
 */
public class Sig2ArmaE {
	private double[] arCoefficients = null;
	private double[] maCoefficients = null;

	/**
	 * Estimates ARMA model parameters with accompanying orders for a given signal.
	 *
	 * @param inputSignal Input signal of observations. Array should contain 1 or more values.
	 * @param calculateOrders If true the AR, MA order(s) are estimated; if false,
	 * the user-supplied AR, MA order(s) are used.
	 * @param maxArOrder Should be equal to zero or a positive integer value and
	 * lower than the length of inputSignal.
	 * @param maxMaOrder Should be equal to zero or a positive integer value and
	 * lower than maxArOrder.
	 * @param subtractMean Subtract mean from signal.
	 */
	public Sig2ArmaE( double[] inputSignal, boolean calculateOrders, int maxArOrder,
			int maxMaOrder, boolean subtractMean )
			throws WorkflowPluginException {
		// perform initial checks on user supplied parameters
		// ----------------------------------------------------------------------

		// supplied signal
		if( inputSignal == null ) {
			throw new IllegalArgumentException( "Sig2ArmaE: argument 'inputSignal' missing." );
		}
		// The order checks below also require at least 2 values.
		if( inputSignal.length < 1 ) {
			throw new IllegalArgumentException( "Sig2ArmaE: argument 'inputSignal' should not be an empty array." );
		}

		// maximum candidate AR order
		if( maxArOrder < 0 || maxArOrder >= inputSignal.length ) {
			throw new WorkflowPluginException( "The maximum candidate AR order must be zero or a positive integer that is less than the signal length." );
		}

		// maximum candidate MA order
		if( maxMaOrder < 0 || maxMaOrder >= maxArOrder ) {
			throw new WorkflowPluginException( "The maximum candidate MA order must be zero or a positive integer that is less than the maximum candidate AR order." );
		}

		// work on a copy so that the supplied signal is not modified
		double[] sigArray = new double[inputSignal.length];
		System.arraycopy( inputSignal, 0, sigArray, 0, inputSignal.length );

		// The checks make this at least 1; every fitted model has an AR order exactly this much
		// above its MA order.
		int arma_order_diff = maxArOrder - maxMaOrder;
		int cand_ar_order[];
		int n;
		if( calculateOrders ) {
			// candidate orders: 0 followed by arma_order_diff..maxArOrder
			cand_ar_order = new int[maxArOrder-arma_order_diff+2];
			cand_ar_order[0]=0;
			for( n=arma_order_diff; n<=maxArOrder; n++ ) {
				cand_ar_order[n-arma_order_diff+1]=n;
			}
		} else {
			cand_ar_order = new int[]{ maxArOrder };
		}

		// subtract mean
		boolean meanAdjusted;
		if( subtractMean ) {
			sigArray = ArmaUtil.subtractMean( sigArray );
			meanAdjusted = true;
		} else {
			meanAdjusted = false;
		}

		// ----------------------------------------------------------------------

		int n_obs = sigArray.length; // number of observations

		// Integer division. Example: 1000 observations give min(100, 120) = 100.
		int def_max_ar_order = (int)Math.min( n_obs/10, Math.floor( 40*Math.log10(n_obs) ) );
		if( def_max_ar_order > 200 ) def_max_ar_order = 200;

		int max_ar_order = cand_ar_order[cand_ar_order.length-1];
		int max_ma_order = max_ar_order - arma_order_diff;
		int max_slid_ar_order;
		if( max_ar_order <= def_max_ar_order ) {
			// Example: a default of 100 gives a long AR model of order 500.
			max_slid_ar_order = (int)Math.floor( 5*def_max_ar_order );
		} else {
			max_slid_ar_order = (int)Math.floor( 5*max_ar_order );
			if( max_slid_ar_order > n_obs - 1 ) {
				// limit AR order to length of time series
				max_slid_ar_order = n_obs - 1;
				// When the capped long order leaves too little room above the AR order for the MA
				// part, the AR order is pulled back. It must still be a candidate.
				if( max_slid_ar_order - max_ar_order < max_ma_order ) {
					max_ar_order = (arma_order_diff+max_slid_ar_order)/2;
					max_ma_order = max_ar_order - arma_order_diff;
					if( IntArrayUtils.contains( cand_ar_order, max_ar_order ) ) {
						// ok
					} else {
						throw new WorkflowPluginException( "Error: the determined order boundaries are not covered by the provided (maximum) orders.");
					}
				}
			}
		}

		int min_ar_order = arma_order_diff; // case: AR order equal to lower AR order limit is used
		int min_ma_order = 0; // case: MA order equal to lower MA order limit is used

		// Index 0 holds the white-noise model, index 1 AR(arma_order_diff), and index k
		// ARMA(diff+k-1, k-1) from there on.
		Matrix ma_stack[] = new Matrix[max_ar_order+1];
		Matrix ar_stack[] = new Matrix[max_ar_order+1];

		ma_stack[0] = Matrix.identity(1, 1);
		ar_stack[0] = Matrix.identity(1, 1);

		// Stays 1 when no model is fitted, giving the white-noise model.
		int stack_entry = 1;

		double res[] = new double[max_ar_order+1]; // residual variance
		double gic3[] = new double[max_ar_order+1]; // value of GIC3 function
		double pe_est[] = new double[max_ar_order+1]; // prediction error

		Matrix sig = new Matrix( sigArray, sigArray.length );
		Matrix innerProduct = sig.transpose().times( sig );
		double var = innerProduct.get( 0, 0 ) / n_obs;
		res[0] = var;

		// GIC3 adds a penalty of 3/n_obs per counted parameter, with one counted at order zero.
		gic3[0] = Math.log( res[0] ) + 3d / n_obs;
		if( meanAdjusted ) {
			// The subtracted mean counts as one parameter. Example: 100 observations give a factor
			// 101/99.
			pe_est[0] = var*(n_obs+1)/(n_obs-1);
		} else {
			pe_est[0] = var;
		}

		if( max_ar_order > 0 ) {
			int counter = 1; // counter for stack table entries

			// reflection coefficients estimated according to Burg's method
			Burg_e burg_e = new Burg_e( sigArray, max_slid_ar_order );
			double rcArray[] = burg_e.getReflectionCoefficients();

			Matrix ar_orig[] = new Matrix[max_slid_ar_order];

			// AR models of every order up to max_slid_ar_order from the reflection coefficients
			for( int order=1; order<=max_slid_ar_order; order++ ) {
				Rc2arset_e rc2arset_e = new Rc2arset_e( rcArray, order );
				ar_orig[order-1] = rc2arset_e.getArModel();
			}

			Matrix tempRcMatrix = new Matrix( rcArray, 1 );
			// Zeroing the order-0 entry makes its factor 1, so res[0] stays var. res[k] is var
			// times the product of (1-rc^2) up to order k.
			tempRcMatrix.set( 0, 0, 0d ); // set first element to 0
			Matrix ones = new Matrix( tempRcMatrix.getRowDimension(), tempRcMatrix.getColumnDimension(), 1d );
			Matrix temp = ones.minus( tempRcMatrix.arrayTimes( tempRcMatrix ) ); // (1-rc^2)
			double[] cumulativeProductArray = ArmaUtil.cumulativeProduct( temp.getColumnPackedCopy() ); // cumulative product of elements (1-rc^2)
			Matrix cumulativeProduct = new Matrix( cumulativeProductArray, 1 );
			Matrix tempResMatrix = cumulativeProduct.times( var );
			// res is replaced by the Burg residual variance per AR order.
			res = tempResMatrix.getColumnPackedCopy();

			Cic_e cic_e = new Cic_e( tempResMatrix, n_obs );
			double[] cic = cic_e.get_cic().getColumnPackedCopy();

			int sel_ar_order;

			{
				// Index of the smallest CIC value, which is the selected AR order.
				double min_value = DoubleArrayUtils.min( cic );
				int sel_location = DoubleArrayUtils.indexOf( cic, min_value )+1;
				sel_ar_order = sel_location-1;
			}

			double ar[];
			if( sel_ar_order != 0 ) {
				ar = ar_orig[sel_ar_order-1].getColumnPackedCopy();
			} else {
				ar = new double[]{ 1d };
			}

			// Example: selected order 2 with 1000 observations gives 3*2 + 9 = 15, capped at
			// max_slid_ar_order.
			int pred_ar_order = Math.min( 3*sel_ar_order+Math.min( 9, 1+n_obs/10 ), max_slid_ar_order );
			Matrix ar_pred = ar_orig[pred_ar_order-1];

			// pseudo-prediction of the signal before its start by backward filtering
			//---------------------------------------------------------
			Matrix sig_rev = ArmaUtil.flipTopToBottom( sig );
			Matrix e_rev = ArmaFilter.armaFilterE(sig_rev,Matrix.identity(1, 1),ar_pred);
			Matrix pred_sig_rev=new Matrix(n_obs/2,1,0d);
			pred_sig_rev=ArmaFilter.armaFilterE(pred_sig_rev, ar_pred, Matrix.identity(1, 1), sig_rev, e_rev);
			Matrix pred_sig = ArmaUtil.flipTopToBottom( pred_sig_rev );

			Matrix pred_e = ArmaFilter.armaFilterE(pred_sig,Matrix.identity(1, 1),ar_orig[pred_ar_order-1]);
			// Residuals of the long AR model; they act as the lagged MA regressors in the
			// least-squares start.
			Matrix e=ArmaFilter.armaFilterE(sig,Matrix.identity(1, 1),ar_orig[pred_ar_order-1], pred_e, pred_sig);

			int ar_order = min_ar_order;
			int ma_order = min_ma_order;

			ar_stack[counter] = ar_orig[ar_order-1];
			ma_stack[counter] = Matrix.identity(1, 1);

			// Residual variance of AR(arma_order_diff) from its reflection coefficients
			// 1..arma_order_diff.
			double truncatedRcArray[] = new double[ar_order];
			System.arraycopy( rcArray, 1, truncatedRcArray, 0, ar_order );
			Matrix truncatedRc = new Matrix( truncatedRcArray, 1 );
			Matrix truncatedOnes = new Matrix( truncatedRc.getRowDimension(), truncatedRc.getColumnDimension(), 1d );
			Matrix temp2 = truncatedOnes.minus( truncatedRc.arrayTimes( truncatedRc ) ); // (1 - rc^2)
			double[] tempCumulativeProductArray = ArmaUtil.cumulativeProduct( temp2.getColumnPackedCopy() ); // cumulative product of elements (1-rc^2)
			double product = tempCumulativeProductArray[tempCumulativeProductArray.length-1];
			res[counter] = var*product;

			gic3[counter] = Math.log( res[counter] ) + (double)( 3*( ma_order + ar_order + 1 ) ) / n_obs;
			if( meanAdjusted ) {
				pe_est[counter] = res[counter]*(n_obs+ar_order+ma_order+1)/(n_obs-ar_order-ma_order-1);
			} else {
				pe_est[counter] = res[counter]*(n_obs+ar_order+ma_order)/(n_obs-ar_order-ma_order);
			}

			// The step-up starts at ARMA(arma_order_diff+1, 1).
			ar_order+=1;
			ma_order+=1;

			// selection of number of coefficients for initial estimates
			/////////////////////////////////////////////////////////////
			int slid_ar_order = 3*sel_ar_order+ar_order+ma_order;
			if( slid_ar_order>max_slid_ar_order ) slid_ar_order=max_slid_ar_order;

			int ar_order_start = ar_order;

			Matrix ar_ini;

			// Method 1 is least squares on lagged signal and residuals; method 2 extends the
			// previous order's model. After a singular regression reset_type stays false, so all
			// higher orders use method 2. After a non-stationary result, the next order tries
			// method 1 again.
			boolean reset_type;
			int type_ar_ini;
			reset_type = true;
			type_ar_ini = 1;

			// step-up: estimate the ARMA model of the next AR and MA order
			for( ar_order=ar_order_start; ar_order<=max_ar_order; ar_order++ ) {

				if( reset_type ) {
					type_ar_ini = 1;
				}

				ar_ini = null;
				int n_iter = 1;
				boolean lastwarn;

				// initial estimate by ordinary least squares
				if( type_ar_ini==1 ) {
					Matrix sigWithoutLastElement = sig.getMatrix( 0, n_obs-2, 0, 0 );
					Matrix x_mtx = ArmaUtil.toeplitz( sigWithoutLastElement.getColumnPackedCopy(), ar_order );
					Matrix truncatedE = e.getMatrix( arma_order_diff, n_obs-2, 0, 0 );
					Matrix e_mtx = ArmaUtil.toeplitz( truncatedE.getColumnPackedCopy(), ar_order-arma_order_diff );

					Matrix regr_mtx = ArmaUtil.appendMatrixToRightSide( x_mtx.uminus(), e_mtx );
					Matrix tempTruncatedSig = sig.getMatrix( ar_order, n_obs-1, 0, 0 );
					Matrix tempTruncatedE = e.getMatrix( ar_order, n_obs-1, 0, 0 );
					Matrix y = tempTruncatedSig.minus( tempTruncatedE );

					Matrix arma_ini;
					arma_ini = null;
					lastwarn = false;

					try {
						// Jama's solve returns a least-squares solution for this tall matrix and
						// throws a RuntimeException when it is rank deficient.
						arma_ini = regr_mtx.solve( y ).transpose();
					} catch( RuntimeException runtimeException ) {
						lastwarn = true;
					}

					if( lastwarn ) {
						// singular regression matrix
						type_ar_ini = 2; // switch to second method
						reset_type = false;
					} else {
						// The first ar_order solution values are the AR coefficients; the leading
						// 1 completes the polynomial.
						ar_ini = ArmaUtil.appendMatrixToRightSide( Matrix.identity(1, 1), arma_ini.getMatrix( 0, 0, 0, ar_order-1 ) );

						Ar2ArsetE ar2ArsetE;
						try {
							ar2ArsetE = new Ar2ArsetE( ar_ini.getColumnPackedCopy() );
						} catch( Exception exception ) {
							String info = "Additional information: ar_ini.getColumnPackedCopy() = " + Arrays.toString( ar_ini.getColumnPackedCopy() ) + ", ar_order = " + ar_order + ", inputSignal = " + Arrays.toString( inputSignal ) + ", calculateOrders = " + calculateOrders + ", maxArOrder = " + maxArOrder + ", maxMaOrder = " + maxMaOrder + ", subtractMean = " + subtractMean + ", arma_ini.getMatrix(0, 0, 0, ar_order - 1) = " + Arrays.toString( arma_ini.getMatrix( 0, 0, 0, ar_order-1 ).getColumnPackedCopy() );
							throw new IllegalArgumentException( exception.getMessage() + " " + info, exception );
						}
						double ar_iniArray[] = ar2ArsetE.getArCoefficients();
						ar_ini = new Matrix( ar_iniArray, ar_iniArray.length );

						double rc_ini[] = ar2ArsetE.getReflectionCoefficients();

						boolean nonStationary;
						nonStationary = false;
						for( n=0; n<rc_ini.length; n++ ) {
							// A reflection coefficient with magnitude above 1 marks a
							// non-stationary AR part.
							if( Math.abs( rc_ini[n] ) > 1d ) {
								nonStationary = true;
							}
						}

						if( nonStationary ) {
							type_ar_ini = 2; // switch to second method
							reset_type = true;
						}
					}
					n_iter = 1;
				}

				// initial estimate based on the model of the previous order
				if( type_ar_ini==2 ) {
					// Filters the signal with the inverse of the previous model. It then fits
					// ARMA(1,1) to the result, and only its AR factor [1, a] is used to raise the
					// AR order by one.
					Matrix pred_x = ArmaFilter.armaFilterE(pred_sig,ma_stack[counter],ar_stack[counter]);
					Matrix x=ArmaFilter.armaFilterE(sig,ma_stack[counter],ar_stack[counter],pred_x,pred_sig);

					Matrix xWithoutLastElement = x.getMatrix( 0, n_obs-2, 0, 0 );
					Matrix eWithoutLastElement = e.getMatrix( 0, n_obs-2, 0, 0 );
					Matrix regr_mtx = ArmaUtil.appendMatrixToRightSide( xWithoutLastElement.uminus(), eWithoutLastElement );
					Matrix xWithoutFirstElement = x.getMatrix( 1, n_obs-1, 0, 0 );
					Matrix eWithoutFirstElement = e.getMatrix( 1, n_obs-1, 0, 0 );
					Matrix y = xWithoutFirstElement.minus( eWithoutFirstElement );

					Matrix arma_1_1 = null;
					try {
						arma_1_1 = regr_mtx.solve( y ).transpose();
					} catch( RuntimeException runtimeException ) {
						throw new WorkflowPluginException( "Cannot estimate ARMA coefficients: " + ExceptionUtils.getMessage( runtimeException ), runtimeException );
					}

					double[] ar_1Array = new double[]{ 1, arma_1_1.get( 0, 0 ) };

					boolean nonStationary;
					nonStationary = false;
					for( n=0; n<ar_1Array.length; n++ ) {
						if( Math.abs( ar_1Array[n] ) > 1d ) {
							nonStationary = true;
						}
					}

					// With |a| > 1 the previous model is kept unchanged, one AR order short.
					if( nonStationary ) {
						ar_ini = ar_stack[counter];
					} else {
						double[] ar_iniArray = ArmaUtil.conv( ar_stack[counter].getColumnPackedCopy(), ar_1Array );
						ar_ini = new Matrix( ar_iniArray, ar_iniArray.length );
					}

					// Example: 1000 observations give 3 + 3 = 6 refinement passes.
					n_iter = 3+(int)Math.floor( Math.log10( n_obs ) );
				}

				// iterative refinement of the AR and MA parameters
				Matrix ar_i=null, ma_i=null;
				for( int i=1; i<=n_iter; i++ ) {
					ar_i=ar_ini;

					// The MA part comes from what remains of the long AR model after dividing out
					// the current AR part. The AR part is then re-fitted to ar_order from the long
					// model times that MA part.
					double[] ar_interm = ArmaUtil.deconv(ar_orig[slid_ar_order-1].getColumnPackedCopy(),ar_i.getColumnPackedCopy());
					double[] ar_corr = ArmaUtil.convolRevE(ar_interm, ma_order);

					Cov2ArsetE cov2ArsetE = new Cov2ArsetE(ar_corr);
					double[] ma_iArray = cov2ArsetE.getArCoefficients();
					ma_i = new Matrix( ma_iArray, ma_iArray.length );

					double[] ar_iArray = ArmaUtil.conv(ar_orig[slid_ar_order-1].getColumnPackedCopy(),ma_i.getColumnPackedCopy());
					Ar2ArsetE ar2ArsetE;
					try {
						ar2ArsetE = new Ar2ArsetE( ar_iArray, ar_order );
					} catch( Exception exception ) {
						String info = "Additional information: ar_iArray = " + Arrays.toString( ar_iArray ) + ", ar_order = " + ar_order + ", inputSignal = " + Arrays.toString( inputSignal ) + ", calculateOrders = " + calculateOrders + ", maxArOrder = " + maxArOrder + ", maxMaOrder = " + maxMaOrder + ", subtractMean = " + subtractMean + ", slid_ar_order = " + slid_ar_order + ", ma_order = " + ma_order + ", ar_orig[slid_ar_order - 1].getColumnPackedCopy() = " + Arrays.toString( ar_orig[slid_ar_order-1].getColumnPackedCopy() ) + ", ma_i.getColumnPackedCopy() = " + Arrays.toString( ma_i.getColumnPackedCopy() ) + ", ar_i.getColumnPackedCopy() = " + Arrays.toString( ar_i.getColumnPackedCopy() );
						throw new IllegalArgumentException( exception.getMessage() + " " + info, exception );
					}
					ar_iArray = ar2ArsetE.getArCoefficients();
					ar_i = new Matrix( ar_iArray, ar_iArray.length );
					ar_ini=ar_i;
				}

				// Incremented before storing, so index 1 keeps the pure AR(arma_order_diff) model.
				counter=counter+1;

				ar_stack[counter]=ar_i;
				ma_stack[counter]=ma_i;

				ma_order=ma_order+1;
				// Grows by 2 per step, one AR and one MA parameter, and never past
				// max_slid_ar_order.
				if( slid_ar_order<max_slid_ar_order-1 ) {
					slid_ar_order+=2;
				} else if( slid_ar_order==max_slid_ar_order-1 ) {
					slid_ar_order=max_slid_ar_order;
				}
			}

			// calculate residual and assumed prediction error
			counter = 2;

			ma_order = min_ma_order + 1;
			for( ar_order=ar_order_start; ar_order<=max_ar_order; ar_order++ ) {

				pred_e = ArmaFilter.armaFilterE(pred_sig,ma_stack[counter],ar_stack[counter]);
				e=ArmaFilter.armaFilterE(sig,ma_stack[counter],ar_stack[counter], pred_e, pred_sig);

				innerProduct = e.transpose().times( e );
				res[counter] = innerProduct.get( 0, 0 ) / n_obs;

				gic3[counter] = Math.log( res[counter] ) + (double)( 3*( ar_order + ma_order + 1 ) ) / n_obs;
				if( meanAdjusted ) {
					pe_est[counter] = res[counter]*(n_obs+ar_order+ma_order+1)/(n_obs-ar_order-ma_order-1);
				} else {
					pe_est[counter] = res[counter]*(n_obs+ar_order+ma_order)/(n_obs-ar_order-ma_order);
				}

				counter+=1;
				ma_order += 1;
			}

			// keep only the results of the candidate orders
			counter = 0;
			int req_counter = 0;

			int det_order[];
			// Maps each stack index to its AR order: 0, then arma_order_diff, then ar_order_start
			// up to max_ar_order. Example: diff 3, max 5 gives {0,3,4,5}.
			det_order = new int[Math.max(2, max_ar_order-ar_order_start+3)];
			det_order[0]=0;
			det_order[1]=min_ar_order;
			for( n=2; n<det_order.length; n++ ) {
				det_order[n]=ar_order_start+n-2;
			}

			// Walks orders upwards and moves the results of orders that are candidates to the
			// front, in candidate order. This works in place because req_counter never exceeds
			// counter.
			for( int order=0; order<=max_ar_order; order++ ) {
				if( order == det_order[counter] ) {
					if( order == cand_ar_order[req_counter] ) {
						res[req_counter]=res[counter];
						gic3[req_counter]=gic3[counter];
						pe_est[req_counter]=pe_est[counter];

						req_counter+=1;
					}
					counter+=1;
				}
			}
			double oldRes[] = res;
			res = new double[req_counter];
			System.arraycopy( oldRes, 0, res, 0, req_counter );
			double oldGic3[] = gic3;
			gic3 = new double[req_counter];
			System.arraycopy( oldGic3, 0, gic3, 0, req_counter );
			double oldPe_est[] = pe_est;
			pe_est = new double[req_counter];
			System.arraycopy( oldPe_est, 0, pe_est, 0, req_counter );

			// select the candidate order with the lowest GIC3 value
			double min_value = DoubleArrayUtils.min( gic3 );
			int sel_location = DoubleArrayUtils.indexOf( gic3, min_value )+1;
			int sel_cand_ar_order = cand_ar_order[sel_location-1];
			// Stack index for AR order p is p - arma_order_diff + 1, so this entry minus one
			// points at it. Example: diff 3, selected order 4 gives entry 3, index 2, the
			// ARMA(4,1) model. Order 0 gives at most 1, which is the white-noise model at index 0.
			stack_entry = Math.max( 1, sel_cand_ar_order - min_ar_order + 2); // matching with selected stack entry
		}

		double ar[] = ar_stack[stack_entry-1].getColumnPackedCopy();
		double ma[] = ma_stack[stack_entry-1].getColumnPackedCopy();

		arCoefficients = ar;
		maCoefficients = ma;
	}

	/** Estimated AR coefficients. */
	public double[] getArCoefficients() {
		// Returns the stored array itself, not a copy.
		return arCoefficients;
	}

	/** Estimated MA coefficients. */
	public double[] getMaCoefficients() {
		return maCoefficients;
	}
}
