package brilaren.data;

import java.io.IOException;

/**
 * an java.util.Iterator-like for data
 */
public interface DataReader<Context, Action> {


	/**
	 * Call this only while hasNext() returns true. It may throw IOException when no data remains.
	 */
	public Datum<Context, Action> readNextDatum() throws IOException;
	
	
	/**
	 * 
	 * @return true if there is more data, false otherwise
	 */
	public boolean hasNext();
	
	
	
}
