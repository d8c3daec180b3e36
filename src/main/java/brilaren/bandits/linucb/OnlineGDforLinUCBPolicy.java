/*
 * Chooses an action for each numerical context by asking a per-action LinUCBwithOnlineGDModel for
 * an upper bound and taking the highest, then feeds the observed reward back into the chosen
 * action's model. getActionToPerform stores the context in currentCtx and updatePolicy reuses it,
 * so calls must alternate selection then update on the same context. Each update runs solveLS and
 * updateAandB, then updateTheta, timing the two phases separately, and appends one line to each of
 * two trace files. finish prints and logs the accumulated timings and closes both files, so it
 * comes last.
 */
package brilaren.bandits.linucb;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class  OnlineGDforLinUCBPolicy<Context extends NumericalContext, Action> implements ContextualBanditPolicy<Context, Action>
{
	/** File discriptor where to save traces */
	private PrintWriter traceFile;
	/**
	 * Second trace, headed by a column line, receiving the text form of the theta array returned
	 * by every update.
	 */
	private PrintWriter traceFile2;
	/**
	 * Per-action models, created lazily the first time an action is seen.
	 */
	private HashMap<Action, LinUCBwithOnlineGDModel> models;
	/** Dimensionality of the context */
	private int d;
	/** Internal confidence level strategy */
	private double alpha;
	/**
	 * Current context information, set when choosing an action and used by the
	 * following update.
	 */
	private LinUCBContext currentCtx;

	/**
	 * lambda, delta and kappaConstant, like d and alpha, are only passed unchanged to each new
	 * model.
	 */
	private double lambda;
	/** Random generator */
	private Random random;

	private double delta;

	private double kappaConstant;

	/**
	 * Accumulated wall-clock milliseconds: roarlsaTime spans updateTheta, lsTime spans solveLS
	 * plus updateAandB, confidenceTime spans every computeUpperBound made during selection.
	 */
	private long roarlsaTime=0; 
	private long lsTime=0; 
	private long confidenceTime=0;

	/** Initialize the Linucb variants with a input context dimensionality d */
	public OnlineGDforLinUCBPolicy(int d, double alpha, double lambda, double delta, double kappaConstant, String filename)
	{
		this.d = d;
		this.alpha = alpha;
		this.lambda = lambda;
		this.delta = delta;
		this.kappaConstant = kappaConstant;
		models = new HashMap<Action, LinUCBwithOnlineGDModel>(300);
		random = new Random();

		System.out.println("Alpha:" + alpha);
		try
		{
			// With filename "run1" and kappaConstant 0.5 the names become sgd_run1_0.5_results.log
			// and sgd_run1_0.5_lsDiff.log; if opening fails the stack trace is printed and
			// construction still completes.
			traceFile = new PrintWriter(new FileWriter(new File("sgd_" + filename + "_"+kappaConstant +"_results.log")));
			traceFile2 = new PrintWriter(new FileWriter(new File("sgd_" + filename + "_"+kappaConstant +"_lsDiff.log")));
			traceFile2.println("# theta thetaLS randomFeature");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set the random generator
	 * 
	 * @param random
	 */
	public void setRandom(Random random)
	{
		this.random = random;
	}

	@Override
	public Action getActionToPerform(Context ctx, List<Action> possibleActions)
	{
		// The first action with a finite score always becomes the leader; possibleActions must be
		// non-empty, since an empty result makes nextInt(0) throw IllegalArgumentException.
		double max = - Double.MAX_VALUE;
		List<Action> result = new ArrayList<Action>();

		// Set the current context
		currentCtx = new LinUCBContext(ctx.getFeatures());
		double p;


		// Actions never seen before get a fresh model here, so unchosen actions also gain an entry
		// in models.
		for (Action art : possibleActions)
		{
			if (!models.containsKey(art))
				models.put(art, new LinUCBwithOnlineGDModel(d, alpha, lambda, delta, kappaConstant));

			// Model creation happens before the clock starts, so only the lookup and upper-bound
			// call count toward confidenceTime.
			long t1 = System.currentTimeMillis();
			p = models.get(art).computeUpperBound(currentCtx);
			confidenceTime += System.currentTimeMillis()-t1;

			// Exact equality extends the tie list, a strictly higher score restarts it: scores
			// 0.4, 0.7, 0.7 leave the last two actions, each then picked with probability one
			// half.
			if (p == max)
				result.add(art);
			else if (p > max)
			{
				result.clear();
				result.add(art);
				max = p;
			}
		}

		// Break ties uniformly at random
		return result.get(random.nextInt(result.size()));
	}


	@Override
	public void updatePolicy(Context c, Action a, double reward)
	{
		// If the action was never offered in a selection, its model is created and currentCtx is
		// rebuilt from c; otherwise c is ignored and the context stored by the last
		// getActionToPerform is used.
		if (!models.containsKey(a))
		{
			models.put(a, new LinUCBwithOnlineGDModel(d, alpha, lambda, delta, kappaConstant));
			currentCtx = new LinUCBContext(c.getFeatures());
		}

		double normdiff;

		// lsTime covers both solveLS and updateAandB; normdiff is what updateAandB returns and
		// goes to traceFile, one value per line.
		long t = System.currentTimeMillis();
		models.get(a).solveLS();
		normdiff = models.get(a).updateAandB(currentCtx, reward);
		lsTime += System.currentTimeMillis()-t;

		t = System.currentTimeMillis();
		double[] thetaArray = models.get(a).updateTheta();
		roarlsaTime += System.currentTimeMillis()-t;
		
		// Written in Arrays.toString form, for example [0.1, -0.3] for two entries.
		traceFile2.println(Arrays.toString(thetaArray));

		traceFile.println(normdiff);
	}

	@Override
	public void finish()
	{

		// Splits milliseconds into clock fields: 3725000 ms gives 3725 s, so seconds 5, minutes 62
		// % 60 = 2, hours 1; hours wrap at 24, dropping whole days.
		int seconds = (int) (lsTime / 1000) % 60;
		int minutes = (int) ((lsTime / (1000 * 60)) % 60);
		int hours = (int) ((lsTime / (1000 * 60 * 60)) % 24);
		System.out.println("LS time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds." ); 
		traceFile.println("LS Time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds." );

		System.out.println("################################################################" );
		traceFile.println("################################################################" );

		System.out.println("LS time it took: " + lsTime ); 
		traceFile.println("LS Time it took: " + lsTime );

		seconds = (int) (roarlsaTime / 1000) % 60;
		minutes = (int) ((roarlsaTime / (1000 * 60)) % 60);
		hours = (int) ((roarlsaTime / (1000 * 60 * 60)) % 24);

		System.out.println("################################################################" );
		traceFile.println("################################################################" );

		System.out.println("fRLS-GD time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds." ); 
		traceFile.println("fRLS-GD time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds."); 
		System.out.println("fRLS-GD time it took: " + roarlsaTime ); 
		traceFile.println("fRLS-GD Time it took: " + roarlsaTime );

		System.out.println("################################################################" );
		traceFile.println("################################################################" );


		seconds = (int) (confidenceTime / 1000) % 60;
		minutes = (int) ((confidenceTime / (1000 * 60)) % 60);
		hours = (int) ((confidenceTime / (1000 * 60 * 60)) % 24);

		System.out.println("################################################################" );
		traceFile.println("################################################################" );

		System.out.println("confidenceGD time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds." ); 
		traceFile.println("confidenceGD time it took: " + hours+" hours " +minutes +" minutes " +seconds+ " seconds." );
		System.out.println("confidenceGD time it took: " + confidenceTime ); 
		traceFile.println("confidenceGD Time it took: " + confidenceTime );

		System.out.println("################################################################" );
		traceFile.println("################################################################" );


		// Closing flushes buffered trace lines from both writers.
		traceFile.close();
		traceFile2.close();
	}

}
