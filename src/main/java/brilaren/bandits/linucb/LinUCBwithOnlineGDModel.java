/*
 * Keeps a linear reward model for one action in two forms: a regularised least-squares solution
 * thetaregLS built from A and b, and a stochastic-gradient vector theta that drives scoring.
 * updateAandB records each context and reward, adds x x^T to A, rebuilds Areg, adds the reward
 * into b and marks the least-squares solution stale. solveLS then recomputes that solution, and
 * updateTheta takes one gradient step on a sampled past observation. computeUpperBound adds an
 * exploration bonus from getConfidenceEstimate to theta^T x.
 */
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

public class LinUCBwithOnlineGDModel {
	
	
	private PrintWriter normdiffFile;

	private DenseMatrix64F Areg;
	private DenseMatrix64F idMatrix;
	private DenseMatrix64F A;
	private DenseMatrix64F b;
	private DenseMatrix64F thetaregLS;
	private DenseMatrix64F diffThetaRegs;
	private DenseMatrix64F subThetaregWithTheta;
	private DenseMatrix64F thetaregLST;
	private DenseMatrix64F diffThetaSGDThetaLS;
	private DenseMatrix64F Ainv;
	private DenseMatrix64F Areginv;
	private DenseMatrix64F covMat;
	private DenseMatrix64F tmp1D;
	private DenseMatrix64F tmpD1;
	private DenseMatrix64F explorationTerm;
	private DenseMatrix64F theta;
	private DenseMatrix64F thetaPrevLS;
	private DenseMatrix64F thetaT;
	private DenseMatrix64F CTRestimate;

	/**
	 * Cleared by each updateAandB and set by solveLS, so repeated solves with no new data are
	 * skipped.
	 */
	private boolean upToDate;

	/**
	 * Used as an exponent, not as a bonus weight: Areg gets n^alpha times idMatrix, and
	 * updateTheta uses lambdan = n^(alpha-1), where n is the history size.
	 */
	private double alpha;
	private double delta;
	/**
	 * This model's own history of contexts and rewards, which it trains on and samples from.
	 */
	List<LinUCBwithSGDContextandReward> allContextsAndRewardsSoFar;

	private Random r;
	private int d;
	private double kappaConstant;
	private double lambdan;

	private LinearSolver<DenseMatrix64F> solver =
			LinearSolverFactory.pseudoInverse(false);
			

	public LinUCBwithOnlineGDModel(int d, double alpha, double lambda, double delta, double kappaConstant){
		this.alpha=alpha;
		this.delta = delta;
		this.d = d;
		this.kappaConstant = kappaConstant;

		double[][] tab = new double[d][1];
		for(int i=0;i<d;i++){
			tab[i][0] = 1.0;
		}
		theta = new DenseMatrix64F(tab);


		//init of b
		double[][] tabB= new double[d][1];
		for(int i=0;i<d;i++){
			tabB[i][0] = 0;
		}
		b = new DenseMatrix64F(tabB);

		diffThetaSGDThetaLS = new DenseMatrix64F(tab);

		// tab2 is lambda times the identity; it seeds A and Areg and is kept as idMatrix, so later
		// regularisation adds multiples of lambda*I.
		double[][] tab2 = new double[d][d];
		for(int i=0;i<d;i++){
			for(int j=0;j<d;j++){
				tab2[i][j]=(i==j?1*lambda : 0);
			}
		}

		idMatrix = new DenseMatrix64F(tab2);

		//init off A
		A = new DenseMatrix64F(tab2);
		Ainv = new DenseMatrix64F(d,d);

		//init of Areg
		Areg = new DenseMatrix64F(tab2);
		Areginv = new DenseMatrix64F(d,d);



		//init thetaLS
		thetaPrevLS = new DenseMatrix64F(d,1);
		diffThetaRegs = new DenseMatrix64F(d,1);
		thetaregLS = new DenseMatrix64F(d, 1);
		thetaregLST = new DenseMatrix64F(1, d);

		covMat = new DenseMatrix64F(d,d);
		tmp1D = new DenseMatrix64F(1,d);
		tmpD1 = new DenseMatrix64F(d,1);

		upToDate=false;

		thetaT= new DenseMatrix64F(1,d);
		CommonOps.transpose(theta, thetaT);

		CTRestimate=new DenseMatrix64F(1,1);
		explorationTerm = new DenseMatrix64F(1,1);
		allContextsAndRewardsSoFar=new ArrayList<LinUCBwithSGDContextandReward>();
		r = new Random();
		lambdan=1.0;

	}

