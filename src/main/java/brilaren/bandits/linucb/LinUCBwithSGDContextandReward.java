/*
 * Holds one recorded observation for the gradient-based models: the context's features divided by
 * 136 as a column vector, their transpose, and the reward.
 */
package brilaren.bandits.linucb;

import org.ejml.data.DenseMatrix64F;
import org.ejml.ops.CommonOps;

public class LinUCBwithSGDContextandReward {

	private DenseMatrix64F x; // training variables
	private DenseMatrix64F xT;
	private double reward;

	public LinUCBwithSGDContextandReward(LinUCBContext context, double r){
		
		//features are stored scaled down by a fixed factor
		double[][] tab = new double[context.getX().numRows][1];
		for(int i=0;i<tab.length;i++){
				tab[i][0]=context.getX().get(i) /136 ;
		}
		
		x=new DenseMatrix64F(tab);
		// The transpose is built once, so getxT needs no work per call.
		xT=new DenseMatrix64F(x.getNumCols(),x.getNumRows());
		CommonOps.transpose(x, xT);
		
		reward=r;
	}
	public DenseMatrix64F getX() {
		return x;
	}
	
	public DenseMatrix64F getxT() {
		return xT;
	}
	
	public double getReward(){
		return reward;
	}
	
}
