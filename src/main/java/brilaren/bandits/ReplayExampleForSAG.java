/*
 * Runs replay evaluation of a SAG-trained LinUCB policy on logged Yahoo click files, once for each
 * alpha and file. Each run builds a fresh 136-dimensional reader, replay evaluator and policy. It
 * then prints the score, calls finish on the policy and prints the elapsed time.
 */
package brilaren.bandits;

import brilaren.bandits.linucb.SAGforLinUCBPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;
import brilaren.data.YahooDataReader;
import brilaren.evaluation.Evaluator;
import brilaren.evaluation.Logger;
import brilaren.evaluation.ReplayEvaluator;

import java.io.IOException;
import java.util.Arrays;

public class ReplayExampleForSAG {
	/**
	 * ReplayExample but for the SAG algorithm policy
	 */
	public static void main(String[] args) throws IOException {
		double[] alphaArray = new double[]{.6};
		String[] files = {
				"test_data/data/ydata-fp-td-clicks-v2_0.20111004"
		};
		for(int k = 0; k < alphaArray.length; k++) {
			System.out.println(" alpha: " + alphaArray[k]);
			for( int i=0 ; i<files.length ; i++ ) {
				long t = System.currentTimeMillis();
				// 136-dimensional feature space; the policy must use the same dimension
				DataReader<YahooContext, Integer> reader = new YahooDataReader(Arrays.asList(files[i]), 136);
				Evaluator<YahooContext,Integer> evaluator = new ReplayEvaluator<>();
				// Drops the first 15 characters, the "test_data/data/" prefix, so the policy gets
				// the bare file name.
				String filename = files[i].substring(15,files[i].length());
				System.out.println("file: " + filename);
				// Dimension 136 must match the reader's; alpha comes from alphaArray.
				ContextualBanditPolicy<YahooContext,Integer> sag = new SAGforLinUCBPolicy<YahooContext,Integer>(136,alphaArray[k],1.,0.1,1.,filename);
				evaluator.addLogger(new Logger<YahooContext,Integer>() {
					private int i = 0;
					@Override
					public void log(double current_estimation, Datum<YahooContext, Integer> datum, Integer action_chosen) {
					}
				});	

				System.out.println(" score:" + evaluator.evaluate(sag, reader) );
				// Called only after evaluate returns, once the whole file has been replayed.
				sag.finish();

				// this is the time taken to run this
				long totalTime = System.currentTimeMillis()-t;
				// Integer division splits the milliseconds: 3,723,000 ms gives 1 hour, 2 minutes
				// and 3 seconds, and hours wrap after 24.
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
