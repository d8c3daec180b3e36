/*
 * Keeps, per action, a list of Gaussian weights (a mean and a variance), one per feature
 * dimension, created on first use with mean 0 and the prior variance. getActionToPerform folds
 * each action's weights into one score Gaussian, draws one sample per action and returns the
 * highest draw. updatePolicy maps the reward to +1 or -1, moves every weight mean of the chosen
 * action along its feature value, and gives all of that action's weights one shared new variance.
 * Both methods read the context's features in step with the weights, so the context needs at least
 * nb_of_dimensions features.
 */
package brilaren.bandits.adPredictor;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.NumericalContext;
import brilaren.bandits.adPredictor.functions.Function;
import brilaren.bandits.adPredictor.functions.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;

public class LinearAdPredictor <Action> implements ContextualBanditPolicy<NumericalContext, Action> {

	/**
	 * Action to one list of exactly nb_of_dimensions weights; an entry is added lazily by
	 * initWeightsAndReturnThem, never removed.
	 */
	HashMap<Action, List<Weight>> weights;
	private int nb_of_dimensions;
	private double prior_variance;
	private double beta;
	private double alpha;
	private Function v;
	private RandomGenerator random;

	public LinearAdPredictor(int nb_of_dimensions, double prior_variance, double beta, double alpha) {
		this.nb_of_dimensions = nb_of_dimensions; 
		this.prior_variance = prior_variance;
		this.beta = beta;
		this.alpha = alpha;
		weights = new HashMap<Action, List<Weight>>();
		v = new V();
		random = new JDKRandomGenerator();
	}

	private List<Weight> initWeightsAndReturnThem(Action action) {
		List<Weight> w = new ArrayList<Weight>(nb_of_dimensions);
		for (int i = 0; i < nb_of_dimensions; i++)
			w.add(new Weight(0, prior_variance));
		weights.put(action, w);
		return w;
	}

	/**
	 * The score mean is the dot product of weight means and features; the score variance is the
	 * plain sum of weight variances, not scaled by the features. Features beyond the weight count
	 * are ignored; fewer features make next() throw NoSuchElementException.
	 */
	private Weight getScoreAndInitWeightsIfNecessary(Action action, List<Double> features) {
		List<Weight> w = weights.get(action);
		Weight score = new Weight(0, 0); 
		Iterator<Double> featureIterator = features.iterator();
		if (w == null)
			w = initWeightsAndReturnThem(action);
		for(Weight weight : w) {
			score.mean += weight.mean * featureIterator.next();
			score.variance += weight.variance;
		}
		return score;
	}

	@Override
	public Action getActionToPerform(NumericalContext ctx, List<Action> possibleActions) {
		Action bestAction = null;
		double maxScore = - Double.MAX_VALUE;
		for (Action a : possibleActions) {
			Weight w = getScoreAndInitWeightsIfNecessary(a, ctx.getFeatures());
			// alpha scales the spread of the draw. Commons Math rejects a standard deviation that
			// is not strictly positive, so alpha and the variances must stay above zero; 1e-2 is
			// only the inverse-CDF accuracy.
			double sd = alpha * Math.sqrt(w.variance);
			NormalDistribution d = new NormalDistribution(random, w.mean, sd, 1e-2);
			double value = d.sample();
			// Strict comparison keeps the first action on equal draws; an empty action list
			// returns null.
			if (value > maxScore) {
				bestAction = a;
				maxScore = value;
			}
		}
		return bestAction;
	}

	@Override
	public void updatePolicy(NumericalContext c, Action a, double reward) {
		// Only an exact 0 counts as a negative label; every other reward, negative ones included,
		// becomes +1.
		double y = (reward == 0 ? -1 : 1);
		Weight score = getScoreAndInitWeightsIfNecessary(a, c.getFeatures());
		double sigma2 = beta*beta + score.variance;
		double sigma = Math.sqrt(sigma2);
		double lambda = (y * score.mean)/sigma;
		Iterator<Double> f_it = c.getFeatures().iterator();
		double v_value = v.getImage(lambda);
		// The new variance comes from the first weight only and is copied to all. Example with
		// prior 10, beta 10, two dimensions, first update: sigma2 = 100 + 20 = 120, lambda = 0,
		// v(0) ≈ 0.798, variance = 10 × (1 − 10 × 0.798 × 0.798 / 120) ≈ 9.47, update = 0.798 ×
		// sqrt(10/120) ≈ 0.230 times y.
		double variance = weights.get(a).get(0).variance;
		double sd = Math.sqrt(variance);
		variance *= (1 - variance * (v_value + lambda) * v_value / sigma2);
		double update = (v_value * y * sd)/ sigma;
		for (Weight w : weights.get(a)) {
			w.mean += f_it.next()* update;
			w.variance = variance;
		}
	}

	@Override
	public String toString() {
		// One line per action, then one "index mean variance" line per weight; HashMap order, so
		// action order is not fixed.
		String s = "";
		for (Action a : weights.keySet()){
			s += a + "\n";
			int i = 0;
			for (Weight w : weights.get(a)) {
				s += i++ + " " + w.mean + " " + w.variance + "\n";
			}
		}
		return s;
	}

	@Override
	public void finish() {
		// Nothing to release
	}

}
