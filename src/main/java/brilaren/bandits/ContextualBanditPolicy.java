/*
 * A policy picks an action for each context, then updates from that action's reward.
 */
package brilaren.bandits;

import java.util.List;

public interface ContextualBanditPolicy<Context,Action> {
	public Action getActionToPerform(Context context, List<Action> actions);
	public void updatePolicy(Context context, Action action, double reward);
	public void finish();
}
