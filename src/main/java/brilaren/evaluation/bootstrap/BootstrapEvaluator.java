/*
 * Holds bootstrap settings (count, cycle size, a jitter for contexts and a random source) and
 * scores a policy by replay: the rewards of records where it picks the logged action, divided by
 * the number of such records.
 */
package brilaren.evaluation.bootstrap;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;
import brilaren.evaluation.AbstractEvaluator;
import brilaren.evaluation.Logger;

import java.io.IOException;
import java.util.Random;

public class BootstrapEvaluator<Context, Action> extends AbstractEvaluator<Context, Action> {

	private int B;
	private int size_of_cycles;
	private JitterPolicy<Context> jitterPolicy;
	private Random random;
	
	public BootstrapEvaluator(int number_of_bootstraps, int size_of_cycles, JitterPolicy<Context> jitterPolicy, Random random) { 
		this.B = number_of_bootstraps;
		this.size_of_cycles = size_of_cycles;
		this.jitterPolicy = jitterPolicy;
		this.random = random;
	}
	
	@Override
	public double evaluate(ContextualBanditPolicy<Context, Action> policy, DataReader<Context, Action> reader) throws IOException {
	
		double clicks = 0, total = 0;
	
		while(reader.hasNext()) {
			Datum<Context, Action> datum = reader.readNextDatum();
			Action a = policy.getActionToPerform(datum.context, datum.possibleActions);	
			// Non-matching records neither count nor update the policy.
			if(a.equals(datum.action)) {
				total++; 
				clicks += datum.reward;
				policy.updatePolicy(datum.context, a, datum.reward);
			}
			for (Logger<Context, Action> logger : this.loggers)	{
				// Loggers receive NaN until the first match, since total is still 0.
				logger.log(clicks / total , datum, a);	
			}
		}
		// If no record matches, total stays 0 and the result is NaN.
		return clicks / total;
	
	}
	
}
