package nl.ixvodex.fews.gui.plugin.calibration.controller;

import Jama.Matrix;

import java.io.Serializable;

/**
 * One step of the NM procedure. If the trial performance cvg beats the best entry sse(0,0), NG is
 * true and SSE, P and MV are shifted with the trial inserted at column 0. Otherwise NG is false
 * and only Delta and the new guess are set. The getters for the other branch return null.
 */
public class StepShort implements Cloneable, Serializable
{
    private Matrix MVn; /* new set of MV matrix */
    private Matrix SSEn; /* new set of SSE matrix */
    private Matrix Pn; /* new parameter matrix */
    private Matrix Png; /* new parameter guess */
    private Matrix Delta; /* difference between trial points in same loop */
    private double ix; /* new loop number */
    private boolean NG; /* new value of reset procedure */

    /**
     * Constructor for next try NM procedure
     * @param sse, current list of best performances sorted in ascending order from e=1,,,n
     * @param p, current parameter list for SSE elements from 1,,n
     * @param mv, list of m model values for n observations for each point(n) in parameter list (not sorted)
     * @param delta, step that is scaled to give the new difference between trial points
     * @param cvg, performance of the trial point, compared with the best performance in sse
     * @param pk, best estimate mid point paramater vector in previous loop
     * @param mvk, best estimate mid point model values in previous loop
     * @param ik, loop number in previous loop
     */

    public StepShort(Matrix sse, Matrix p, Matrix mv, Matrix delta,Matrix cvg,Matrix pk,Matrix mvk,double ik)
    { /* update ik to next loop */
        // Incremented before use, so ik=0 makes this step use ix=1.
        double ix;
        ix=ik+1;
        this.ix=ix;
        int numberOfRows = p.getRowDimension();

        int ii[] = new int[1];
        ii[0] = 0;

        /* first trial for reset procedure */
      if (sse.get(0,0)  > cvg.get(0,0))
      {
            {
                NG = true;
                // shift SSE to the right and insert the trial performance as first entry
                Matrix e =sse;
                Matrix e1=mv;
                Matrix pq = p;
                // Shifting from the last column downward lets the shift run in place without
                // overwriting values still to be read.
                for (int i = numberOfRows; i >0 ; i--)
                {
                    e.set(0,i,sse.get(0,(i-1)));
                }

                e.set(0,0, cvg.get(0,0));
                SSEn = e;

                // Starts at column numberOfRows, so p and mv need at least numberOfRows+1 columns.
                for (int i = numberOfRows; i > 0; i--)
                { /* P shift to right*/
                    for (int m = 0; m < numberOfRows; m++)
                    {
                        pq.set(m,i,p.get(m,i-1));
                    }
                }

                for (int i = 0; i < numberOfRows; i++)
                { /* replace pk as first entry in P */
                    pq.set(i,0,pk.get(i,0));
                }
                Pn=pq;
                int ndm1 = mv.getRowDimension();

                for (int i = numberOfRows; i > 0; i--)
                { /* MV midpoint shift to right */
                    for (int m = 0; m < ndm1; m++)
                    {
                        e1.set(m,i,mv.get(m,i-1));
                    }
                }
                for (int i = 0; i < ndm1; i++)
                { /* replace mvk as first entry in MV */
                    e1.set(i,0,mvk.get(i,0));
                }
                MVn= e1;
            }
        }

        else
        {
            double nr1;
            // Example: ix=1 scales delta by 0.5, and ix=2 scales it by -0.25. The step halves and
            // flips sign each loop before being subtracted from pk.
            nr1 = Math.pow(-0.5,ix);

            NG = false;
            delta=delta.times(-nr1);
            Delta=delta;
            Png = pk.minus(delta);
        }
    }

    public Matrix getSSE()
    {
        return SSEn;
    }

    public Matrix getP()
    {
        return Pn;
    }

    public Matrix getMV()
    {
        return MVn;
    }

    public double getix()
    {
        return ix;
    }

    public boolean getNG()
    {
        return NG;
    }

    public Matrix getPnew()
    {
        return Png;
    }

    public Matrix getDelta()
    {
        return Delta;
    }
}
