package brilaren.bandits.nocontext;

import brilaren.bandits.ContextualBanditPolicy;

import java.util.HashMap;
import java.util.List;

public class UCB_V<Context, Action> implements ContextualBanditPolicy<Context, Action> {
	
	// UCB_V-Policy (V for variance!!).
	
	//UCB with using the the variance, at least when exploration is on -> UCB-V
	//hashM has for each action a an array [ndisplays, nrewards, mean, upperBound, t]
	private double c=.3;
	
	//temporary double
	private double t, n, anzR, md, mm;
	
	//exploration on?
	private boolean exploOn=true;
	
	//hashtable stores for each action its parameter array
	private HashMap<Action,double[]> hashM;
	
	public UCB_V(double constant){
		c=constant;
		hashM=new HashMap<Action,double[]>();
		exploOn=true;
	}
	
	@Override
	public Action getActionToPerform(Context context,
			List<Action> possibleActions) {
		
		// The last offered action is the default winner. Another action replaces it only with a
		// strictly greater bound.
		Action neuester =possibleActions.get(possibleActions.size()-1);
		for (Action y:possibleActions){
			if (hashM.containsKey(y)==false){  //new action = initial data
				// A new action starts with one display and t = 1 (see doubleNullArray). So n is
				// never zero, and ln t starts at 0.
				hashM.put(y,doubleNullArray());
			}
		}
		
		for (Action y:possibleActions){
			varRead(y);
			// Each call raises every offered action's t by 1/size, for example by 0.2 when five
			// actions are offered.
			if (exploOn)t+=1./possibleActions.size();// adds 1 / number of actions
			if (n>0.){
			mm=anzR/(n);
			}
			else mm=0;
			md=mm;
			// mm(1−mm) is the variance of a 0/1 reward with mean mm. The bound adds sqrt(c·var·ln
			// t/n) and c·(0.5−mm)·ln t/n to the mean.
			if (exploOn)md=md+Math.sqrt(c*mm*(1.-mm)*Math.log(t)/n)+c*((.5-mm)/n)*Math.log(t);
			varWrite(y);
			}
			Action bester=neuester;double best=0;
			best=hashM.get(bester)[3];
			for (Action y:possibleActions){
			md=hashM.get(y)[3];
				if (md>best){best=md;bester=y;}
			}
			return bester;
		}
	
	
	@Override
	public void updatePolicy(Context context, Action a, double reward) {
		// With exploration off, display and reward counts stay frozen.
		if (exploOn==false)return;
		
		n = hashM.get(a)[0];anzR = hashM.get(a)[1];
		n += 1.;
		anzR += reward;
		hashM.get(a)[0]=n;hashM.get(a)[1]=anzR;
	}
	
	/**
	 * Slots are 0 displays, 1 reward sum, 2 mean, 3 bound and 4 t. varWrite stores the shared
	 * fields back as a new array.
	 */
	public void varRead(Action a) {
		n = hashM.get(a)[0];
		anzR = hashM.get(a)[1]; mm=hashM.get(a)[2]; md=hashM.get(a)[3]; t=hashM.get(a)[4];
	}
	public void varWrite(Action id){
		double[] temp=new double[5];temp[0]=n;temp[1]=anzR;temp[2]=mm; temp[3]=md; temp[4]=t;
		hashM.put(id,temp);}
	
	
	
	public double[] doubleNullArray(){
		double [] ha=new double[5]; 
		for (int i=0;i<4;i++)ha[i]=0.;ha[0]=1.;ha[4]=1.;return ha;
	}

	@Override
	public void finish() {
		// Nothing to release
	}

}
