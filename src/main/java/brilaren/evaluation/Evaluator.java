/*
 * Contract for scoring a contextual bandit policy against a stream of logged records, with
 * registered loggers observing progress.
 */
package brilaren.evaluation;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.data.DataReader;

import java.io.IOException;

public interface Evaluator<Context, Action> {
	
	public double evaluate(ContextualBanditPolicy<Context, Action> policy, DataReader<Context, Action> reader) throws IOException;
	
	public void addLogger(Logger<Context, Action> logger);

}
