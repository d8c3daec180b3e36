/*
 * Wraps an integer id and returns it as the hash code; equals stays identity-based.
 */
package brilaren.bandits.linucb;

public class TestAction {
	public int id;
	
	public TestAction(int id){
		this.id=id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
}
