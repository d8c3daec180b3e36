package brilaren.bandits.perceptronUCB;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A perceptron-based policy that owes a lot to LinUCB´s ideas about
 * showing expected rewards + exploration bonus.
 */
public class PerceptronUCB<Action> implements
		ContextualBanditPolicy<NumericalContext, Action> {

	/**
	 * This is the length of every theta vector. Feature lists must have at least this many
	 * entries.
	 */
	private int nb_of_dimensions;

	// the learning rate for theta
	private double learning_rate;

	// the exploration parameter
	private double exploration;

	// total number of updates of this policy
	private double n;

	// the vectors for each action
	private HashMap<Action, double[]> thetas;

	// the number of times each action has been used!
	private  HashMap<Action,Double> displays;

	/**
	 * 
	 * @param nb_of_dimensions
	 *            a fixed value: number of dimensions of the dimension space
	 */
	public PerceptronUCB(int nb_of_dimensions, double learning_rate,
			double exploration) {
		this.nb_of_dimensions = nb_of_dimensions;
		this.learning_rate = learning_rate;
		this.exploration = exploration;
		this.thetas = new HashMap<Action, double[]>();
		this.displays =  new HashMap<Action, Double>();
		this.n = 0;
	}

	/**
	 * updatePolicy reads the display count without checking it, so the action must have passed
	 * through here in getActionToPerform first.
	 */
	private void initIfNotThere(Action a) {
		double[] l = this.thetas.get(a);
		if (l == null) {
			// if not there => initialize with zeros
			double[] list = new double[nb_of_dimensions];
			for (int i = 0; i < nb_of_dimensions; i++) {
				list[i] = 0;
			}

			this.thetas.put(a, list);
			this.displays.put(a, 0.);
			
		}
	}

	/**
	 * The loop runs over theta's length and ignores any extra features. A shorter feature list
	 * makes the iterator throw NoSuchElementException.
	 */
	private double computeH(Action a, List<Double> ctx) {
		double h = 0;
		Iterator<Double> feat_it = ctx.iterator();
		for (double theta : this.thetas.get(a)) {
			h += theta * feat_it.next();
		}
		return h;
	}
	
	/**
	 * The +1 terms keep the log and the division defined before any update. For example,
	 * exploration 1, n = 99 and 9 displays give sqrt(4.605/10) ≈ 0.68.
	 */
	private double computeExploration(Action a) {
		return Math.sqrt(exploration * Math.log(n + 1)
				/ (1 + this.displays.get(a)));
	}

	@Override
	public Action getActionToPerform(NumericalContext ctx,
			List<Action> possibleActions) {
		// find the action with the highest bound
		double max = -Double.MAX_VALUE;
		Action best = null;

		// for each action
		for (Action a : possibleActions) {
			// don't forget to initialize if not there!
			this.initIfNotThere(a);

			// compute H
			double h = computeH(a, ctx.getFeatures());
			// the bound
			double bound = h + computeExploration(a);
			// if it is better set best and so on
			if (bound > max) {
				best = a;
				max = bound;
			}

		}

		return best;
	}

	@Override
	public void updatePolicy(NumericalContext c, Action a, double reward) {
		// update de number of calls as well as the number of calls for this
		// action
		this.n += 1;
		this.displays.put(a, this.displays.get(a) + 1);
		// retrieve H
		double h = computeH(a, c.getFeatures());
		// compute theta update
		double[] theta = this.thetas.get(a);
		
		// iterate through theta's features and update
		Iterator<Double> feat_it = c.getFeatures().iterator();
		for (int i = 0; i < this.nb_of_dimensions; i++) {
			theta[i] -= this.learning_rate * (h - reward) * feat_it.next();
		}
	}

	@Override
	public void finish() {
		// Nothing to release
	}

}
