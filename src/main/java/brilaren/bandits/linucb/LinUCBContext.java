/*
 * Holds one feature list as a column matrix with one row per feature, plus its transpose, both
 * built once so models can form products on either side without transposing again.
 */
package brilaren.bandits.linucb;

import java.util.List;

import org.ejml.data.DenseMatrix64F;
import org.ejml.ops.CommonOps;

public class LinUCBContext {
	
	private DenseMatrix64F x;
	private DenseMatrix64F xT;
	
	public LinUCBContext(List<Double> context) {
		double[][] tab = new double[context.size()][1];
		for (int i = 0; i < tab.length; i++) {
			tab[i][0] = context.get(i);
		}
		this.x = new DenseMatrix64F(tab);
		this.xT = new DenseMatrix64F(x.getNumCols(), x.getNumRows());
		CommonOps.transpose(x, xT);
	}

	public DenseMatrix64F getX() { return x; }
	public DenseMatrix64F getxT() { return xT; }
}
