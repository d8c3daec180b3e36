package brilaren.bandits;

import brilaren.bandits.linucb.SVRGforLinUCBPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.Evaluator;
import brilaren.evaluation.Logger;
import brilaren.evaluation.ReplayEvaluator;

import java.io.IOException;
import java.util.Arrays;

public class ReplayExampleForSVRG {
	/*
	 * This class runs replay evaluation of the SVRG LinUCB policy for the Yahoo! Webscope dataset.
	 * Each file is evaluated separately for every alpha, with a 136-dimensional feature space.
	 */
	public static void main(String[] args) throws IOException {
		double[] alphaArray = new double[]{.6};
		String[] files = {
				"test_data/data/ydata-fp-td-clicks-v2_0.20111002",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111003",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111004",
				"test_data/data/ydata-fp-td-clicks-v2_0.20111005",
		};
		// Every file is evaluated again for each alpha, each time with a fresh reader, evaluator
		// and policy.
		for(int k = 0; k < alphaArray.length; k++) {
			System.out.println(" alpha: " + alphaArray[k]);
			for( int i=0 ; i<files.length ; i++ ) {
				long t = System.currentTimeMillis();


				// Initialize dataReader with files and dimensionality
				// the policy must use the same dimension
				DataReader<YahooContext, Integer> reader = new YahooDataReader(Arrays.asList(files[i]), 136);
				Evaluator<YahooContext,Integer> evaluator = new ReplayEvaluator<>();
				

				String filename = files[i].substring(15,files[i].length());
				// The name drops the 15-character "test_data/data/" prefix, e.g.
				// "ydata-fp-td-clicks-v2_0.20111005"; changing the folder path changes it.
				System.out.println("file: " + filename);
				// The second argument takes the current alpha; the other arguments stay fixed
				// across runs.
				ContextualBanditPolicy<YahooContext,Integer> svrg = new SVRGforLinUCBPolicy<YahooContext,Integer>(136,alphaArray[k],1.,0.1,1.,filename);
				evaluator.addLogger(new Logger<YahooContext,Integer>() {
					private int i = 0;
					@Override
					public void log(double current_estimation, Datum<YahooContext, Integer> datum, Integer action_chosen) {
					}
				});	

				System.out.println(" score:" + evaluator.evaluate(svrg, reader) );
				// finish() runs once per file, after scoring and before timing is reported.
				svrg.finish();

				// this is the time taken to run this
				long totalTime = System.currentTimeMillis()-t;
				// Example: 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds; hours wrap at 24, so
				// whole days are dropped.
				int seconds = (int) (totalTime / 1000) % 60 ;
				int minutes = (int) ((totalTime / (1000*60)) % 60);
				int hours 	= (int) ((totalTime / (1000*60*60)) % 24);
				System.out.println("Total time it took: " + hours+" hours "+ minutes+" minutes "+ seconds+" seconds.");
				System.out.println("Total time it took: " + totalTime);
				System.out.println( totalTime+" ms" );
				System.out.println("################################################################");
			}
		}
	}
}
