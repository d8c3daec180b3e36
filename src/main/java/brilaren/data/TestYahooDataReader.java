/*
 * Checks YahooDataReader against small text files under test_data. The tests cover an empty file
 * list, a single record and several files read in a row. They also check the parsed timestamp,
 * action, reward, sparse feature vector and arm list, and that reading past the end fails.
 */
package brilaren.data;

import brilaren.bandits.NumericalContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestYahooDataReader {
	
	@Test
	public void test_without_files() throws FileNotFoundException{
		List<String> files = new ArrayList<String>();
		
		
		// With no files, the constructor leaves no scanner open, so hasNext is false before any
		// read.
		DataReader<? extends NumericalContext, Integer> reader = new YahooDataReader(files, 136);
		
		Assert.assertFalse(reader.hasNext());
	}
	
	
	@Test
	public void test_with_one_line() throws IOException{
		List<String> files = new ArrayList<String>();
		files.add("test_data/1_line_05.txt");
		
		DataReader<? extends NumericalContext, Integer> reader = new YahooDataReader(files, 136);
		Assert.assertTrue(reader.hasNext());
		
		
		Datum<? extends NumericalContext, Integer> datum = reader.readNextDatum();
		
		// The file holds one record, so after it is read no data remains.
		Assert.assertFalse(reader.hasNext());
		
		
		
		Assert.assertEquals(1317772490, datum.timestamp);
		
		// Adding 0 unboxes the Integer action, so the numeric assertEquals overload is used.
		Assert.assertEquals(570650,datum.action + 0);
		
		Assert.assertEquals(0, datum.reward, 0.00001);
	
		// Feature positions are 0-based, while the file lists 1-based indices, so file index 1
		// becomes position 0.
		Assert.assertEquals(1, datum.context.getFeatures().get(0), 0.0001);
		Assert.assertEquals(136,datum.context.getFeatures().size());
		
		for (int i = 1; i < datum.context.getFeatures().size(); i++) {
			// Only position 0 is active in this record; all other features stay at their zero
			// default.
			Assert.assertEquals(0, datum.context.getFeatures().get(i),0.00001);
		}

		// test arms
		Assert.assertEquals(45,datum.possibleActions.size());
		
	}
	

	@Test
	public void test_with_several_files() throws IOException{
		List<String> files = new ArrayList<String>();
		files.add("test_data/3_lines_02.txt");
		files.add("test_data/3_lines_03.txt");
		files.add("test_data/3_lines_04.txt");
		// Records are read across the files in list order, as if they were one stream.
		files.add("test_data/1_line_05.txt");
		
		DataReader<? extends NumericalContext, Integer> reader = new YahooDataReader(files, 136);
		Assert.assertTrue(reader.hasNext());
		
		
		Datum<? extends NumericalContext, Integer> datum = reader.readNextDatum();
		
		Assert.assertEquals(1317513291, datum.timestamp);
		Assert.assertEquals(560620,datum.action + 0);
		Assert.assertEquals(0, datum.reward, 0.00001);
		Assert.assertEquals(1, datum.context.getFeatures().get(0), 0.0001);
		Assert.assertEquals(136,datum.context.getFeatures().size());
		
		Assert.assertTrue(datum.possibleActions.contains(563787));
		Assert.assertTrue(datum.possibleActions.contains(560620));
		
		// A value of 1 at position 8 means the line listed feature index 9.
		Assert.assertEquals(datum.context.getFeatures().get(8), 1, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(9), 0, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(10), 1, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(7), 0, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(65), 1, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(130), 0, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(49), 1, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(103), 1, 0.000001);
		Assert.assertEquals(datum.context.getFeatures().get(104), 0, 0.000001);
		
		int i = 0;
		while (reader.hasNext()) {
			reader.readNextDatum();
			i++;
		}
		// Together with the first read, the four files give 10 records in total.
		Assert.assertEquals(9, i);
	}
	
	
	@Test(expected = IOException.class)
	public void reading_past_the_last_record_throws() throws IOException {
		// After the single record is read, hasNext is false, so the second read throws.
		DataReader<? extends NumericalContext, Integer> reader = new YahooDataReader(Arrays.asList("test_data/1_line_05.txt"), 136);
		reader.readNextDatum();
		reader.readNextDatum();
	}

}
