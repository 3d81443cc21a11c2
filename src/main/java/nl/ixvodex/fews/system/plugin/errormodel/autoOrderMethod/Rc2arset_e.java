/*
 * Converts reflection coefficients into an AR polynomial of a chosen order. The constructor
 * computes it once and stores it as a Jama column matrix of selectionOrder+1 entries.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class Rc2arset_e {
	
	private Matrix arModel;

	public Rc2arset_e(double[] vector,int arOrder) throws WorkflowPluginException {
		this.arModel = this.rc2arset_e(vector,arOrder);
	}

	public Matrix getArModel() {
		return arModel;
	}	

	private Matrix rc2arset_e(double[] vector, int selectionOrder) throws WorkflowPluginException { 
			     
		//Check input variables	        
		if (vector == null) {
			throw new IllegalArgumentException("Argument 'vector' missing");
		}
		// Only the first selectionOrder coefficients after the leading 1 are used, so the vector
		// must be longer than the order.
		if(vector.length <= selectionOrder) {
			throw new WorkflowPluginException("The maximum requested order must be less than the number of provided "
	                + "reflectioncoefficients.");
		}
		if(vector[0] != 1) {
			throw new WorkflowPluginException("The first element of 'vector', the zero-order reflectioncoefficient, must be equal to one.");
		}
		        
		double[] ar_res = new double[vector.length];
		double[] ar_red = new double[vector.length-1];
		System.arraycopy(vector,1,ar_red,0,ar_red.length);
        ar_res[0] = 1;

        Matrix ar_sel = new Matrix(1,1,ar_res[0]);
        //Apply Durbins Algorithm
        for(int i=0; i<selectionOrder; i++){
                // m is zero beyond index i, so adding its reverse times the next coefficient
                // extends the polynomial by one term.
                Matrix m = new Matrix(2+i,1);
                for(int k=0; k<1+i;k++){
                        m.set(k,0,ar_res[k]);
                }
                Matrix c = ArmaUtil.flipTopToBottom(m);
                // Example: vector 1, -0.5, 0.2 with order 2 gives 1, -0.5 after the first step and
                // 1, -0.6, 0.2 after the second.
                ar_sel = m.plus(c.times(ar_red[i]));
                ar_res = ar_sel.getColumnPackedCopy();
        }
        return ar_sel;
	}

}
