/*
 * Scores a policy over all records: each match adds its reward times the number of candidate
 * actions, and the sum is divided by every record read.
 */
package brilaren.evaluation;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;

import java.io.IOException;

public class UnbiasedReplayEvaluator<Context, Action> extends AbstractEvaluator<Context, Action> {
	
	@Override 
	public double evaluate(ContextualBanditPolicy<Context, Action> policy, DataReader<Context, Action> reader) throws IOException {
	
		double r = 0, t = 0;
		while(reader.hasNext()) {
			// t is incremented before reading, so it counts every record, matched or not.
			t++;
			Datum<Context, Action> datum = reader.readNextDatum();
			Action a = policy.getActionToPerform(datum.context, datum.possibleActions);
			if(a.equals(datum.action)) {
				// A clicked match with 3 candidates adds 3 to r.
				r += datum.reward * datum.possibleActions.size();
				policy.updatePolicy(datum.context, a, datum.reward);
			}
			for (Logger<Context, Action> logger : this.loggers)	{
				logger.log(r / t , datum, a);	
			}
		}
		// An empty reader leaves t at 0 and returns NaN.
		return r / t;
	
	}

}
