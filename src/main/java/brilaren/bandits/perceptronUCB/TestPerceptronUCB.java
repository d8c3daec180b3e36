package brilaren.bandits.perceptronUCB;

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

public class TestPerceptronUCB {
	
	private List<TestAction> actions;
	
	@Before
	public void setUp(){
		this.actions = new ArrayList<TestAction>();
		this.actions.add(new TestAction(0));
		this.actions.add(new TestAction(1));
		this.actions.add(new TestAction(2));
		this.actions.add(new TestAction(3));
		this.actions.add(new TestAction(4));
		
	}
	
	/**
	 * this test is a very simple one providing no context-based information
	 * (the context is equivalent to a scalar much as in a simple bandit
	 * algorithm) In that case PerceptronUCB should perform just as UCB with the extra
	 * computing time
	 */
	@Test
	public void  explores_and_finds_the_optimal_arm_when_no_context(){
		// With one dimension, only the bias feature reaches theta. The noise at index 1 is never
		// read.
		ContextualBanditPolicy<NumericalContext, TestAction> policy = new PerceptronUCB<TestAction>(1, 0.01, 1);
		
		// time testing
		long t_choice = 0;
		long t_update = 0;
		
		
		
		Random r = new Random(1);
		
		int[] pulls = new int[5];
		for (int i = 0; i < 5; i++) {
			pulls[i] = 0;
		}
		
		double number_of_pulls = 100000;
		
		for (int i = 0; i < number_of_pulls; i++) {
			List<Double> context = new ArrayList<Double>();
			// bias
			context.add(1.);
			// noise
			context.add(r.nextDouble()-0.5);
			
			long t = System.currentTimeMillis();
			NumericalContext n_context = new YahooContext(0, context);
			TestAction choice = policy.getActionToPerform(n_context, actions);
			t_choice += System.currentTimeMillis() - t ;
			pulls[choice.id]++;
			// Arm i clicks with probability 0.1·i, so arm 4 is best at 0.4 and arm 0 never clicks.
			double click = r.nextDouble() < 0.1*choice.id ?1:0;
			
			t = System.currentTimeMillis();
			policy.updatePolicy(n_context, choice, click);
			t_update += System.currentTimeMillis() - t ;
		}
		
		for (int i = 0; i < 5; i++) {
			System.out.println(i + " " +pulls[i]);
		}
		
		// the algorithm is expected to mostly pull the best arm
		Assert.assertTrue(pulls[4] > 0.9*number_of_pulls);
		
		// the time policy choice and update should be minimal
		Assert.assertTrue(t_choice < 10000 && t_update < 10000);
		
		
	}
	

}
