package brilaren.bandits.linucb;

import brilaren.bandits.NumericalContext;
import brilaren.bandits.YahooContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LinUCBTest {
	private List<TestAction> actions;

	@Before
	public void setUp() throws Exception {
		actions = new ArrayList<>();
		actions.add(new TestAction(0));
		actions.add(new TestAction(1));
		actions.add(new TestAction(2));
		actions.add(new TestAction(3));
		actions.add(new TestAction(4));
	}
	
	@Test
	public void linucb_explores_and_finds_the_optimal_arm() {
		LinUCBPolicy<NumericalContext, TestAction> policy = 
				new LinUCBPolicy<>(1,.06,10);
		// Each model adds 10 * n^0.06 to A on its n-th update. This shrinks the estimates slowly
		// enough for action 4 to stay ahead, while the lower actions are still tried.
		// nextInt always returns 0, so ties go to the first tied action in list order and the run
		// is repeatable.
		policy.setRandom(new MyRandom(){
			private static final long serialVersionUID = 3369104059816675364L;
			@Override
			public int nextInt(int max){
				return 0;
			}
		});
		int[] pulls = new int[5];
		for(int i=0;i<5;i++){
			pulls[i]=0;
		}
		double number_of_pulls=100000;
		for(int i=0;i<number_of_pulls;i++){
			List<Double> context = new ArrayList<>();
			context.add(1.0d);
			NumericalContext n_context = new YahooContext(0L, context);
			TestAction choice = policy.getActionToPerform(n_context, actions);
			pulls[choice.id]++;
			// The reward equals the action id, so action 4 pays most and pull counts should rise
			// with id.
			policy.updatePolicy(n_context, choice, choice.id);
		}
		// Action 4 must take more than 95000 of the 100000 pulls.
		Assert.assertTrue(pulls[4]>0.95*number_of_pulls);
		//asserting that arms with a higher mean (i.e. id) are chosen more often
		for(int i=0;i<4;i++){
			Assert.assertTrue(pulls[i]<pulls[i+1]);
		}
	}
	
	@Test
	public void no_error_when_update_without_choice_and_it_works(){
		LinUCBPolicy<NumericalContext, TestAction> policy = 
				new LinUCBPolicy<>(1,10,1);
		List<Double> context = new ArrayList<>();
		context.add(1.0d);
		NumericalContext n_context = new YahooContext(0L, context);
		// Updating an action that was never chosen must not throw; after its reward of 0, action 0
		// is expected in none of 100 picks.
		policy.updatePolicy(n_context, actions.get(0), 0.0);
		for(int i=0;i<100;i++)
			Assert.assertNotSame(policy.getActionToPerform(n_context, actions),actions.get(0));
	}
}
