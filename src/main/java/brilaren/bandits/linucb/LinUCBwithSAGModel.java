/*
 * Keeps a linear reward model for one action whose scoring vector theta is trained by stochastic
 * average gradient. Alongside it sit a least-squares solution from A and b, rebuilt in solveLS
 * after updateAandB marks it stale. updateAandB also appends one gradient slot per observation.
 * Each updateTheta refreshes one slot and steps theta against the average of all stored gradients.
 * computeUpperBound adds an exploration bonus from getConfidenceEstimate to theta^T x.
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

public class LinUCBwithSAGModel {
	
	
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
	/**
	 * One gradient per observation, at the same index as its record in allContextsAndRewardsSoFar.
	 */
	List<DenseMatrix64F> allGradientsSoFar;

	private Random r;
	private int d;
	private double kappaConstant;
	private double lambdan;
	
	private LinearSolver<DenseMatrix64F> solver =
			LinearSolverFactory.pseudoInverse(false);

	public LinUCBwithSAGModel(int d, double alpha, double lambda, double delta, double kappaConstant){
		this.alpha=alpha;
		this.delta = delta;
		this.d = d;
		this.kappaConstant = kappaConstant;

		// theta starts at zero, so early scores are only the exploration bonus.
		double[][] tab = new double[d][1];
		for(int i=0;i<d;i++){
			tab[i][0] = 0.0;
		}
		theta = new DenseMatrix64F(tab);
		thetaAvg = new DenseMatrix64F(tab);
		muTilde = new DenseMatrix64F(tab);

		//init of b
		double[][] tabB= new double[d][1];
		for(int i=0;i<d;i++){
			tabB[i][0] = 0;
		}
		b = new DenseMatrix64F(tabB);

		diffThetaSGDThetaLS = new DenseMatrix64F(tab);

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
		allGradientsSoFar= new ArrayList<DenseMatrix64F>();

		r = new Random();
		lambdan=1.0;
	}

	/**
	 * Solves Areg theta = b through a pseudo-inverse and transposes the result; it does nothing
	 * unless updateAandB has run since the last solve.
	 */
	public void solveLS(){
		if (!upToDate){
			//compute least-squares theta vector
			solver.setA(Areg);

			//uses the inverse of Areg
			solver.invert(Areginv);
			CommonOps.mult(Areginv, b, thetaregLS);


			CommonOps.transpose(thetaregLS, thetaregLST);
			upToDate = true;
		}
	}

	public double computeUpperBound(LinUCBContext ctx){
		double ucbValue = 0;

		CommonOps.mult(thetaT, ctx.getX(), CTRestimate);
		double confidence = getConfidenceEstimate(ctx);		
		double alpha1 = 0.1;
		// The bonus weight is fixed at 0.1; the alpha field is not used in scoring.
		ucbValue = CTRestimate.get(0, 0) + alpha1 * Math.sqrt(confidence);
		return ucbValue;
	}

	public double getConfidenceEstimate(LinUCBContext ctx){

		double dval = Math.max(allContextsAndRewardsSoFar.size(),1);
		double locallambdan = Math.pow(dval, -1.0);
		// An empty history gives a bonus of 0.
		if(allContextsAndRewardsSoFar.size()==0) return 0.0;

		DenseMatrix64F phi = new DenseMatrix64F(d,1);
		DenseMatrix64F phiT = new DenseMatrix64F(1,d);

		int numStepsForConfidence=25;

		double gamman=1.0;
		// 24 steps with a fixed gamma of 0.001; each step shrinks phi by 1 - gamma/n and mixes in
		// ctx scaled by gamma/step. It also adds a random stored context weighted by its dot
		// product with phi from the previous step.
		for (int n=1;n<numStepsForConfidence; n++){
			gamman = .001;
			double iterInverseTimesGamman = gamman/n;
			DenseMatrix64F ctxByn = new DenseMatrix64F(ctx.getX());
			CommonOps.scale(iterInverseTimesGamman, ctxByn);

			Integer xin = r.nextInt(allContextsAndRewardsSoFar.size());
			DenseMatrix64F xinDotPhin = new DenseMatrix64F(1,1);
			CommonOps.mult(phiT, allContextsAndRewardsSoFar.get(xin).getX(), xinDotPhin);

			double oneMinusLambdanxGamman = 1-locallambdan*gamman;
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

		double[][] tab = new double[d][1];
		for(int i=0;i<d;i++){
			tab[i][0] = 0.0;
		}
		// The zero slot keeps both lists aligned and adds nothing to the SAG sum until updateTheta
		// samples this observation.
		DenseMatrix64F emptyGrad =  new DenseMatrix64F(tab);
		allGradientsSoFar.add(emptyGrad);
		
		CommonOps.mult(x.getX(),x.getxT(),covMat);
		CommonOps.addEquals(A, covMat);

		Areg.set(A);
		// With alpha 0.5 and nine observations, regConstant = 3 and Areg = A + 3 times idMatrix,
		// rebuilt from A on each call.
		dval = Math.max(allContextsAndRewardsSoFar.size(),1);
		regConstant = Math.pow(dval, alpha);
		CommonOps.addEquals(Areg, regConstant, idMatrix);		

		// Zero rewards leave b unchanged; a reward of 1 adds x directly.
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
	 * One stochastic average gradient step: refresh the gradient of one sampled observation, sum
	 * every stored gradient, and move theta against that sum scaled by 0.005/n. Each call walks
	 * the whole gradient list, so its cost grows with n times d.
	 */
	public void updateTheta(){

		// muTilde is reused across calls, so it is cleared before summing.
		for(int i=0;i<d;i++){
			muTilde.set(i, 0.0);
		}

		double dval = Math.max(allContextsAndRewardsSoFar.size(),1);
		//stepsize eta
		double stepsize = .005;
		lambdan = Math.pow(dval, -1.0);
		// Samples uniformly over the whole history; nextInt(0) throws when it is empty.
		Integer randomFeatureSample = r.nextInt(allContextsAndRewardsSoFar.size());

		DenseMatrix64F xtDotThetat = new DenseMatrix64F(1,1);
		CommonOps.mult(thetaT, allContextsAndRewardsSoFar.get(randomFeatureSample).getX(), xtDotThetat);

		double prod = xtDotThetat.get(0,0) - allContextsAndRewardsSoFar.get(randomFeatureSample).getReward(); //SAG

		DenseMatrix64F gradAtTheta = new DenseMatrix64F(d,1);

		for(int j=0;j<d;j++){
			// Component j is (x . theta - reward) * x_j + lambda_n * theta_j, with lambda_n = 1/n.
			double dval1 = prod*allContextsAndRewardsSoFar.get(randomFeatureSample).getX().get(j);
			double dval2 = lambdan*theta.get(j);
			double total = dval1+dval2;
			gradAtTheta.set(j, total);
		}

		//SAG:
		allGradientsSoFar.set(randomFeatureSample, gradAtTheta);
		// Only the sampled slot is refreshed, so the other slots keep gradients taken at earlier
		// values of theta.
		for(int i=0; i<allGradientsSoFar.size();i++){
			CommonOps.addEquals(muTilde, allGradientsSoFar.get(i));
		}
	
		//eta/t
		double dvalInvIntoStepsize = stepsize/dval;

		//SAG
		CommonOps.scale(dvalInvIntoStepsize, muTilde);


		// With 4 observations muTilde was scaled by 0.005/4 = 0.00125, so theta moves by 0.005
		// times the average stored gradient.
		CommonOps.sub(theta, muTilde, theta);		
		CommonOps.transpose(theta, thetaT);

	}

	/**
	 * Takes effect at the next updateAandB, through the n^alpha term in Areg.
	 */
	public void setAlpha(double alpha){ this.alpha=alpha; }

}
