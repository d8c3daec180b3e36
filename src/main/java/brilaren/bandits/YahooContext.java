/*
 * Pairs an event timestamp with its feature list and serves the features as a NumericalContext.
 */
package brilaren.bandits;

import java.util.List;

public class YahooContext implements NumericalContext {
	private long timestamp;
	private List<Double> features;
	
	public YahooContext(long timestamp, List<Double> features) {
		this.timestamp = timestamp;
		// Keeps the caller's list itself, not a copy.
		this.features = features;
	}
	
	@Override
	public List<Double> getFeatures() {
		return features;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
