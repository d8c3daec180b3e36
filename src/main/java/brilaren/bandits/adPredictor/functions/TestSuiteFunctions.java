/*
 * Runs TestV and TestW together as one JUnit suite.
 */
package brilaren.bandits.adPredictor.functions;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({TestV.class, TestW.class})
public class TestSuiteFunctions {

}
