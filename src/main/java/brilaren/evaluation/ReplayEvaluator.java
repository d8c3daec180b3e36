/*
 * Replays logged records through a policy and returns clicks per matched record, where a record
 * matches when the policy picks the logged action.
 */
package brilaren.evaluation;

import brilaren.bandits.ContextualBanditPolicy;
import brilaren.data.DataReader;
import brilaren.data.Datum;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ReplayEvaluator<Context, Action> extends AbstractEvaluator<Context, Action> {
	
	private PrintWriter scoreFile; 
	
	public ReplayEvaluator() {
		
		try {
			// The millisecond timestamp gives each evaluator instance its own score log name in
			// the working directory.
			long t = System.currentTimeMillis();
			scoreFile = new PrintWriter(new FileWriter(
		    		new File("scoreFile" + t + ".log")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override 
	public double evaluate(ContextualBanditPolicy<Context, Action> policy, DataReader<Context, Action> reader) throws IOException {
	
		double clicks = 0, total = 0;
		int recordNumber = 0;
		while(reader.hasNext()) {
			Datum<Context, Action> datum = reader.readNextDatum();
			Action a = policy.getActionToPerform(datum.context, datum.possibleActions);
			// Only records whose logged action equals the chosen one add to clicks and total and
			// are fed back to the policy.
			if(a.equals(datum.action)) {
				total++; 
				clicks += datum.reward;
				policy.updatePolicy(datum.context, a, datum.reward);
			}
			for (Logger<Context, Action> logger : this.loggers)	{
				// Before the first match total is 0, so loggers receive NaN (0/0) until then.
				logger.log(clicks / total , datum, a);	
			}
			recordNumber++;
			
		    
			//Every 1000 records print current ctr

			if (recordNumber % 1000 ==0) {
				// recordNumber counts every record read, matched or not, so a line is written at
				// 1000, 2000, ... records read.
				scoreFile.println(recordNumber + ": " + clicks + " " + total + " " + (clicks / total));
			}
		    
		}
		System.out.println("clicks:" + clicks + " total:" + total);
		// Closing here ends the score log, so later evaluate calls on the same instance write
		// nothing to it.
		scoreFile.close();
		return clicks / total;
	
	}

}
