package brilaren.bandits.linucb;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Runs LinUCBTest, then LinUCBModelTest, as one JUnit suite.
 */
@RunWith(Suite.class)
@SuiteClasses(
{ LinUCBTest.class, LinUCBModelTest.class })
public class TestSuiteLinUCB
{

}
