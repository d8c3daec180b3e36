/*
 * Checks LinUCBModel: without regularization the bounds move toward a linear fit, repeated
 * zero-reward updates shrink the bound, and each instance counts only its own updates.
 */
package brilaren.bandits.linucb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LinUCBModelTest {
	
	private LinUCBContext context1;
	private LinUCBContext context2;
	private LinUCBContext context3;

	@Before
	public void setUp() {
		List<Double> list1 = new ArrayList<Double>();
		List<Double> list2 = new ArrayList<Double>();
		List<Double> list3 = new ArrayList<Double>();
		list1.add(1d);
		list2.add(1d);
		list3.add(1d);
		list1.add(1d);
		list2.add(2d);
		list3.add(3d);
		list1.add(1d);
		list2.add(2d);
		list3.add(3d);
		context1 = new LinUCBContext(list1);
		context2 = new LinUCBContext(list2);
		context3 = new LinUCBContext(list3);
	}
	
	@Test
	public void test_with_no_regularization() {
		// lambda 0 and alpha 0 leave A at zero and add no regularization, so the first bound is 0.
		LinUCBModel model = new LinUCBModel(3, 0, 0);
		double b1 = model.computeUpperBound(context1);
		Assert.assertEquals(0, b1, 0.001);
		model.updateAandB(context2, 1);
		double b2 = model.computeUpperBound(context2);
		// The fit of 1 plus the exploration term of 1.
		Assert.assertEquals(2, b2, 0.001);
		model.updateAandB(context3, -5);
		b1 = model.computeUpperBound(context1);
		b2 = model.computeUpperBound(context2);
		double b3 = model.computeUpperBound(context3);
		
		// One -5 observation pulls the bound for context3 below zero but not all the way to -5.
		Assert.assertTrue(b3 > -5);
		Assert.assertTrue(b3 < 0);
		
		for (int i = 0; i < 100; i++) {
			double previousB3 = b3, previousB2 = b2, previousB1 = b1;
			model.updateAandB(context2, 1);
			model.updateAandB(context3, -5);
			b1 = model.computeUpperBound(context1);
			b2 = model.computeUpperBound(context2);
			b3 = model.computeUpperBound(context3);

			// A linear fit with context2 → 1 and context3 → -5 gives θ0 = 13 and θ1 + θ2 = -6,
			// hence 13 − 6 = 7 for context1.
			Assert.assertTrue(Math.abs(7 - b1) <= Math.abs(7 - previousB1));
			Assert.assertTrue(Math.abs(1 - b2) <= Math.abs(1 - previousB2));
			Assert.assertTrue(Math.abs(-5 - b3) <= Math.abs(-5 - previousB3));
		}
	}
	
	@Test
	public void the_bound_shrinks_to_zero() {
		// Zero rewards keep b and theta at zero while A grows by x xᵀ plus k × I, so only the
		// exploration term falls.
		LinUCBModel model = new LinUCBModel(3, 1, 1);
		double bound = Double.MAX_VALUE;
		for (int i = 0; i < 100; i++) {
			model.updateAandB(context1, 0);
			double new_bound = model.computeUpperBound(context1);
			Assert.assertTrue(new_bound < bound);
			bound = new_bound;
		}
	}

	@Test
	public void each_model_counts_its_own_updates() {
		// A model updated alone gives the reference bound for comparing against one created beside
		// another updated model.
		LinUCBModel alone = new LinUCBModel(3, 1, 1);
		alone.updateAandB(context1, 1);
		double expected = alone.computeUpperBound(context2);
		// Creating and updating another model must not change the regularization of this one.
		LinUCBModel model = new LinUCBModel(3, 1, 1);
		LinUCBModel other = new LinUCBModel(3, 1, 1);
		for (int i = 0; i < 3; i++)
			other.updateAandB(context3, 0);
		model.updateAandB(context1, 1);
		Assert.assertEquals(expected, model.computeUpperBound(context2), 1e-9);
	}

}
