/*
 * Keeps one LinUCBwithSGDModel per action, created on first sight in either method.
 * getActionToPerform wraps the context once into currentCtx, asks every action's model for its
 * upper bound, and picks uniformly at random among the actions tied for the highest. updatePolicy
 * feeds that stored currentCtx and the reward to the chosen model, timing updateAandB plus solveLS
 * apart from updateTheta, and writes traces to two files. It rebuilds currentCtx from its own
 * argument only when the action has no model yet, so it relies on a prior selection call with the
 * same context. finish prints both accumulated times and closes the files.
 */
package brilaren.bandits.linucb;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BatchSGDforLinUCBPolicy<Context extends NumericalContext, Action> implements ContextualBanditPolicy<Context, Action> {

	/**
	 * Per-update reward and feature lines plus the final timing summary.
	 */
	private PrintWriter traceFile;
	/**
	 * Per-iteration dump of the array returned by updateTheta.
	 */
	private PrintWriter traceFile2;
	/**
	 * Numbers the iterations of this policy's trace, from 1.
	 */
	private int iterNum=1;
	private HashMap<Action, LinUCBwithSGDModel> models;
	private int d;
	private double alpha;
	private LinUCBContext currentCtx;
	private double lambda;
	private Random random;
	private double delta;
	private double kappaConstant;
	private long fastLSTime = 0;
	private long normalLSTime = 0;

	public BatchSGDforLinUCBPolicy(int d, double alpha, double lambda, double delta, double kappaConstant,String filename) {
		this.d = d;
		this.alpha = alpha;
		this.lambda = lambda;
		this.delta = delta;
		this.kappaConstant = kappaConstant;
		models = new HashMap<Action, LinUCBwithSGDModel>(300);
		random = new Random();
		try {
			// Both files are created in the working directory and overwritten if present.
			traceFile = new PrintWriter(new FileWriter(new File("linucb_batchgd_"+filename+"_results.log")));
			traceFile.println("# theta thetaLS normDiff");
			traceFile2 = new PrintWriter(new FileWriter(new File("sgd_"+filename+"_"+"_lsDiff.log")));
			traceFile2.println("# theta thetaLS normDiff");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRandom(Random random) {
		this.random = random;
	}
	@Override
	public Action getActionToPerform(Context ctx, List<Action> possibleActions) {
		// An empty action list, or bounds that are all NaN, leave result empty and make nextInt(0)
		// throw IllegalArgumentException.
		double max = - Double.MAX_VALUE;
		List<Action> result = new ArrayList<Action>();

		currentCtx = new LinUCBContext(ctx.getFeatures());

		for (Action art : possibleActions) {
			//Instantiate the models the first time
			if (!models.containsKey(art))
				models.put(art, new LinUCBwithSGDModel(d, alpha, lambda, delta, kappaConstant));
			double p = models.get(art).computeUpperBound(currentCtx);
			if (p == max)
				result.add(art);
			else if (p > max) {
				result.clear();
				result.add(art);
				max = p;
			}
		}
		// Uniform choice among equal bounds, so ties are broken by the policy's Random,
		// replaceable through setRandom.
		return result.get(random.nextInt(result.size()));
	}
	
	@Override
	public void updatePolicy(Context c, Action a, double reward) {
		if (!models.containsKey(a)) {
			models.put(a, new LinUCBwithSGDModel(d, alpha, lambda, delta, kappaConstant));
			currentCtx = new LinUCBContext(c.getFeatures());
		}

		long t=System.currentTimeMillis();
		// The line reads the reward, then a comma before each of the first d features, e.g.
		// "1.0,,1.0,0.3" for d = 2; currentCtx must hold at least d features.
		traceFile.print(reward+",");
		for (int i=0;i<d;i++){
			traceFile.print(","+currentCtx.getX().get(i));
		}
		traceFile.println();
		// This timing also covers the trace writing above.
		models.get(a).updateAandB(currentCtx, reward);
		models.get(a).solveLS();
		normalLSTime += (System.currentTimeMillis() - t);
		
		t=System.currentTimeMillis();
		// Only updateTheta is counted in fastLSTime.
		double[] thetaArray = models.get(a).updateTheta();
		fastLSTime += (System.currentTimeMillis() - t);
		traceFile2.println("################################ Iteration"+iterNum+"###########################################");
		// Prints triples (a[i], a[0], a[i+1]) for odd i; a length-5 array yields (a1,a0,a2) and
		// (a3,a0,a4), and the last element of an even-length array is skipped.
		for(int i=1;i<thetaArray.length-1;i=i+2){
			traceFile2.println(thetaArray[i]+","+thetaArray[0]+","+thetaArray[i+1]);
		}
		iterNum++;
	}
	
	@Override
	public void finish(){
		// Milliseconds split into clock fields with hours taken modulo 24, so 3725000 ms prints 1
		// hours 2 minutes 5 seconds and whole days drop out.
		int seconds = (int) (normalLSTime / 1000) % 60;
		int minutes = (int)((normalLSTime / (1000*60)) % 60);
		int hours   = (int)((normalLSTime / (1000*60*60)) % 24);
		System.out.println("LS time it took: "+hours +" hours "+ minutes +" minutes "+ seconds +" seconds.");
		traceFile.println("LS Time it took: "+hours +" hours "+ minutes +" minutes "+ seconds +" seconds.");
		System.out.println("################################################################");
		traceFile.println("################################################################");
		System.out.println("LS time it took: "+normalLSTime);
		traceFile.println("LS Time it took: "+normalLSTime);

		seconds = (int) (fastLSTime / 1000) % 60;
		minutes = (int)((fastLSTime / (1000*60)) % 60);
		hours   = (int)((fastLSTime / (1000*60*60)) % 24);

		System.out.println("################################################################");
		traceFile.println("################################################################");
		System.out.println("Batch SGD time it took: "+hours +" hours "+ minutes +" minutes "+ seconds +" seconds.");
		traceFile.println("Batch SGD time it took: "+hours +" hours "+ minutes +" minutes "+ seconds +" seconds.");
		System.out.println("Batch SGD time it took: "+fastLSTime);
		traceFile.println("Batch SGD Time it took: "+fastLSTime);
		System.out.println("################################################################");
		traceFile.println("################################################################");
		traceFile.close();
		traceFile2.close();
	}


}
