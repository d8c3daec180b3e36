/*
 * Checks that W strictly decreases from -10 to 10 in steps of 0.1 while staying strictly between 0
 * and 1.
 */
package brilaren.bandits.adPredictor.functions;

import org.junit.Assert;
import org.junit.Test;

public class TestW {

	@Test
	public void test() {
		Function w = new W();
		double prev = Double.MAX_VALUE;
		for (double x = -10; x <= 10; x+= 0.1) {
			double value = w.getImage(x);
			Assert.assertTrue(prev > value);
			Assert.assertTrue(value > 0);
			Assert.assertTrue(value < 1);
			prev = value;
		}
	}

}
