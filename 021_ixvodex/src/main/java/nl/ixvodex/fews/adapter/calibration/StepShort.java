package nl.ixvodex.fews.adapter.calibration;

import Jama.Matrix;

import java.io.Serializable;

public class StepShort implements Cloneable, Serializable {
	// this class uses the output from a calculated parameterset
	// to select the next parameter to calculate with

	private Matrix MVn;// Mismatch Values
	private Matrix SSEn;// Squared Sums for n
	private Matrix Pn;// New parameters
	private Matrix Png;// New Parameters Backbird
	private Matrix Delta;
	private double ix; //We need it also in the next calculation, recalled from n-1
	private boolean NG; //true if the new parameters gave a smaller squared sum (Pnew is put in Pn)

	public StepShort(
			Matrix SSE, //squared sums for n-1 and older
			Matrix P, //for n-1 and older 
			Matrix MV, //for [n-1] and older
			Matrix Delta,
			Matrix SSEnew, //for n (=1)
			Matrix Pnew, //for n (=1) 
			Matrix MVnew, //for n (=1)
			boolean NG,
			double ix //step counter from the previous calculation
			) {		
		ix= ix+1;
		this.ix=ix;
		int m = P.getRowDimension(); //m is the number of parameters
		int ir[]=new int[1];
		ir[0]=0;
	
		// Only the latest squared sum (column 0) is compared, and a tie counts as a bad step.
		// After a good step getPnew and getDelta return null; after a bad one getSSE, getP and
		// getMV return null.
		if ( SSE.get( 0, 0 ) > SSEnew.get( 0, 0 )){	//goodstep
			NG=true;
			this.NG=NG;
			// These alias the caller's matrices, so the shifts below overwrite SSE, P and MV in
			// place. Counting down copies each column before it is overwritten.
			Matrix SSEn = SSE;
			Matrix MVn = MV;
			Matrix Pn = P;
				 for(int i=m-1;i>0;i--){ // make place in SSEn
					 SSEn.set( 0, i, SSE.get(0, i-1) );
					 }
				 SSEn.set( 0,0,SSEnew.get(0,0));
			this.SSEn=SSEn;
		
			// Column m is written, so P and MV need at least m+1 columns.
			for(int j=m;j>0;j--){ // make place in Pn
				 for(int i=0;i<m;i++){
					 Pn.set( i,j,  P.get(i,j-1) );
					 }
				 }
			 for(int i=0;i<m;i++){
				 Pn.set( i,0,Pnew.get(i,0));
				 }
			this.Pn=Pn;

			int k = MV.getRowDimension();//k is the number of MismatchValues
			for(int j=m;j>0;j--){ // make place in MVn
				 for(int i=0;i<k;i++){
					 MVn.set( i,j,  MV.get(i,j-1) );
					 }
				 }
			 for(int i=0;i<k;i++){
				 MVn.set( i,0,MVnew.get(i,0));
				 }
			this.MVn=MVn;

		} else {												//No good step Backbird!
			NG=false; // the next P will be Pnew MINUS Delta weighed correctly
			this.NG=NG;
			// The factor is -(-0.5)^ix. For ix 1, 2, 3 it is 0.5, -0.25, 0.125, alternating in
			// sign and halving each time.
			Delta = Delta.times(-Math.pow(-0.5,ix));
			this.Delta=Delta;
			Matrix Png=Pnew.minus(Delta);
			this.Png=Png;
		} // No goodStep
	} // constructor

	public Matrix getSSE() {
		return SSEn;
	}
	
	public Matrix getP() {
		return Pn;
	}
	
	public Matrix getMV() {
		return MVn;
	}
	
	public double getix() {
		return ix;
	}
	
	public boolean getNG() {
		return NG;
	}
	
	public Matrix getPnew() {
		return Png;
	}
	
	public Matrix getDelta() {
		return Delta;
	}		
}
