package brilaren.bandits;

import brilaren.bandits.linucb.LinUCBPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.Evaluator;
import brilaren.evaluation.Logger;
import brilaren.evaluation.ReplayEvaluator;

import java.io.IOException;
import java.util.Arrays;

public class ReplayExample {
	/**
	 * This class runs replay evaluation of LinUCB for the Yahoo! Webscope dataset.
	 * Each file is evaluated separately with a 136-dimensional feature space.
	 */
	public static void main(String[] args) throws IOException {
		String[] files = {
				"test_data/data/ydata-fp-td-clicks-v2_0.20111002",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111003",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111004",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111005",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111006"
		};
		// Each file gets a fresh reader, evaluator and policy, so learning never carries over
		// between files.
		for( int i=0 ; i<files.length ; i++ ) {
			// Elapsed time covers building the reader and policy as well as the evaluation.
			long t = System.currentTimeMillis();
			// Initialize dataReader with files and dimensionality
			// !!! MAKE SURE THE DIMENSION MATCHES THE POLICY'S
			DataReader<YahooContext, Integer> reader = new YahooDataReader(Arrays.asList(files[i]), 136);
			Evaluator<YahooContext,Integer> evaluator = new ReplayEvaluator<>();
			// LinUCB (linear payoff case) for a 136-dimensional feature space
			ContextualBanditPolicy<YahooContext,Integer> policy2 = new LinUCBPolicy<YahooContext,Integer>(136,.6,1.); 
			// This logger does nothing with its arguments, so no per-step output is produced.
			evaluator.addLogger(new Logger<YahooContext,Integer>() {
				private int i = 0;
				@Override
				public void log(double current_estimation, Datum<YahooContext, Integer> datum, Integer action_chosen) {
				}
			});

    		// Write Files[i]
    		System.out.println("files[" + i + "]: " + files[i]);
    		// Prints this file's evaluation result before the next file starts.
    		System.out.println( evaluator.evaluate(policy2, reader) );
    		System.out.println( ( System.currentTimeMillis()-t )+" ms" );
		}
	}

}
