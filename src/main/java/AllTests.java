/*
 * Groups the test classes for the bandit policies, feature functions, Yahoo data reader and
 * evaluator into one JUnit suite, so running AllTests runs each listed class.
 */
import brilaren.bandits.adPredictor.TestLinearAdPredictor;
import brilaren.bandits.adPredictor.functions.TestSuiteFunctions;
import brilaren.bandits.linucb.TestSuiteLinUCB;
import brilaren.bandits.nocontext.TestUCB;
import brilaren.bandits.perceptronUCB.TestPerceptronUCB;
import brilaren.data.TestYahooDataReader;
import brilaren.evaluation.TestEvalutor;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ 
	TestLinearAdPredictor.class,
	TestSuiteFunctions.class, 
	TestSuiteLinUCB.class,
	TestPerceptronUCB.class,
	TestUCB.class,
	TestYahooDataReader.class,
	TestEvalutor.class
})

public class AllTests {

}
