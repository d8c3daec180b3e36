/*
 * Real function of one argument, implemented by V and W.
 */
package brilaren.bandits.adPredictor.functions;

public interface Function {
	public double getImage(double value);
}