	/**
	 * Solves Areg theta = b through a pseudo-inverse and returns the Euclidean norm of the change
	 * from the previous solution. It returns -1 when nothing was recorded since the last solve,
	 * and the first solve is measured against a zero vector.
	 */
	public double solveLS(){
		if (!upToDate){
			//compute least-squares theta vector
			thetaPrevLS.setReshape(thetaregLS);
			solver.setA(Areg);

			solver.invert(Areginv);
			CommonOps.mult(Areginv, b, thetaregLS);

			CommonOps.transpose(thetaregLS, thetaregLST);
			CommonOps.sub(thetaregLS, thetaPrevLS, diffThetaRegs);
			upToDate = true;

			//norm of the change of the least-squares theta
			return NormOps.normP2(diffThetaRegs);
		}
		return -1;
	}

	public double computeUpperBound(LinUCBContext ctx){
		double ucbValue = 0;

		// The estimate uses the gradient vector theta rather than thetaregLS, and the bonus weight
		// is the fixed 0.1 below.
		CommonOps.mult(thetaT, ctx.getX(), CTRestimate);
		double confidence = getConfidenceEstimate(ctx);		
		double alpha1 = 0.1;
		ucbValue = CTRestimate.get(0, 0) + alpha1 * Math.sqrt(confidence);

		return ucbValue;
	}

		public double getConfidenceEstimate(LinUCBContext ctx){
	
				// locallambdan is 1/n for n stored observations; with an empty history the bonus
				// is 0, so the score is the bare estimate.
				double dval = Math.max(allContextsAndRewardsSoFar.size(),1);
				double locallambdan = Math.pow(dval, -1.0);
			if(allContextsAndRewardsSoFar.size()==0) return 0.0;
	
			DenseMatrix64F phi = new DenseMatrix64F(d,1);
			DenseMatrix64F phiT = new DenseMatrix64F(1,d);
	
			int numStepsForConfidence=25;
	
			double gamman=1.0;
			// Runs 24 steps with a fixed gamma of 0.001: phi is shrunk by 1 - gamma/n, gains ctx
			// times gamma/step, and gains a random stored context weighted by gamma times its dot
			// product with phi from the previous step. With 1000 observations the shrink factor is
			// 1 - 0.000001.
			for (int n=1;n<numStepsForConfidence; n++){
				gamman = .001;
				double iterInverseTimesGamman = gamman/n;
				DenseMatrix64F ctxByn = new DenseMatrix64F(ctx.getX());
				CommonOps.scale(iterInverseTimesGamman, ctxByn);
	
				Integer xin = r.nextInt(allContextsAndRewardsSoFar.size());
				DenseMatrix64F xinDotPhin = new DenseMatrix64F(1,1);
				CommonOps.mult(phiT, allContextsAndRewardsSoFar.get(xin).getX(), xinDotPhin);
	
				double oneMinusLambdanxGamman = 1.0-locallambdan*gamman;
				CommonOps.scale(oneMinusLambdanxGamman	, phi);
				CommonOps.add(phi,ctxByn,phi);
	
				double dval1 = xinDotPhin.get(0,0)*gamman;
				CommonOps.add(phi, dval1, allContextsAndRewardsSoFar.get(xin).getX(), phi);
	
				CommonOps.transpose(phi, phiT);
	
			}
			DenseMatrix64F tmp = new DenseMatrix64F(1,1);
	
			CommonOps.mult(ctx.getxT(), phi, tmp);
			double confEst = tmp.get(0, 0);
			return confEst;
		}
		public double updateAandB(LinUCBContext x, double reward){
			double dval;
			double regConstant;
			allContextsAndRewardsSoFar.add(new LinUCBwithSGDContextandReward(x, reward));	
	
			CommonOps.mult(x.getX(),x.getxT(),covMat);
			CommonOps.addEquals(A, covMat);
	
			// Areg is rebuilt from A on each call, so only the current n^alpha term is present:
			// with alpha 0.5 and four observations, Areg = A + 2 times idMatrix.
			Areg.set(A);
			dval = Math.max(allContextsAndRewardsSoFar.size(),1);
			regConstant = Math.pow(dval, alpha);
			CommonOps.addEquals(Areg, regConstant, idMatrix);		
	
			// A zero reward leaves b unchanged and a reward of 1 adds x directly; other rewards go
			// through tmpD1 first.
			if (reward != 0){
				if (reward == 1){
					CommonOps.addEquals(b, x.getX());
				}
				else {
					CommonOps.divide(1/reward, x.getX(), tmpD1);
					CommonOps.addEquals(b, tmpD1);
				}
			}
	
			CommonOps.sub(theta, thetaregLS, diffThetaSGDThetaLS);
	
			upToDate=false;
	
			return NormOps.normP2(diffThetaSGDThetaLS);
	
		}
	
