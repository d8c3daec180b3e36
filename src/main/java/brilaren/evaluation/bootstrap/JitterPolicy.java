/*
 * Maps a context to a context of the same type for BootstrapEvaluator.
 */
package brilaren.evaluation.bootstrap;

public interface JitterPolicy<Context> {

	public Context jitter(Context c);
	
}
