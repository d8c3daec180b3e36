/*
 * Returns v(x) × (v(x) + x) using V from -7 up, and 1 − e^(0.574x) below.
 */
package brilaren.bandits.adPredictor.functions;

public class W implements Function {

	private V v;
	
	public W() {
		this.v = new V();
	}
	
	@Override
	public double getImage(double x) {
		if (x >= -7) {
			double vx = v.getImage(x);
			return (vx + x) * vx;
		}
		else
			return 1 - Math.exp(0.574*x);
	}

}
