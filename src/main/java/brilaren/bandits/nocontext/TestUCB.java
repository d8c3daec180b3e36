/*
 * Plays UCB and UCB_V against five simulated arms with fixed click rates, counting how often each
 * arm is pulled. Each test passes only if the best arm takes most of the 20000 pulls.
 */
package brilaren.bandits.nocontext;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.linucb.TestAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class TestUCB {

	private static final int NUMBER_OF_PULLS = 20000;

	/**
	 * Arm i clicks with probability 0.1·i, so arm 4 is best; returns the pulls of each arm, after
	 * which finish() must return.
	 */
	private int[] pulls(ContextualBanditPolicy<Object, TestAction> policy) {
		List<TestAction> actions = new ArrayList<TestAction>();
		for (int i = 0; i < 5; i++)
			actions.add(new TestAction(i));
		// Only the reward draws are seeded. Any randomness inside the policy is not fixed here.
		Random r = new Random(1);
		int[] pulls = new int[5];
		for (int i = 0; i < NUMBER_OF_PULLS; i++) {
			TestAction choice = policy.getActionToPerform(null, actions);
			pulls[choice.id]++;
			// Arm 0 can never click, since nextDouble() < 0 is never true, while arm 4 clicks
			// about 40% of the time.
			policy.updatePolicy(null, choice, r.nextDouble() < 0.1 * choice.id ? 1 : 0);
		}
		policy.finish();
		return pulls;
	}

	@Test
	public void ucb_finds_the_optimal_arm() {
		// The threshold works out to 0.85 × 20000 = 17000 pulls of arm 4. UCB_V has a stricter bar
		// of 18000.
		Assert.assertTrue(pulls(new UCB<Object, TestAction>(2))[4] > 0.85 * NUMBER_OF_PULLS);
	}

	@Test
	public void ucb_v_finds_the_optimal_arm() {
		Assert.assertTrue(pulls(new UCB_V<Object, TestAction>(1))[4] > 0.9 * NUMBER_OF_PULLS);
	}
}
