package brilaren.evaluation;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.YahooContext;
import brilaren.data.DataReader;
import brilaren.data.YahooDataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Both tests replay one file with fixed-action policies, so results depend only on its logged
 * actions and rewards.
 */
public class TestEvalutor {
	
	@Test
	public void test() throws IOException {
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
		// Always choosing 1 scores 1.0, so every record logged with action 1 has reward 1.
		Assert.assertEquals(1.0, evaluator.evaluate(policy, reader), 0.000001);
	}
	
	@Test
	public void test2() throws IOException {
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
		// 0.0 rather than NaN means some records carry action 2 and all have reward 0.
		Assert.assertEquals(0.0, evaluator.evaluate(policy, reader), 0.000001);
	}

}
