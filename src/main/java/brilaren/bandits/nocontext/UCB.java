/*
 * Picks an action by an upper confidence bound on its mean reward, ignoring the context. The
 * per-action totals mRewards, mDisplays and the counter mT are shared between the two methods.
 * getActionToPerform must run before updatePolicy, because the update walks the list the last
 * choice was made from.
 */
package brilaren.bandits.nocontext;

import brilaren.bandits.ContextualBanditPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class UCB<Context, Action> implements ContextualBanditPolicy<Context, Action> {
	
	/**
	 * Converts a non-Contextual Bandit Problem into a Contextual one
	 * <p>the Context is ignored</p>
	 */
	public HashMap<Action,Double> mRewards;
	public HashMap<Action,Double> mDisplays;
	/**
	 * Per-action count of updates made while that action was in the offered list.
	 */
	private HashMap<Action,Double> mT;
	
	private double param;
	private List<Action> actions;
	private Random random;
	
	public UCB(double param){
		this.param = param;
		this.mRewards = new HashMap<Action,Double>();
		this.mDisplays = new HashMap<Action,Double>();
		mT = new HashMap<Action,Double>();
		random = new Random();
	}

	
	@Override
	public Action getActionToPerform(Context ctx, List<Action> possibleActions) {
		// Kept so that updatePolicy can advance mT for every offered action.
		this.actions = possibleActions;
		
		double maxBound = -100000;
		List<Action> result = new ArrayList<Action>();
		
		for (Action a : possibleActions) {
			
			Double d = mDisplays.get(a);
			// An action never updated is returned at once, so new arms get tried and displays is
			// never zero below.
			if (d == null) return a;
			
			double bound;
			double t = mT.get(a);
			double rewards = mRewards.get(a);
			double displays = mDisplays.get(a);
			bound = rewards / displays;
			// Example: rewards 3, displays 10, t 20, param 2 gives 0.3 + sqrt(2*ln20/10) ≈ 0.3 +
			// 0.774 = 1.074.
			bound += Math.sqrt(param*Math.log(t) / displays);
			if (bound == maxBound){
				result.add(a);
			}
			else if (bound> maxBound){
				result.clear();
				result.add(a);
				maxBound = bound;
			}
			
		}
		
		// Equal best bounds are broken uniformly at random.
		return result.get(this.random.nextInt(result.size()));
	}

	@Override
	public void updatePolicy(Context c, Action a, double reward) {
		Double d = mDisplays.get(a);
		// The first update for an action creates zero totals before they are incremented.
		if (d == null){
			mDisplays.put(a, 0.);
			mRewards.put(a, 0.);
		}
		
		for (Action article : actions){
			Double dt = mT.get(article);
			mT.put(article, (dt==null?1:dt+1));
		}
		mDisplays.put(a,  mDisplays.get(a) + 1);
		mRewards.put(a, mRewards.get(a) + reward);	
	}

	@Override
	public void finish() {
		// Nothing to release
	}

}
