package brilaren.data;

import java.util.List;

/**
 * this class represents a piece of data
 */
public class Datum<Context, Action> {
	
	/**
	 * timestamp at which this datum was recorded
	 */
	public long timestamp;

	/**
	 * the Context of this datum
	 */
	public Context context;

	/**
	 * the chosen Action 
	 */
	public Action action;

	/**
	 * the obtained reward
	 */
	public double reward;

	/**
	 * the possible actions
	 */
	public List<Action> possibleActions;

	/**
	 * A reader fills the public fields one by one. Until then they are null or zero.
	 */
	public Datum(){
	}

	public Datum(long timestamp, Context context, Action action, double reward,
			List<Action> possibleActions) {
		this.timestamp = timestamp;
		this.context = context;
		this.action = action;
		this.reward = reward;
		// The list is stored as given, not copied.
		this.possibleActions = possibleActions;
	}

	

}
