package brilaren.bandits.linucb;

import java.util.Random;

/**
 *  Purpose:
 *      This subclass of Random allows hooks into the random number handling.
 *
 */

public abstract class MyRandom extends Random {
	protected static final long serialVersionUID = -3178637614138421880L;

	/**
	 * Subclasses must supply bounded draws; other Random methods keep their inherited behaviour.
	 */
	@Override
	public abstract int nextInt(int bound);
}
