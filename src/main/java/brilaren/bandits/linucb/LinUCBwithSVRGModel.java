package brilaren.bandits.linucb;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.ejml.alg.dense.linsol.LinearSolver;
import org.ejml.alg.dense.linsol.LinearSolverFactory;
import org.ejml.data.DenseMatrix64F;
import org.ejml.ops.CommonOps;
import org.ejml.ops.NormOps;

/**
 * The class for the model for arm k of LinUCB with SVRG update on theta_k for time horizon n 
 *
 */
public class LinUCBwithSVRGModel {
	
	private PrintWriter normdiffFile;
	private DenseMatrix64F Areg;
	private DenseMatrix64F idMatrix;
	private DenseMatrix64F A;
	private DenseMatrix64F b;
	private DenseMatrix64F thetaregLS;
	private DenseMatrix64F subThetaregWithTheta;
	private DenseMatrix64F thetaregLST;
	private DenseMatrix64F diffThetaSGDThetaLS;
	private DenseMatrix64F Ainv;
	private DenseMatrix64F Areginv;
	private DenseMatrix64F covMat;
	private DenseMatrix64F tmp1D;
	private DenseMatrix64F tmpD1;
	private DenseMatrix64F explorationTerm;
	private DenseMatrix64F thetaAvg;
	private DenseMatrix64F thetaTilde;
	private DenseMatrix64F thetaTildeT;
	private DenseMatrix64F muTilde;
	private DenseMatrix64F theta;
	private DenseMatrix64F thetaT;

	private DenseMatrix64F CTRestimate;
	private boolean upToDate;
	private double alpha;

	private double delta;

	List<LinUCBwithSGDContextandReward> allContextsAndRewardsSoFar;
	private Random random;
	private int d;
	private double kappaConstant;
	private double lambdan;
	
	private LinearSolver<DenseMatrix64F> solver = LinearSolverFactory.pseudoInverse(false);
	
	
	/**
	 * The constructor for the class with all the needed variables. 
	 * Initializes theta to a vector of 0's, with A = lambda * I and b = 0
	 * @param d
	 * @param alpha
	 * @param lambda
	 * @param delta
	 * @param kappaConstant
	 */
	public LinUCBwithSVRGModel(int  d, double alpha, double lambda, double delta, double kappaConstant) {
		this.alpha = alpha;
		this.delta = delta;
		this.d = d;
		this.kappaConstant = kappaConstant;
		
		double tab[][] = new double[d][1];
		for (int i = 0; i < d; i++) {
			tab[i][0] = 0.0;
		}
		// Initialize theta, thetaAvg, muTilde to all 0's
		theta = new DenseMatrix64F(tab);
		thetaAvg = new DenseMatrix64F(tab);
		muTilde = new DenseMatrix64F(tab);
		
		// Initialize b to all 0's
		double tabB[][] = new double[d][1];
		for (int i = 0; i < d; i++) {
			tabB[i][0] = 0;
		}
		b = new DenseMatrix64F(tabB);
		
		diffThetaSGDThetaLS = new DenseMatrix64F(tab);
		
		double tab2[][] = new double[d][d];
		for (int i = 0; i < d; i++) {
			for (int j = 0; j < d; j++) {
				tab2[i][j] = (i == j) ? 1.0 * lambda : 0.0;
			}
		}
		// idMatrix holds lambda * I, not the plain identity, so the regulariser below scales with
		// lambda.
		idMatrix = new DenseMatrix64F(tab2);

		A = new DenseMatrix64F(tab2);
		Ainv = new DenseMatrix64F(d, d);
		// Areg starts as lambda * I, like A, until the first updateAandB.
		Areg = new DenseMatrix64F(tab2);
		Areginv = new DenseMatrix64F(d, d);

		thetaregLS = new DenseMatrix64F(d, 1);
		thetaregLST  = new DenseMatrix64F(1, d);
		covMat = new DenseMatrix64F(d, d);
		tmp1D = new DenseMatrix64F(1, d);
		tmpD1 = new DenseMatrix64F(d, 1);
		
		
		upToDate  = false;
		thetaT = new DenseMatrix64F(1, d);
		CommonOps.transpose(theta, thetaT);
		CTRestimate = new DenseMatrix64F(1, 1);
		explorationTerm = new DenseMatrix64F(1, 1);
		allContextsAndRewardsSoFar = new ArrayList<>();
		random = new Random();
		// Overwritten with 1/N on each updateTheta call.
		lambdan = 1.0;
	}
	
	
 
	
	/**
	 * Run the least squares algo to solve for the regularized thetahat 
	 */
	public void solveLS() {
		
		if (!upToDate) {
			
			// Solves with the regularised Areg, not A.
			solver.setA(Areg);
			solver.invert(Areginv);
			CommonOps.mult(Areginv, b, thetaregLS);
			CommonOps.transpose(thetaregLS, thetaregLST);
			upToDate = true;
		}
		
	}
	
