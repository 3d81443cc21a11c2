/*
 * Computes max_order+1 reflection coefficients, with rc[0] fixed at 1, by an order-by-order
 * lattice recursion on forward and backward prediction errors held as Jama column vectors. Each
 * order's coefficient comes from the current error vectors, which are then updated with it for the
 * next order.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/*
 * Estimates reflection coefficients of a signal with Burg's method.
 */
public class Burg_e {    
	
	private double[] rc;
	
    public Burg_e(double[] signal, int max_order) throws WorkflowPluginException { 
    	if (signal == null) {
    		throw new IllegalArgumentException("Argument 'signal' missing");
    	}
    	 	
    	int n_obs = signal.length;
    	// Each order shortens the error vectors by one, so the signal needs more samples than
    	// max_order.
    	if (n_obs<=max_order) {    		
    		throw new WorkflowPluginException("The maximum candidate order must be less than the signal length");
    	}
    	rc = new double[max_order+1];
    	Matrix F = new Matrix(signal,n_obs); 
        Matrix V = F.copy(); 
        Matrix W = F.times(0);        
        rc[0] = 1;
        double[] F1 = new double[n_obs]; 
        double[] F2 = new double[n_obs];
        for(int order = 0; order < max_order && n_obs-1-order !=0 ; order++){    			
			//Generate a temporary array T(R1) T(R2) T(R3)	
			double[] TR = new double[order+2]; 
			TR[order+1] = 0.0;
			for (int i = 0; i < 1+order; i++){
				TR[i] = rc[i];
			}
		
			// For first iteration : initialize V1, W1	T(R1)
			// For next iteration : V1 = V3*[0 1], W1 = W3*[1 0]	 	
		
			if (order == 0){
				// W is all zeros, so at order 0 both F1 and F2 equal the signal.
				Matrix VX = V.copy();
				Matrix WX = W.copy();
				Matrix FT = VX.plus(WX.times(TR[order]));
				Matrix BT = WX.plus(VX.times(TR[order]));

				//Determine V1, W1 
				F1 = FT.getColumnPackedCopy(); 
				F2 = BT.getColumnPackedCopy();
			}
		    
			//Return new V1,W1 vector.
			double[] F3 = new double[n_obs-1-order];
			double[] F4 = new double[n_obs-1-order];
			// Forward errors drop their first value and backward errors drop their last, which
			// pairs errors one step apart.
			for (int j = 0; j < n_obs-1-order;j++){
				F3[j] = F1[j+1];  
				F4[j] = F2[j];
			}
   
			Matrix VT = new Matrix(F3,n_obs-1-order);
			Matrix WT = new Matrix(F4,n_obs-1-order);
					
			// Calculate newTR's	
			Matrix RC1 = VT.transpose().times(WT);
			RC1 = RC1.timesEquals(-2);
    
			Matrix RC2_1 = VT.transpose().times(VT);
			Matrix RC2_2 = WT.transpose().times(WT);
			Matrix RC2 = RC2_1.plus(RC2_2); 
					
			// The coefficient is -2 times the forward-backward product divided by the summed
			// energies. For signal 1, 2, 3, the first coefficient is -2*8/(13+5), about -0.889.
			Matrix RC = RC1.arrayRightDivide(RC2);
			//Take new Calculated TR
			TR[order+1]= RC.get(0, 0); 
			rc[order+1]= TR[order+1];
				  					
			//Calculate new V3andW3
			Matrix VY = VT.copy();
			Matrix WY = WT.copy();
			// Both error vectors are updated with the new coefficient before the next order.
			Matrix FT = VY.plus(WY.times(TR[order+1]));
			Matrix BT = WY.plus(VY.times(TR[order+1]));

			F1 = FT.getColumnPackedCopy(); 
			F2 = BT.getColumnPackedCopy();
		}				
	
    }
    
    /**
     * Returns the internal array itself.
     */
    public double[] getReflectionCoefficients()	{
    	return rc;
    }
}
