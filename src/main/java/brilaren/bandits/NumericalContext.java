/*
 * A context whose features are exposed as a list of doubles.
 */
package brilaren.bandits;

import java.util.List;

public interface NumericalContext {
	public List<Double> getFeatures(); 
}
