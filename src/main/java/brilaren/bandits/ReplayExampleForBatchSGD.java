package brilaren.bandits;

import brilaren.bandits.linucb.BatchSGDforLinUCBPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.Evaluator;
import brilaren.evaluation.Logger;
import brilaren.evaluation.ReplayEvaluator;

import java.io.IOException;
import java.util.Arrays;

public class ReplayExampleForBatchSGD {
	/**
	 * This class runs replay evaluation of the batch SGD LinUCB policy for the Yahoo! Webscope dataset.
	 * Each file is evaluated separately with a 136-dimensional feature space.
	 */
	public static void main(String[] args) throws IOException {

		String[] files = {
				"test_data/data/ydata-fp-td-clicks-v2_0.20111003",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111004",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111005",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111006"
		};

			// Each file gets a fresh reader, evaluator and policy, so learned state never carries
			// over.
			for( int i=0 ; i<files.length ; i++ ) {
				long t = System.currentTimeMillis();
				// 136-dimensional feature space; the policy must use the same dimension
				DataReader<YahooContext, Integer> reader = new YahooDataReader(Arrays.asList(files[i]), 136);
				Evaluator<YahooContext,Integer> evaluator = new ReplayEvaluator<>();
				
				//initializing the policy
				String filename = files[i].substring(15,files[i].length());
				// Drops the 15-character "test_data/data/" prefix, leaving e.g.
				// "ydata-fp-td-clicks-v2_0.20111003"; a different folder path changes this name.
				System.out.println("file: " + filename );
				ContextualBanditPolicy<YahooContext,Integer> policy4 = new BatchSGDforLinUCBPolicy<YahooContext,Integer>(136,.1,1.,0.1,1.,filename);
				evaluator.addLogger(new Logger<YahooContext,Integer>() {
					private int i = 0;
					@Override
					public void log(double current_estimation, Datum<YahooContext, Integer> datum, Integer action_chosen) {
					}
				});

				// print, not println, so the score lands on the same line as the file path.
				System.out.print("files[" + i + "]: " + files[i]);
				System.out.println(" score:" + evaluator.evaluate(policy4, reader) );
				// finish() runs once per file, after scoring and before the next policy is built.
				policy4.finish();
				System.out.println( ( System.currentTimeMillis()-t )+" ms" );

			}
		}
}
