/*
 * Callback that an evaluator invokes once per record with its running score.
 */
package brilaren.evaluation;

import brilaren.data.Datum;

public interface Logger<Context, Action> {
	
	public void log(double empirical_ctr, Datum<Context, Action> interpolated_datum, Action chosen_action);

}
