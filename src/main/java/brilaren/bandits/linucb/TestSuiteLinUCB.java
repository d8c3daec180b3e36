package brilaren.bandits.linucb;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * Runs LinUCBTest, LinUCBModelTest, then TestLinUCBVariants, as one JUnit suite.
 */
@RunWith(Suite.class)
@SuiteClasses(
{ LinUCBTest.class, LinUCBModelTest.class, TestLinUCBVariants.class })
public class TestSuiteLinUCB
{

}
