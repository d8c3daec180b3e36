/*
 * Chooses among actions with one LinUCBModel per action, created the first time an action is seen.
 * getActionToPerform scores each candidate on the current features and returns a top scorer;
 * updatePolicy passes the reward to that action's model.
 */
package brilaren.bandits.linucb;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LinUCBPolicy<Context extends NumericalContext,Action>
implements ContextualBanditPolicy<Context, Action> {

	private HashMap<Action, LinUCBModel> models;
	private int d;
	private double alpha;
	private LinUCBContext currentCtx;
	private double lambda;
	private Random r;
	
	public LinUCBPolicy(int d, double alpha, double lambda){
		this.d=d;
		this.alpha=alpha;
		this.lambda=lambda;
		models = new HashMap<>(300);
		r = new Random();
	}
	
	public void setRandom(Random random) {
		this.r = random;
	}

	@Override
	public Action getActionToPerform(Context ctx, List<Action> possibleActions) {
		double max = -Double.MAX_VALUE;
		List<Action> result = new ArrayList<Action>();
		currentCtx = new LinUCBContext(ctx.getFeatures());
		for(Action art : possibleActions){	
			if (!models.containsKey(art)){
				models.put(art, new LinUCBModel(d, alpha, lambda));
			}
			double p = models.get(art).computeUpperBound(currentCtx);
			// Scores are compared exactly, so only identical values tie, and r then picks
			// uniformly among them.
			if (p==max){
				//random tie breaking
				result.add(art);
			}else if (p>max){
				result.clear();
				result.add(art);
				max = p;
			}
		}
		// An empty candidate list leaves result empty, and nextInt(0) throws.
		return result.get(r.nextInt(result.size()));
	}

	@Override
	public void updatePolicy(Context c, Action a, double reward) {
		// Trains on the context saved by the last getActionToPerform call; c is read only when
		// this action has no model yet.
		if (!models.containsKey(a)){
			models.put(a, new LinUCBModel(d, alpha, lambda));
			currentCtx = new LinUCBContext(c.getFeatures());			
		}
		@SuppressWarnings("unused")
		double ucb = models.get(a).computeUpperBound(currentCtx);
		models.get(a).updateAandB(currentCtx, reward);
	}

	@Override
	public void finish() { }
}
