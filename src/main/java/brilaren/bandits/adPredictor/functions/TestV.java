/*
 * Checks that V strictly decreases from -10 to 10 in steps of 0.1, across its switch at -7.
 */
package brilaren.bandits.adPredictor.functions;

import org.junit.Assert;
import org.junit.Test;

public class TestV {

	@Test
	public void test() {
		Function v = new V();
		double prev = Double.MAX_VALUE;
		for (double x = -10; x <= 10; x+= 0.1) {
			double value = v.getImage(x);
			Assert.assertTrue(prev > value);
			prev = value;
		}
	}

}
