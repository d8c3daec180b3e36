package brilaren.bandits;

import brilaren.bandits.linucb.LinUCBPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainExample {
	public static void main(String[] args) {
		// arms are integers from 0 to k-1
		ContextualBanditPolicy<NumericalContext, Integer> policy = new LinUCBPolicy<>(2,1.,1.);
		Random random = new Random();
		List<Integer> actions = new ArrayList<>();
		actions.add(0);
		actions.add(1);
		
		for(int i=0 ; i<10 ; i++) {
			// get a random context
			List<Double> context = new ArrayList<>();
			context.add(1.);
			context.add(random.nextDouble()); // random context
			NumericalContext num_ctx = new YahooContext(0, context);
			System.out.println("iteration no "+i);
			System.out.println("context: "+context);
			// select an action
			int arm = policy.getActionToPerform(num_ctx, actions);
			System.out.println("arm pulled: "+arm);
			// give reward
			// in this simple example, only arm 1 gets a positive reward,
			// arm 0 gets the same amount negated
			double reward = ((arm==0)? -1 : arm)*context.get(1)/10.;
			System.out.println("reward: "+reward);
			// give back the reward to the policy for training
			policy.updatePolicy(num_ctx, arm, reward);
			System.out.println("---------------------");
		}
		
		
	}
}