		/**
		 * One regularised stochastic-gradient step: theta += 0.01*(reward - x.theta)*x -
		 * 0.01*lambdan*theta for one sampled observation. It needs a non-empty history, since
		 * nextInt(0) throws.
		 */
		public double [] updateTheta(){
	
			double dval = Math.max(allContextsAndRewardsSoFar.size(),1);
			double stepsize = .01;
			
			// With alpha 0.5 and 100 observations, lambdan = 100^-0.5 = 0.1, so this step shrinks
			// theta by 0.001 of itself.
			lambdan = Math.pow(dval, -1.0+alpha);
			Integer randomFeatureSample;
	
			//sample only among the 5000 most recent observations
			if(allContextsAndRewardsSoFar.size()<5000){
				randomFeatureSample = r.nextInt(allContextsAndRewardsSoFar.size());
			}
			else{
				// With 7000 observations the index falls in 2000..6999, the most recent 5000.
				Integer randomIndex = r.nextInt(5000);
				randomFeatureSample = allContextsAndRewardsSoFar.size() - 5000 + randomIndex;
			}
	
	
			DenseMatrix64F xtDotThetat = new DenseMatrix64F(1,1);
			CommonOps.mult(thetaT, allContextsAndRewardsSoFar.get(randomFeatureSample).getX(), xtDotThetat);

			DenseMatrix64F tmpMatrix = new DenseMatrix64F(d,1);
			double prod = stepsize*(allContextsAndRewardsSoFar.get(randomFeatureSample).getReward() - xtDotThetat.get(0,0));
			CommonOps.add(theta, prod, allContextsAndRewardsSoFar.get(randomFeatureSample).getX(), tmpMatrix);

			DenseMatrix64F anotherTmpMatrix = new DenseMatrix64F(d,1);
			anotherTmpMatrix.set(theta);
			double lambdanIntoStepsize = lambdan*stepsize;
			CommonOps.scale(lambdanIntoStepsize, anotherTmpMatrix);

	
			CommonOps.sub(tmpMatrix,anotherTmpMatrix, theta);
			CommonOps.transpose(theta, thetaT);
	
			// The second norm is of thetaregLS as of the last solveLS, not of a fresh solve.
			double[] thetaNormsArray = new double[3];
	
	
	
			thetaNormsArray[0] = NormOps.normP2(theta);
			thetaNormsArray[1] = NormOps.normP2(thetaregLS);
			thetaNormsArray[2] = NormOps.normP2(allContextsAndRewardsSoFar.get(randomFeatureSample).getX());
	
			return thetaNormsArray;
	
		}

		public void setAlpha(double alpha){ this.alpha=alpha; }

}
