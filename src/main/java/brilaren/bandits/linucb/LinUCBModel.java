/*
 * Linear upper-confidence model for one arm: A starts as lambda times the identity and b as zeros.
 * updateAandB adds x xᵀ and a growing regularization to A, adds a reward-scaled x to b, and marks
 * the cached solution stale. computeUpperBound recomputes A's pseudo-inverse and theta = A⁻¹b only
 * when stale, then returns θᵀx + sqrt(xᵀA⁻¹x). The matrices after A are work buffers reused on
 * every call.
 */
package brilaren.bandits.linucb;

import org.ejml.alg.dense.linsol.LinearSolver;
import org.ejml.alg.dense.linsol.LinearSolverFactory;
import org.ejml.data.DenseMatrix64F;
import org.ejml.ops.CommonOps;

public class LinUCBModel {
	
	private DenseMatrix64F A;
	private DenseMatrix64F idMatrix;
	private DenseMatrix64F b;
	private DenseMatrix64F theta;
	private DenseMatrix64F thetaT;
	
	private DenseMatrix64F Ainv;
	private DenseMatrix64F covMat;
	private DenseMatrix64F tmp1D;
	private DenseMatrix64F tmpD1;
	private DenseMatrix64F CTRestimate;
	private DenseMatrix64F explorationTerm;
	
	private boolean upToDate;
	private double alpha; // Exponent of the regularization added to A at each update
	
	/**
	 * The number of updates of this model.
	 */
	private int iterationIndex;
	
	/**
	 * A pseudo-inverse tolerates a singular A, such as the all-zero A of lambda = 0, where theta
	 * and the first bound come out as 0.
	 */
	private LinearSolver<DenseMatrix64F> solver = LinearSolverFactory.pseudoInverse(false);

	/**
	 * 
	 * @param d Dimension of the context
	 * @param alpha Exponent of the iteration index used as regularization weight on each update
	 * @param lambda Regularization constant
	 */
	public LinUCBModel(int d, double alpha, double lambda) {
		this.alpha = alpha;
		double[][] tab = new double[d][1];
		for (int i = 0; i < d; i++)
			tab[i][0] = 0d;
		this.b = new DenseMatrix64F(tab);
		double[][] tab2 = new double[d][d];

		for (int i = 0; i < d; i++) 
			for (int j = 0; j < d; j++)
				tab2[i][j] =  (i == j ? 1 * lambda: 0);
		this.upToDate = false;
		this.A = new DenseMatrix64F(tab2);
		// Built from the same table as A, so this is lambda times the identity, not the identity.
		this.idMatrix=new DenseMatrix64F(tab2);
		this.Ainv = new DenseMatrix64F(d, d);
		this.theta = new DenseMatrix64F(d, 1);
		this.thetaT = new DenseMatrix64F(1, d);
		this.covMat = new DenseMatrix64F(d, d);
		this.tmp1D = new DenseMatrix64F(1, d);
		this.tmpD1 = new DenseMatrix64F(d, 1);
		this.CTRestimate = new DenseMatrix64F(1, 1);
		this.explorationTerm = new DenseMatrix64F(1, 1);
		iterationIndex = 0;
	}
	
	public double computeUpperBound(LinUCBContext ctx) {
		if (!upToDate) {
			solver.setA(A);
			solver.invert(Ainv);
			CommonOps.mult(Ainv, b, theta);
			CommonOps.transpose(theta, thetaT);
			upToDate = true;
		}

		// Results land in shared buffers that are overwritten on every call.
		CommonOps.mult(thetaT, ctx.getX(), CTRestimate);
		CommonOps.mult(ctx.getxT(), Ainv, tmp1D);
		CommonOps.mult(tmp1D, ctx.getX(), explorationTerm);
		// This local shadows the field, so the exploration weight is always 1; the field only sets
		// the regularization exponent.
		double alpha=1;
		return (CTRestimate.get(0,0) + alpha * Math.sqrt(explorationTerm.get(0, 0)));
	}
	
	public void updateAandB(LinUCBContext x, double reward) {
		iterationIndex++;
		CommonOps.mult(x.getX(), x.getxT(),covMat);
		CommonOps.addEquals(A, covMat);
		// Adds k^alpha × lambda on the diagonal at the k-th update; with alpha 1 and lambda 1 the
		// third update adds 3, with alpha 0 each update adds lambda.
		double regConstant = Math.pow(iterationIndex, alpha);
		CommonOps.addEquals(A,regConstant,idMatrix);
		//consider only non zero rewards
		if(reward != 0) {
			if (reward == 1)
				CommonOps.addEquals(b, x.getX());
			else {
				CommonOps.divide(1/reward, x.getX(), tmpD1);
				CommonOps.addEquals(b, tmpD1);
			}
		}
		// Forces the next computeUpperBound to re-invert A.
		this.upToDate = false;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}
}
