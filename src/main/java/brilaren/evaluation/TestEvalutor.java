/*
 * JUnit tests that run fixed-action policies over the clicks test file through each evaluator and
 * check the exact scores.
 */
package brilaren.evaluation;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.YahooContext;
import brilaren.data.DataReader;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.bootstrap.BootstrapEvaluator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class TestEvalutor {
	
	@Test
	public void test() throws IOException {
		// The policy always picks action 1 and never learns, so the score depends only on which
		// records were logged with action 1.
		ContextualBanditPolicy<YahooContext, Integer> policy = new ContextualBanditPolicy<YahooContext, Integer>() {
			@Override
			public Integer getActionToPerform(YahooContext ctx, List<Integer> possibleActions) {
				return 1;
			}

			@Override
			public void updatePolicy(YahooContext c, Integer a, double reward) {
				
			}

			@Override
			public void finish() {
				
			}
		};
		ArrayList<String> list=new ArrayList<String>();
		list.add("test_data/lines_with_clicks.txt");
		DataReader<YahooContext, Integer> reader = new YahooDataReader(list, 1);
		Evaluator<YahooContext, Integer> evaluator = new ReplayEvaluator<YahooContext, Integer>();
		// An expected 1.0 means the clicks on records logged with action 1 equal the number of
		// those records.
		Assert.assertEquals(1.0, evaluator.evaluate(policy, reader), 0.000001);
	}
	
	@Test
	public void test2() throws IOException {
		// The same policy shape as above, but always picking action 2.
		ContextualBanditPolicy<YahooContext, Integer> policy = new ContextualBanditPolicy<YahooContext, Integer>() {
			@Override
			public Integer getActionToPerform(YahooContext ctx, List<Integer> possibleActions) {
				return 2;
			}

			@Override
			public void updatePolicy(YahooContext c, Integer a, double reward) {
				
			}

			@Override
			public void finish() {
				
			}
		};
		ArrayList<String> list=new ArrayList<String>();
		list.add("test_data/lines_with_clicks.txt");
		DataReader<YahooContext, Integer> reader = new YahooDataReader(list, 1);
		Evaluator<YahooContext, Integer> evaluator = new ReplayEvaluator<YahooContext, Integer>();
		// An expected 0.0 rather than NaN means at least one record was logged with action 2 and
		// all of their rewards sum to zero.
		Assert.assertEquals(0.0, evaluator.evaluate(policy, reader), 0.000001);
	}

	/**
	 * A policy that always chooses the given action.
	 */
	private static ContextualBanditPolicy<YahooContext, Integer> always(int action) {
		return new ContextualBanditPolicy<YahooContext, Integer>() {
			@Override
			public Integer getActionToPerform(YahooContext ctx, List<Integer> possibleActions) {
				return action;
			}

			@Override
			public void updatePolicy(YahooContext c, Integer a, double reward) {
			}

			@Override
			public void finish() {
			}
		};
	}

	private static DataReader<YahooContext, Integer> linesWithClicks() throws IOException {
		// A new reader per call, so tests do not share a read position in the file.
		return new YahooDataReader(Arrays.asList("test_data/lines_with_clicks.txt"), 1);
	}

	@Test
	public void unbiased_replay_weights_matches_by_candidates_over_all_records() throws IOException {
		// 6 of the 10 records carry action 1, each clicked among 2 candidates: 6·2/10.
		Evaluator<YahooContext, Integer> evaluator = new UnbiasedReplayEvaluator<YahooContext, Integer>();
		// This evaluator divides by all records rather than matches, so its score can exceed 1.
		Assert.assertEquals(1.2, evaluator.evaluate(always(1), linesWithClicks()), 0.000001);
	}

	@Test
	public void bootstrap_scores_clicks_over_matched_records() throws IOException {
		// The arguments are 10 bootstraps, cycle size 1, an identity jitter and a seeded Random.
		Evaluator<YahooContext, Integer> evaluator = new BootstrapEvaluator<YahooContext, Integer>(10, 1, c -> c, new Random(1));
		// Same matched-record ratio as ReplayEvaluator with action 1, hence the same expected 1.0.
		Assert.assertEquals(1.0, evaluator.evaluate(always(1), linesWithClicks()), 0.000001);
	}

}
