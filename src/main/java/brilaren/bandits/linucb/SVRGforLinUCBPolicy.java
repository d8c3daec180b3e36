/*
 * Runs a LinUCB-style selection loop where each action owns a LinUCBwithSVRGModel: selection
 * scores every offered action by its upper bound and returns a best one, ties broken by the random
 * generator. The context seen at selection is held in currentCtx and consumed by the next
 * updatePolicy, which updates only the chosen action's model. Each update times three phases, the
 * upper-bound call, solveLS with updateAandB, and updateTheta, and writes the returned normdiff to
 * the trace. finish prints and logs the three totals and closes the trace file.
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

public class  SVRGforLinUCBPolicy<Context extends NumericalContext, Action> implements ContextualBanditPolicy<Context, Action>
{
	/** File discriptor where to save traces */
	private PrintWriter traceFile;
	/**
	 * Per-action models, created lazily the first time an action is seen.
	 */
	private HashMap<Action, LinUCBwithSVRGModel> models;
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
	 * lambda, delta and kappaConstant are stored only to build each new model with the same
	 * settings.
	 */
	private double lambda;
	/** Random generator */
	private Random random;

	private double delta;

	private double kappaConstant;

	/**
	 * Millisecond totals: roarlsaTime for updateTheta, lsTime for solveLS plus updateAandB,
	 * confidenceTime for the upper-bound call inside updates.
	 */
	private long roarlsaTime=0; 
	private long lsTime=0; 
	private long confidenceTime=0;

	/** Initialize the Linucb variants with a input context dimensionality d */
	public SVRGforLinUCBPolicy(int d, double alpha, double lambda, double delta, double kappaConstant, String filename)
	{
		this.d = d;
		this.alpha = alpha;
		this.lambda = lambda;
		this.delta = delta;
		this.kappaConstant = kappaConstant;
		// 300 only presizes the table; more actions make it grow.
		models = new HashMap<Action, LinUCBwithSVRGModel>(300);
		random = new Random();

		System.out.println("Alpha:" + alpha);
		try
		{
			// Name is svrg_, the filename, an underscore, kappaConstant as a double and
			// _results.log; an IOException is printed and construction continues.
			traceFile = new PrintWriter(new FileWriter(new File("svrg_" + filename + "_"+kappaConstant +"_results.log")));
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
		// possibleActions must hold at least one action, or result stays empty and nextInt(0)
		// throws IllegalArgumentException.
		double max = - Double.MAX_VALUE;
		List<Action> result = new ArrayList<Action>();

		// Set the current context
		currentCtx = new LinUCBContext(ctx.getFeatures());
		double p;


		for (Action art : possibleActions)
		{
			// Models are created lazily on first offer, so every action ever offered keeps an
			// entry.
			if (!models.containsKey(art))
				models.put(art, new LinUCBwithSVRGModel(d, alpha, lambda, delta, kappaConstant));

			p = models.get(art).computeUpperBound(currentCtx);

			// Ties accumulate on exact equality; a higher score clears them, so scores 0.3, 0.3,
			// 0.3 give each action a one-in-three chance.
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
		// Only for an action never offered before is the context rebuilt from c; for any known
		// action c is ignored and currentCtx from the last selection is used.
		if (!models.containsKey(a))
		{
			models.put(a, new LinUCBwithSVRGModel(d, alpha, lambda, delta, kappaConstant));
			currentCtx = new LinUCBContext(c.getFeatures());
		}

		// Upper bound on the chosen model before the reward is applied; only this call is timed
		// into confidenceTime.
		long t1 = System.currentTimeMillis();
		models.get(a).computeUpperBound(currentCtx);
		confidenceTime += System.currentTimeMillis()-t1;

		double normdiff;

		// solveLS precedes updateAandB and both fall into lsTime; normdiff is what updateAandB
		// returns.
		long t = System.currentTimeMillis();
		models.get(a).solveLS();
		normdiff = models.get(a).updateAandB(currentCtx, reward);
		lsTime += System.currentTimeMillis()-t;

		t = System.currentTimeMillis();
		models.get(a).updateTheta();
		roarlsaTime += System.currentTimeMillis()-t;

		traceFile.println(normdiff);
	}

	@Override
	public void finish()
	{

		// Clock fields from ms: 7384000 ms gives 7384 s, seconds 7384 % 60 = 4, minutes 123 % 60 =
		// 3, hours 2; hours wrap at 24.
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


		// Closing flushes the buffered trace lines.
		traceFile.close();
	}

}
