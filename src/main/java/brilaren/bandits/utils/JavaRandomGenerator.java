package brilaren.bandits.utils;

import org.apache.commons.math3.random.JDKRandomGenerator;

/**
 * java.util.Random behind commons-math3's RandomGenerator, for the distributions the policies
 * sample from.
 */
public class JavaRandomGenerator extends JDKRandomGenerator {
	private static final long serialVersionUID = 1L;
}
