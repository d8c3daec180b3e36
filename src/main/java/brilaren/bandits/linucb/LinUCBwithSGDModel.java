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
 * The class for the model for arm k of LinUCB with SGD update on theta_k for time horizon n 
 *
 */
public class LinUCBwithSGDModel {
	
	private PrintWriter normdiffFile;
	
	private DenseMatrix64F A;
	private DenseMatrix64F b;
	private DenseMatrix64F thetaLS;
	private DenseMatrix64F thetaPrevLS;
	private DenseMatrix64F diffThetaLS;
	private DenseMatrix64F diffThetaSGDThetaLS;
	private DenseMatrix64F thetaLST;
	private DenseMatrix64F Ainv;
	private DenseMatrix64F covMat;
	private DenseMatrix64F tmp1D;
	private DenseMatrix64F tmpD1;
	private DenseMatrix64F explorationTerm;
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
	private double lambda;
	private double thetaInitial;
	
	
	/**
	 * The pseudo-inverse lets invert succeed even when A is singular, for example when lambda is
	 * 0.
	 */
	private LinearSolver<DenseMatrix64F> solver = LinearSolverFactory.pseudoInverse(false);
	
	
	/**
	 * The constructor for the class with all the needed variables. 
	 * Uses a fixed initial value for theta: theta vector consisting of thetaInitial, with A = lambda * I and b = 0
	 * @param d
	 * @param alpha
	 * @param lambda
	 * @param delta
	 * @param kappaConstant
	 */
	public LinUCBwithSGDModel(int  d, double alpha, double lambda, double delta, double kappaConstant) {
		this.alpha = alpha;
		this.delta = delta;
		this.lambda = lambda;
		this.d = d;
		this.kappaConstant = kappaConstant;
		
		// Initialize theta to thetaInitial
		thetaInitial = 0.1;
		// Every entry of theta starts at thetaInitial; for d = 3 that is [0.1, 0.1, 0.1].
		// diffThetaSGDThetaLS reuses tab, so it starts with the same values.
		double tab[][] = new double[d][1];
		for (int i = 0; i < d; i++) {
			tab[i][0] = thetaInitial;
		}
		theta = new DenseMatrix64F(tab);
		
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
				tab2[i][j] = (i == j) ? 1.0 * this.lambda : 0.0;
			}
		}
		A = new DenseMatrix64F(tab2);

		Ainv = new DenseMatrix64F(d, d);
		thetaLS = new DenseMatrix64F(d, 1);
		thetaPrevLS = new DenseMatrix64F(d, 1);
		diffThetaLS = new DenseMatrix64F(d, 1);
		thetaLST  = new DenseMatrix64F(1, d);
		covMat = new DenseMatrix64F(d, d);
		tmp1D = new DenseMatrix64F(1, d);
		tmpD1 = new DenseMatrix64F(d, 1);
		
		upToDate  = false;
		thetaT = new DenseMatrix64F(1, d);
		// thetaT must be kept equal to the transpose of theta, because computeUpperBound reads
		// thetaT.
		CommonOps.transpose(theta, thetaT);
		CTRestimate = new DenseMatrix64F(1, 1);
		explorationTerm = new DenseMatrix64F(1, 1);
		allContextsAndRewardsSoFar = new ArrayList<>();
		random = new Random();
	}
	
	
 
	
	/**
	 * Run the least squares algo to solve for theta hat. Only solves again when A or b have changed.
	 * @return the norm of the change in the solution, or -1 if already up to date
	 */
	public double solveLS() {
		
		if (!upToDate) {
			// Keep the previous solution so the change can be measured. On the first solve it is
			// all zeros, so the norm returned is that of the first solution.
			thetaPrevLS.setReshape(thetaLS);
			solver.setA(A);
			solver.invert(Ainv);
			CommonOps.mult(Ainv, b, thetaLS);
			CommonOps.transpose(thetaLS, thetaLST);
			CommonOps.sub(thetaLS, thetaPrevLS, diffThetaLS);
			upToDate = true;
			return NormOps.normP2(diffThetaLS); //return the diff in solution
		} else {
			// A norm is never negative, so -1 cannot be mistaken for a real change.
			return -1.0;
		}
		
	}
	
	/**
	 * The UCB for this arm given current context. Uses the estimated theta from SGD to compute upper bound.
	 * @param ctx
	 * @return
	 */
	public double computeUpperBound(LinUCBContext ctx) {
		double ucbValue = 0.0;
		CommonOps.mult(thetaT, ctx.getX(), CTRestimate);
		double confidence = getConfidenceEstimate(ctx);
		// The confidence weight is fixed at 1.0 here, so setAlpha has no effect on this bound.
		double alpha = 1.00;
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
		// For 4 stored samples this is 0.25.
		double locallambdan = Math.pow(dval,-1);

		// An empty history gives no exploration bonus. Returning early also avoids
		// random.nextInt(0), which throws.
		if (allContextsAndRewardsSoFar.size() == 0) {
			return 0.0;
		}
		DenseMatrix64F phi = new DenseMatrix64F(d, 1);
		DenseMatrix64F phiT = new DenseMatrix64F(1, d);
		int numStepsForConfidence = 50;
		double gamman = 1.0;
		// Runs 49 updates, for n = 1 to 49. Samples are drawn at random, so repeated calls can
		// return different values.
		for (int n = 1 ; n < numStepsForConfidence ; n++) {
			gamman = 1e-3; // Note that this is lambdan in the original paper
			// For n = 2 this is 1e-3 / 2 = 5e-4.
			double iterInverseTimesGamman = gamman / (n);
			DenseMatrix64F ctxByn = new DenseMatrix64F(ctx.getX());
			CommonOps.scale(iterInverseTimesGamman , ctxByn);
			Integer xin = random.nextInt(allContextsAndRewardsSoFar.size());
			// Get x_{i_n}^T * phi_{n-1} from prev step
			DenseMatrix64F xinDotPhin = new DenseMatrix64F(1, 1);
			// This reads phiT from the previous iteration, so it must run before phi is changed.
			// On the first pass phi is zero and the product is 0.
			CommonOps.mult(phiT, allContextsAndRewardsSoFar.get(xin).getX(), xinDotPhin);
			double oneMinusLambdanxGamman = (1 - locallambdan * gamman);
			// phi becomes (1 - gamman/N) phi + (gamman/n) x + gamman (x_in . phi_prev) x_in, where
			// N is the history size.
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
		// For d = 10 each outer product is scaled by 0.01.
		double onebydSquare = 1.0 / (d*d);
		CommonOps.scale( onebydSquare, covMat); 
		CommonOps.addEquals(A, covMat);
		// A zero reward leaves b unchanged. A reward of exactly 1 adds x directly.
		if (reward != 0) {
			if (reward == 1) {
				CommonOps.addEquals(b,  x.getX());
			} else {
				CommonOps.divide(1 / reward, x.getX(), tmpD1);
				CommonOps.addEquals(b, tmpD1);
			}	
		}
		double onebyd = 1.0/d;
		// b is scaled by 1/d on every call, including zero-reward calls. With d = 4, a term added
		// k calls ago is weighted by 0.25^(k+1).
		CommonOps.scale(onebyd, b);
		
		// This compares against thetaLS from the last solveLS call, which may be older than this
		// update.
		CommonOps.sub(theta, thetaLS, diffThetaSGDThetaLS);
		upToDate = false;
		return NormOps.normP2(diffThetaSGDThetaLS);
	}


	
	/**
	 * Update theta using the SGD formulation
	 * @return The norms of theta and of the diffs in theta and thetaLS at each step
	 */
	public double[] updateTheta() {

		int numSteps = allContextsAndRewardsSoFar.size();

		// Callers must handle null when no samples are stored.
		if (numSteps == 0) {
			return null;
		}
		
		if (numSteps > 100) {
			numSteps = 100;  // Do extra steps only up to 100 per new value
		}
		
		// Store the norms of thetaLS, theta and the diffs from LS solution
		double thetaNormsArray[] = new double[2*numSteps + 1]; // one to store norm of theta and other to store diff in thetaLS and theta
		thetaNormsArray[0] = NormOps.normP2(thetaLS);
		
		
		// Reset the theta
		for (int i = 0 ; i < d ; i++ )
			theta.set(i, thetaInitial);

		// Update theta using relevant value
		double cFactor = 1.4; 
		// For 10 samples and lambda = 1, c = 14.
		double c = cFactor * allContextsAndRewardsSoFar.size() / lambda;
		for (int i = 1 ; i <= numSteps ; i++) {
			// Samples are drawn with replacement.
			Integer randomFeatureSample = random.nextInt(allContextsAndRewardsSoFar.size()); // Sample a random step
			DenseMatrix64F xtDotThetat = new DenseMatrix64F(1, 1);
			CommonOps.mult(allContextsAndRewardsSoFar.get(randomFeatureSample).getxT(), theta, xtDotThetat);
			
			DenseMatrix64F tmpMatrix = new DenseMatrix64F(d, 1);			
			// With c = 14 and i = 1 this is 14 / 30, about 0.467.
			double stepsize = c / (2 * (c+i) );
			double prod = stepsize * (allContextsAndRewardsSoFar.get(randomFeatureSample).getReward() - xtDotThetat.get(0,0)) ;
			CommonOps.add(theta, prod, allContextsAndRewardsSoFar.get(randomFeatureSample).getX(), tmpMatrix);   
			
			DenseMatrix64F anotherTmpMatrix = new DenseMatrix64F(d, 1);
			anotherTmpMatrix.set(theta);
			// With c = 14 and i = 1 this is 1.4 / 15, about 0.093.
			double lambdanIntoStepsize = cFactor / (1.0 * (c+i));
			CommonOps.scale(lambdanIntoStepsize, anotherTmpMatrix );
			
			// tmpMatrix and anotherTmpMatrix both come from the theta before this step, so theta
			// is overwritten only here.
			CommonOps.sub(tmpMatrix, anotherTmpMatrix, theta);
			
			// Keeps thetaT in step with theta for computeUpperBound.
			CommonOps.transpose(theta, thetaT);
			
			thetaNormsArray[2*i-1] = (NormOps.normP2(theta));
			
			
			// Diff between theta calculated using Least Squares solution and theta calculated using SGD formula
			DenseMatrix64F diffTheta = new DenseMatrix64F(d, 1);
			CommonOps.sub(thetaLS, theta, diffTheta);
			thetaNormsArray[2*i]  = NormOps.normP2(diffTheta);
		}
		
		return thetaNormsArray;
	}

	/**
	 * Set the alpha value
	 * @param alpha
	 */
	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}

}