	/**
	 * The UCB for this arm given current context.
	 * @param ctx
	 * @return
	 */
	public double computeUpperBound(LinUCBContext ctx) {
		double ucbValue = 0.0;
		CommonOps.mult(thetaT, ctx.getX(), CTRestimate);
		double confidence = getConfidenceEstimate(ctx);
		// The confidence weight is fixed at 0.1 here. The field alpha is used instead as the
		// regulariser exponent in updateAandB.
		double alpha = 0.1;
		ucbValue = CTRestimate.get(0,0) + alpha * Math.sqrt(confidence);

		return ucbValue;

	}


	/**
	 * The confidence estimate for a context
	 * @param ctx
	 * @return
	 */
	public double getConfidenceEstimate(LinUCBContext ctx) {
		// Using confidence estimation algo form paper. No Arms
		double dval = Math.max(allContextsAndRewardsSoFar.size(), 1);
		double locallambdan = Math.pow(dval,-1);

		if (allContextsAndRewardsSoFar.size() == 0) {
			return 0.0;
		}
		DenseMatrix64F phi = new DenseMatrix64F(d, 1);
		DenseMatrix64F phiT = new DenseMatrix64F(1, d);
		// Runs 24 updates, for n = 1 to 24.
		int numStepsForConfidence = 25;
		double gamman = 1.0;
		for (int n = 1 ; n < numStepsForConfidence ; n++) {
			gamman = 1e-3; // Note that this is lambdan in the original paper
			double iterInverseTimesGamman = gamman / (n);
			DenseMatrix64F ctxByn = new DenseMatrix64F(ctx.getX());
			CommonOps.scale(iterInverseTimesGamman , ctxByn);
			Integer xin = random.nextInt(allContextsAndRewardsSoFar.size());
			DenseMatrix64F xinDotPhin = new DenseMatrix64F(1, 1);
			CommonOps.mult(phiT, allContextsAndRewardsSoFar.get(xin).getX(), xinDotPhin);
			double oneMinusLambdanxGamman = (1 - locallambdan * gamman);
			CommonOps.scale(oneMinusLambdanxGamman, phi);
			CommonOps.add(phi, ctxByn, phi);
			double dval1 = xinDotPhin.get(0,0) * gamman;
			CommonOps.add(phi, dval1, allContextsAndRewardsSoFar.get(xin).getX(), phi);
			CommonOps.transpose(phi, phiT);
		}
		DenseMatrix64F tmp = new DenseMatrix64F(1, 1);
		CommonOps.mult(ctx.getxT(), phi, tmp);
		double confEst = tmp.get(0,0);

		return confEst;
	}

