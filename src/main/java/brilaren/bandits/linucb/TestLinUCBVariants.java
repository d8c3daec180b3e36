/*
 * Replays the same one-feature click log through four LinUCB policy variants and checks that each
 * yields a score in [0, 1] and closes its trace log properly. Two further tests work directly on
 * the models: one checks that separate online-GD models share no history, and one checks that SAG
 * and SVRG theta updates shrink the value updateAandB returns.
 */
package brilaren.bandits.linucb;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.bandits.YahooContext;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.ReplayEvaluator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

/**
 * The policies of the ReplayExampleFor* programs, replayed over a small file with one feature.
 */
public class TestLinUCBVariants {

	/**
	 * Replays lines_with_clicks.txt, then checks the score and that finish() ends the trace log
	 * with its timing lines.
	 */
	private void replayAndFinish(ContextualBanditPolicy<YahooContext, Integer> policy, String traceFile) throws IOException {
		// The trailing 1 passed to YahooDataReader matches the single feature used by every policy
		// and model here.
		double score = new ReplayEvaluator<YahooContext, Integer>().evaluate(policy,
				new YahooDataReader(Arrays.asList("test_data/lines_with_clicks.txt"), 1));
		Assert.assertTrue(score >= 0 && score <= 1);
		policy.finish();
		// The trace file is read only after finish(), because the timing and separator lines are
		// checked as the last two lines.
		List<String> lines = Files.readAllLines(Paths.get(traceFile));
		Assert.assertTrue(lines.get(lines.size() - 2).matches(".* Time it took: \\d+"));
		Assert.assertTrue(lines.get(lines.size() - 1).matches("#{64}"));
	}

	@Test
	public void batch_sgd_replays_and_finishes() throws IOException {
		BatchSGDforLinUCBPolicy<YahooContext, Integer> policy = new BatchSGDforLinUCBPolicy<>(1, .1, 1., .1, 1., "test");
		// Seeding with 1 makes the policy's random choices repeat from run to run, so the score
		// and log stay reproducible.
		policy.setRandom(new Random(1));
		replayAndFinish(policy, "linucb_batchgd_test_results.log");
	}

	@Test
	public void online_gd_replays_and_finishes() throws IOException {
		OnlineGDforLinUCBPolicy<YahooContext, Integer> policy = new OnlineGDforLinUCBPolicy<>(1, .6, 1., .1, 1., "test");
		policy.setRandom(new Random(1));
		replayAndFinish(policy, "sgd_test_1.0_results.log");
	}

	@Test
	public void sag_replays_and_finishes() throws IOException {
		SAGforLinUCBPolicy<YahooContext, Integer> policy = new SAGforLinUCBPolicy<>(1, .6, 1., .1, 1., "test");
		policy.setRandom(new Random(1));
		replayAndFinish(policy, "sag_test_1.0_results.log");
	}

	@Test
	public void svrg_replays_and_finishes() throws IOException {
		SVRGforLinUCBPolicy<YahooContext, Integer> policy = new SVRGforLinUCBPolicy<>(1, .6, 1., .1, 1., "test");
		policy.setRandom(new Random(1));
		replayAndFinish(policy, "svrg_test_1.0_results.log");
	}

	@Test
	public void each_online_gd_model_keeps_its_own_history() {
		LinUCBContext ctx = new LinUCBContext(Arrays.asList(1.));
		LinUCBwithOnlineGDModel first = new LinUCBwithOnlineGDModel(1, .6, 1., .1, 1.);
		LinUCBwithOnlineGDModel second = new LinUCBwithOnlineGDModel(1, .6, 1., .1, 1.);
		// Only the first model sees a sample. If the models shared their matrices, the second
		// model's estimate for the same context would no longer be 0.
		first.updateAandB(ctx, 1);
		Assert.assertEquals(0, second.getConfidenceEstimate(ctx), 0);
	}

	@Test
	public void sag_and_svrg_steps_move_theta_toward_the_least_squares_fit() {
		LinUCBContext ctx = new LinUCBContext(Arrays.asList(1.));
		LinUCBwithSAGModel sag = new LinUCBwithSAGModel(1, .6, .1, .1, 1.);
		// One sample has to be added before solveLS() so there is a fit to move toward. The next
		// updateAandB call then measures theta's gap to it.
		sag.updateAandB(ctx, 1);
		sag.solveLS();
		// theta is still 0 here, so this is the distance from the start to the fit.
		double start = sag.updateAandB(ctx, 1);
		// A hundred steps, all on the one stored sample, must leave theta nearer the fit than at
		// the start. Only a strict decrease is asserted, not convergence.
		for (int i = 0; i < 100; i++)
			sag.updateTheta();
		Assert.assertTrue(sag.updateAandB(ctx, 1) < start);

		// SVRG is driven through the same sequence, seed sample, solve, measure, step, measure, so
		// the two variants are held to the same check.
		LinUCBwithSVRGModel svrg = new LinUCBwithSVRGModel(1, .6, .1, .1, 1.);
		svrg.updateAandB(ctx, 1);
		svrg.solveLS();
		start = svrg.updateAandB(ctx, 1);
		for (int i = 0; i < 100; i++)
			svrg.updateTheta();
		Assert.assertTrue(svrg.updateAandB(ctx, 1) < start);
	}
}
