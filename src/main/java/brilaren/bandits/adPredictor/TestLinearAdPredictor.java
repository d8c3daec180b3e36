/*
 * Two JUnit tests run LinearAdPredictor for 100000 rounds over five TestActions against simulated
 * clicks. Each context starts with a constant 1 followed by random values in [-0.5, 0.5). The
 * first test gives action k a fixed click probability of 0.1 × k and checks that action 4
 * dominates the pulls and that choosing and updating stay fast. The second makes click probability
 * depend on the context and checks that the policy's clicks land between a random baseline and the
 * best achievable expectation.
 */
package brilaren.bandits.adPredictor;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;
import brilaren.bandits.YahooContext;
import brilaren.bandits.linucb.TestAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestLinearAdPredictor {


	private List<TestAction> actions;

	@Before
	public void setUp() {
		actions = new ArrayList<TestAction>();
		actions.add(new TestAction(0));
		actions.add(new TestAction(1));
		actions.add(new TestAction(2));
		actions.add(new TestAction(3));
		actions.add(new TestAction(4));
	}

	@Test
	public void linucb_explores_and_finds_the_optimal_arm_when_no_context() {
		// Two weight dimensions, prior variance 10, beta 10, alpha 1.
		ContextualBanditPolicy<NumericalContext, TestAction> policy = new LinearAdPredictor<TestAction>(2, 10, 10, 1);
		long t_choice = 0, t_update = 0;
		Random r = new Random();
		int[] pulls = new int[5];
		for (int i = 0; i < 5; i++)
			pulls[i] = 0;
		double number_of_pulls = 100000;
		for (int i = 0; i < number_of_pulls; i++) {
			List<Double> context = new ArrayList<Double>();
			context.add(1d);
			context.add(r.nextDouble() - 0.5);
			NumericalContext n_context = new YahooContext(0, context);

			long t = System.currentTimeMillis();
			TestAction choice = policy.getActionToPerform(n_context , actions);
			t_choice += System.currentTimeMillis() - t;
			pulls[choice.id]++;

			// Action 4 clicks with probability 0.4, action 0 never, so action 4 is the only
			// optimum.
			double click = (r.nextDouble() < (0.1 * choice.id) ? 1 : 0);

			t = System.currentTimeMillis();
			policy.updatePolicy(n_context, choice, click);
			t_update += System.currentTimeMillis() - t; 
		}
		Assert.assertTrue(pulls[4] > 0.95 * number_of_pulls);
		// Times are summed milliseconds over all 100000 calls; each total must stay under 10
		// seconds.
		Assert.assertTrue(t_choice < 10000 && t_update < 10000);
		System.out.println(t_choice + " " + t_update);
	}

	@Test
	public void ap_does_thes_job_and_gets_a_good_CTR_when_the_world_is_contextual() {
		// The contexts below carry three features but the predictor has two weights, so it reads
		// only the constant and the first random value.
		ContextualBanditPolicy<NumericalContext, TestAction> policy = new LinearAdPredictor<TestAction>(2, 10, 10, 1);
		double[][] weights = {{-1,2}, {1,1}, {2,-1}, {1, -2}, {-1, -1}};
		Random r = new Random(3);
		int[] pulls = new int[5];
		for (int i = 0; i < 5; i++)
			pulls[i] = 0;
		double number_of_pulls = 100000;
		double best = 0, rand = 0, total = 0;
		for (int i = 0; i < number_of_pulls; i++) {
			List<Double> context = new ArrayList<Double>();
			context.add(1d);
			context.add(r.nextDouble() - 0.5);
			context.add(r.nextDouble() - 0.5);
			NumericalContext n_context = new YahooContext(0, context);
			TestAction choice = policy.getActionToPerform(n_context , actions);

			double max = 0;
			for (TestAction a : actions) {
				// Example for context (1, 0.2, -0.1) and action 2: 2/20 + 2 × 0.2/10 + (−1) ×
				// (−0.1)/10 = 0.1 + 0.04 + 0.01 = 0.15.
				double p = a.id / 20.0 +  weights[a.id][0] * context.get(1)/10 + weights[a.id][1] * context.get(2)/10;
				if (p > max)
					max = p;
			}
			// max starts at 0, so negative probabilities count as 0, and the sum caps each round
			// at 1.
			best += Math.min(max, 1);

			pulls[choice.id]++;
			double proba = choice.id / 20.0 +  weights[choice.id][0] * context.get(1)/10 + weights[choice.id][1] * context.get(2)/10;
			double click = (r.nextDouble() < proba ? 1 : 0);
			total += click;
			policy.updatePolicy(n_context, choice, click);

			// The random baseline adds the expected probability of a uniformly chosen action
			// rather than a drawn click.
			choice = actions.get(r.nextInt(actions.size()));
			proba = choice.id / 20.0 + weights[choice.id][0] * context.get(1)/10 + weights[choice.id][1] * context.get(2)/10;
			rand += Math.min(proba, 1);
		}
		Assert.assertTrue(rand < total);
		Assert.assertTrue(total < best);
		// The policy's clicks must fall within 1000 of the best expected total.
		Assert.assertEquals(total, best, 1000);
	}
}
