/*
 * Returns the standard normal density divided by the cumulative probability at x.
 */
package brilaren.bandits.adPredictor.functions;

import org.apache.commons.math3.distribution.NormalDistribution;

public class V implements Function {

	private NormalDistribution n;
	
	public V() {
		this.n = new NormalDistribution(0, 1);
	}
	
	@Override
	public double getImage(double x) {
		// Below -7 the closed form -x - 1/x is used instead of the division; at -8 it gives 8.125.
		if (x < -7)
			return -x - 1/x;
		else
			return n.density(x) / n.cumulativeProbability(x);
	}
	
}
