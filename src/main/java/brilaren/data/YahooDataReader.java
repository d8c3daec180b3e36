/*
 * Turns lines of the listed text files into Datum records of timestamp, chosen arm, reward, 0/1
 * feature vector and offered arms. setUpScanner moves to the next file that still has a line and
 * sets scan to null when none is left. hasNext only tests that null, and readNextDatum parses one
 * line and then calls setUpScanner again.
 */
package brilaren.data;

import brilaren.bandits.YahooContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class YahooDataReader implements
		DataReader<YahooContext, Integer> {

	private Scanner scan;
	private int nb_of_features;
	private Iterator<String> files;
	
	public YahooDataReader(List<String> data_files, int nb_of_features) throws FileNotFoundException {
		this.nb_of_features = nb_of_features;
		
		
		this.files = data_files.iterator();
		setUpScanner();
	}
	
	private void setUpScanner() throws FileNotFoundException{
		// The loop closes a used-up scanner and skips empty files until one has a line.
		while (this.scan == null || !this.scan.hasNext()) {
			if (this.scan != null)
				this.scan.close();
			if (!this.files.hasNext()) {
				this.scan = null;
				return;
			}
			scan = new Scanner(new File(this.files.next()));
			// Runs of newlines are the delimiter, so each next() returns one whole line.
			scan.useDelimiter("\\n+");
		}
	}
	
	private Datum<YahooContext, Integer> doTheReading() {
		/*
		 * each line reads: <timestamp> <3-char prefix><action> <reward> <marker>
		 * <1-based indices of the active features...> |id-<arm> |id-<arm> ...
		 * the part before the first |id- holds the datum, the numbers after
		 * each |id- are the possible actions
		 */

		String line = this.scan.next();

		Scanner idScan = new Scanner(line);
		// The first token is the datum; each later token is one arm id.
		idScan.useDelimiter("\\s+\\|id-");

		Scanner scanLine = new Scanner(idScan.next());
		scanLine.useDelimiter("[\\s]+");

		Datum<YahooContext, Integer> datum = new Datum<YahooContext, Integer>();

		List<Double> list = new ArrayList<Double>(this.nb_of_features);
		for (int i = 0; i < this.nb_of_features; i++) {
			list.add(0.);
		}

		datum.timestamp = scanLine.nextLong();
		// The first three characters of the action token are dropped before parsing.
		datum.action = new Integer(scanLine.next().substring(3));
		datum.reward = scanLine.nextInt();
		scanLine.next(); // marker before the feature indices
		while (scanLine.hasNext()) {
			// File index 9 sets position 8; an index above nb_of_features makes set throw.
			list.set(scanLine.nextInt() - 1, 1.);
		}

		datum.context = new YahooContext(datum.timestamp, list);

		datum.possibleActions = new ArrayList<Integer>();
		while (idScan.hasNext()) {
			String value = idScan.next();
			// Whitespace left around the id is removed so Integer parsing accepts it.
			value = value.replaceAll("\\s+", "");
			datum.possibleActions.add(new Integer(value));
		}

		return datum;
	}
	

	@Override
	public Datum<YahooContext, Integer> readNextDatum() throws IOException {
		if (!this.hasNext()) {
			throw new IOException("trying to read more data than possible!");
		}
		
		Datum<YahooContext, Integer> datum = this.doTheReading();
		setUpScanner();
		return datum;
	}

	@Override
	public boolean hasNext() {
		if (this.scan != null) {
			return true;		
		}
		return false;
	}

}