	/**
	 * Update A and b for LS solution
	 * @param x
	 * @param reward
	 */
	public double updateAandB(LinUCBContext x, double reward) {
		allContextsAndRewardsSoFar.add(new LinUCBwithSGDContextandReward(x, reward));
		CommonOps.mult(x.getX(), x.getxT(), covMat);
		// Unlike the SGD model, the outer products go into A without scaling.
		CommonOps.addEquals(A, covMat);
		Areg.set(A);
		
		// Add the regularizer
		double dval = Math.max(allContextsAndRewardsSoFar.size(), 1);
		// With 4 samples and alpha = 0.5 this is 2, so Areg = A + 2 * lambda * I.
		double regConstant = Math.pow(dval, alpha);
		CommonOps.addEquals(Areg, regConstant, idMatrix); 
		
		if (reward != 0) {
			if (reward == 1) {
				CommonOps.addEquals(b,  x.getX());
			} else {
				CommonOps.divide(1 / reward, x.getX(), tmpD1);
				CommonOps.addEquals(b, tmpD1);
			}	
		}
		
		// This compares against thetaregLS from the last solveLS call.
		CommonOps.sub(theta, thetaregLS, diffThetaSGDThetaLS);
		upToDate = false;
		return NormOps.normP2(diffThetaSGDThetaLS); //return diff between theta and the regularized LS solution
	}


	
	/**
	 * Takes a step on theta using the SVRG formulation
	 */
	public void updateTheta() {

		double dval = Math.max(allContextsAndRewardsSoFar.size(), 1);
		double stepVal = 100 / (100 + dval);
		double stepsize = 5e-4;
		
		// Update theta using relevant value
		lambdan =  Math.pow(dval,-1);
		
		// Get a random data point for upate
		Integer randomFeatureSample = random.nextInt(allContextsAndRewardsSoFar.size());
	
		// Compute muTilde at thetaAvg, which is used for variance reduction
		muTilde.zero();
		for (int i = 0; i < allContextsAndRewardsSoFar.size() ; i++) {
			// Each term is (x . thetaAvg - reward) x + lambdan * thetaAvg.
			DenseMatrix64F xtDotThetat = new DenseMatrix64F(1, 1);
			CommonOps.mult(allContextsAndRewardsSoFar.get(i).getxT(), thetaAvg, xtDotThetat);
			
			double prod = xtDotThetat.get(0,0) - allContextsAndRewardsSoFar.get(i).getReward();
			DenseMatrix64F tmpSum = new DenseMatrix64F(d, 1);
			for (int j = 0; j < d; j++) {
				double dval1 = prod * allContextsAndRewardsSoFar.get(i).getX().get(j);
				double dval2 = lambdan * thetaAvg.get(j);
				double dvalsum = dval1 + dval2;
				tmpSum.set(j, dvalsum);
			}
			CommonOps.addEquals(muTilde, tmpSum);
		}

		// Averages over the N samples; for N = 4 each term is weighted by 0.25.
		double dvalInv = 1.0 / dval;
		CommonOps.scale(dvalInv, muTilde);

		// Compute gradient at thetaAvg, which is used for variance reduction
		DenseMatrix64F xtDotThetaAvgt = new DenseMatrix64F(1,1);
		CommonOps.mult(allContextsAndRewardsSoFar.get(randomFeatureSample).getxT(), thetaAvg, xtDotThetaAvgt);
		double prodAvg = xtDotThetaAvgt.get(0,0) - allContextsAndRewardsSoFar.get(randomFeatureSample).getReward();
		DenseMatrix64F gradAtThetaAvg = new DenseMatrix64F(d, 1);
		for (int j = 0; j < d; j++) {
			double dval1 = prodAvg * allContextsAndRewardsSoFar.get(randomFeatureSample).getX().get(j);
			double dval2 = lambdan * thetaAvg.get(j);
			double total = dval1 + dval2;
			gradAtThetaAvg.set(j, total);
		}

		// Compute gradient at thetat, which is used for variance reduction
		DenseMatrix64F xtDotThetat = new DenseMatrix64F(1,1);
		// This relies on thetaT matching theta, which the constructor and the transpose below
		// maintain.
		CommonOps.mult(thetaT, allContextsAndRewardsSoFar.get(randomFeatureSample).getX(), xtDotThetat);
		double prod = xtDotThetat.get(0,0) - allContextsAndRewardsSoFar.get(randomFeatureSample).getReward();
		DenseMatrix64F gradAtTheta = new DenseMatrix64F(d, 1);
		for (int j = 0; j < d; j++) {
			double dval1 = prod * allContextsAndRewardsSoFar.get(randomFeatureSample).getX().get(j);
			double dval2 = lambdan * theta.get(j);
			double total = dval1 + dval2;
			gradAtTheta.set(j, total);
		}
		
		// Update theta and thetaAvg using relevant steps
		CommonOps.scale(stepsize, muTilde);
		CommonOps.scale(stepsize, gradAtTheta);
		CommonOps.scale(stepsize, gradAtThetaAvg);
		// Update theta first
		CommonOps.sub(theta, muTilde, theta);
		CommonOps.sub(theta, gradAtTheta, theta);
		CommonOps.add(theta, gradAtThetaAvg, theta);
		// Keeps thetaT in step with theta for computeUpperBound and the next call.
		CommonOps.transpose(theta, thetaT);
		
		// Update thetaAvg next
		double d1 = (dval - 1.0)/dval;
		double d2 = 1.0/dval;		
		CommonOps.add(d1, thetaAvg, d2, theta, thetaAvg);
	}

	/**
	 * Set the alpha value
	 * @param alpha
	 */
	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

}
