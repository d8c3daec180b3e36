/*
 * Base class for evaluators that keeps the list of loggers which subclasses call for each record,
 * in the order they were added.
 */
package brilaren.evaluation;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEvaluator<Context, Action> implements Evaluator<Context, Action> {
	
	protected List<Logger<Context, Action>> loggers = new ArrayList<Logger<Context, Action>>();

	@Override
	public void addLogger(Logger<Context, Action> logger) {
		loggers.add(logger);
	}
	
}
