/*
 * Mutable mean and variance of one Gaussian, changed in place by LinearAdPredictor.
 */
package brilaren.bandits.adPredictor;

public class Weight {
	public double mean;
	public double variance;
	
	public Weight(double mean, double variance) {
		this.mean = mean;
		this.variance = variance;
	}
}
