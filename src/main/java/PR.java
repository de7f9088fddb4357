/*
 * Scores the error detection of several data-cleaning tools against a ground-truth table. A cell
 * is dirty when its input value differs from the ground value at the same position, and each
 * tool's detections become a set of 1-based "row,col" strings. A tool is either a file listing
 * flagged cells or a repaired copy of the input, in which a changed cell counts as detected.
 * aggregate_results finds these inputs in a dataset folder and builds one PR holding both tables.
 * It then runs find_Overlaps, then detectionPR_aggregator for k from 1 to 4. Per-tool statistics
 * print to standard output as a side effect of the methods that build each tool's cell set.
 */
import au.com.bytecode.opencsv.CSVWriter;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PR {

	/**
	 * Reference values, read at the same (row, col) positions as inputTable, with the input's row
	 * and column counts as the bounds.
	 */
	InMemoryTable groundTable;
	/**
	 * Table being cleaned; its shape bounds most scoring loops, and its differences from
	 * groundTable define the dirty cells.
	 */
	InMemoryTable inputTable;
	/**
	 * Path of the input table, used here only to name the undetected-errors file written by
	 * detectionPRGiven_ViolationsCellss_OutputDBs.
	 */
	String inputDBCSV;

	/**
	 * Both tables are loaded once here and are only read by the scoring methods.
	 */
	PR(String groundDBCSV, String inputDBCSV) {
		this.groundTable = new InMemoryTable(groundDBCSV, true);
		this.inputTable = new InMemoryTable(inputDBCSV, true);
		this.inputDBCSV = inputDBCSV;
	}

	public String detectionPR_aggregator(String[] allViolationCellsFiles, String[] outputDBCSVs, int k,
			File folder) throws IOException {

		/**
		 * Create a HashMap with toolID to list of detectedsCells. Create a
		 * map with detectedCell to toolID.
		 */

		Map<Integer, HashSet<String>> toolID2DetectedCells = new HashMap<Integer, HashSet<String>>();
		// Filtering happens before ids are assigned, so each id indexes the filtered arrays; the
		// caller's arrays stay as they were because only the local references are replaced.
		outputDBCSVs = removeBadFiles(outputDBCSVs);
		allViolationCellsFiles = removeBadFiles(allViolationCellsFiles);
		for (int i = 0; i < allViolationCellsFiles.length; i++) {
			// Each call also prints that tool's own statistics; violation files take ids 0 to n-1.
			toolID2DetectedCells.put(i, detectionPRGivenViolationCells(allViolationCellsFiles[i]));
		}
		for (int i = 0; i < outputDBCSVs.length; i++) {
			// Repaired outputs continue the numbering after the violation files, so with 3
			// violation files the first output gets id 3 and no two tools share an id.
			toolID2DetectedCells.put(i + allViolationCellsFiles.length,
					detectionPRGivenOutputDB(outputDBCSVs[i]));
		}
		// detected by at least k tools
		HashSet<String> detectedCellsByKTools = new HashSet<String>();
		// Inverts the map so each cell knows which tools flagged it; a set means a tool counts
		// once per cell.
		Map<String, HashSet<Integer>> detectedCell2ToolIDs = new HashMap<String, HashSet<Integer>>();
		for (int toolID : toolID2DetectedCells.keySet()) {
			for (String detectedCell : toolID2DetectedCells.get(toolID)) {
				if (detectedCell2ToolIDs.containsKey(detectedCell)) {
					detectedCell2ToolIDs.get(detectedCell).add(toolID);
				} else {
					HashSet<Integer> toolIDs = new HashSet<Integer>();
					toolIDs.add(toolID);
					detectedCell2ToolIDs.put(detectedCell, toolIDs);
				}
			}
		}

		for (String detectedCell : detectedCell2ToolIDs.keySet()) {
			// A cell flagged by tools 0 and 2 has two ids, so it passes for k of 1 and 2 but not
			// for 3.
			if (detectedCell2ToolIDs.get(detectedCell).size() >= k) {
				detectedCellsByKTools.add(detectedCell);
			}

		}
		// compute precision
		HashSet<String> unDetectedErrors = new HashSet<String>();
		int numDetectedCells = detectedCellsByKTools.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;

		// Every position of the input table is checked, and only positions inside it can count as
		// correctly detected.
		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				// Keys are 1-based to match the keys built from tool outputs, so table cell (0,0)
				// is looked up as "1,1".
				if (!inputCell.equals(groundCell) && detectedCellsByKTools.contains((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
				if (!inputCell.equals(groundCell) && !detectedCellsByKTools.contains((i + 1) + "," + (j + 1))) {
					unDetectedErrors.add((i + 1) + "," + (j + 1));
				}
			}
		}

		// The cast makes this a floating-point division, so an empty detected set gives NaN rather
		// than an exception. Example: 6 correct out of 8 detected with 10 dirty cells gives
		// precision 0.75 and recall 0.6.
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.err.println("************************");
		System.err.println("Number of Dirty cells: " + numDirtyCells);
		System.err.println("Number of Detected cells by at least " + k + " tools: " + numDetectedCells);
		System.err.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.err.println("Detection Precision: " + precision);
		System.err.println("Detection Recall: " + recall);
		System.err.println("************************");
		// aggregate_results writes this text after k and a comma as one line of
		// k_precision_recall.csv.
		return "" + numCorrectlyDetectedCells + "," + precision + "," + recall;
	}

	/**
	 * This method will find all overlaps of detected errors 
	 */
	
	
	public String find_Overlaps(String[] allViolationCellsFiles, String[] outputDBCSVs, File folder) throws IOException {

		/**
		 * Create a HashMap with toolID to list of detectedsCells. Create a
		 * map with detectedCell to list of toolIDs. The size of
		 * detectedCell2ToolIDs set shows the number of tools that have detected
		 * this specific cell.
		 */

		Map<Integer, HashSet<String>> toolID2DetectedCells = new HashMap<Integer, HashSet<String>>();
		outputDBCSVs = removeBadFiles(outputDBCSVs);
		allViolationCellsFiles = removeBadFiles(allViolationCellsFiles);
		for (int i = 0; i < allViolationCellsFiles.length; i++) {
			// Writes the detected-cells copy and the correct-cells file for this violation list
			// before it is scored.
			printCorrectlyDetectedCells(allViolationCellsFiles[i]);
			toolID2DetectedCells.put(i, detectionPRGivenViolationCells(allViolationCellsFiles[i]));
		}
		for (int i = 0; i < outputDBCSVs.length; i++) {
			// Writes the detected and correct cell lists derived from this repaired table.
			printDetectedandCorrectlyDetectedCells(outputDBCSVs[i]);
			toolID2DetectedCells.put(i + allViolationCellsFiles.length,
					detectionPRGivenOutputDB(outputDBCSVs[i]));
		}
		
		// Same inversion as in detectionPR_aggregator, but with a primitive int set whose text
		// form becomes the combination key below.
		Map<String, TIntSet> detectedCell2ToolIDs = new HashMap<String, TIntSet>();
		for (int toolID : toolID2DetectedCells.keySet()) {
			for (String detectedCell : toolID2DetectedCells.get(toolID)) {
				if (detectedCell2ToolIDs.containsKey(detectedCell)) {
					detectedCell2ToolIDs.get(detectedCell).add(toolID);
				} else {
					TIntSet toolIDs = new TIntHashSet();
					toolIDs.add(toolID);
					detectedCell2ToolIDs.put(detectedCell, toolIDs);
				}
			}
		}
		
		// Opened before scoring and filled at the end with every dirty cell that no tool flagged,
		// one row per cell.
		CSVWriter diff = new CSVWriter(new FileWriter(folder.getAbsoluteFile() + "/remainingErrors.csv"));
		
		// compute overlaps
		
		TObjectIntMap<String> intersection2Size = new TObjectIntHashMap<String>(); 
		
		// map containing cells for combination of tools
		Map<String, Set<String>> toolcombination2Cells = new HashMap<String, Set<String>>();
		
        for (String detectedCell : detectedCell2ToolIDs.keySet()) {
			
        	TIntSet list = detectedCell2ToolIDs.get(detectedCell);
        	// The key is the set of tools that flagged this cell, so every detected cell is
        	// counted under exactly one combination and the combinations never overlap. The loop
        	// over the combinations below parses this text back by stripping the braces and
        	// splitting on commas.
        	String listStr = list.toString();
        	// intersection2Size and toolcombination2Cells are updated together under the same key,
        	// so a combination's count always equals the size of its cell set.
        	if (intersection2Size.containsKey(listStr)){
				intersection2Size.increment(listStr);
				toolcombination2Cells.get(listStr).add(detectedCell);
			} 
        	else{
				intersection2Size.put(listStr, 1);
				Set<String> newCellSet = new HashSet<String>();
				newCellSet.add(detectedCell);
				toolcombination2Cells.put(listStr, newCellSet);
			}
		}
        
        CSVWriter overlapwr = new CSVWriter(new FileWriter(folder.getAbsolutePath()+File.separator+"Tool_overlaps.csv"));
        overlapwr.writeNext("Output combination","Detected errors","Correctly detected errors","Precision","Recall");
        int detectedErrorCount = 0;
        int correctlyDetectedErrorCount = 0;
        double recall=0.0;
        double precision=0.0;
        
        // Each combination produces one row of Tool_overlaps.csv, and a final Union row follows
        // the loop.
        for(String combination:intersection2Size.keySet())
       {
    		// Example: the key "{0,3}" becomes ["0","3"]; trim removes any spaces around the ids
    		// before parsing.
    		String[] toolStrList = combination.replace("{", "").replace("}", "").split(",");
    		StringBuilder sb = new StringBuilder();
        	for (String toolIdAsStr : toolStrList){
        		int toolId = Integer.parseInt(toolIdAsStr.trim());
        		String tool = "";
        		// Tool ids follow the numbering of the first two loops of this method: ids below
        		// the number of violation files index allViolationCellsFiles, and the rest index
        		// outputDBCSVs shifted by that count. Both arrays are the filtered ones, so the ids
        		// line up only because removeBadFiles ran before the ids were assigned.
        		if(toolId >= allViolationCellsFiles.length)
        		{
        			// Turns a path such as <folder>/ToolOutputCSVFile/x.csv into the label x;
        			// violation files are labelled the same way using their own folder name.
        			tool = outputDBCSVs[toolId-allViolationCellsFiles.length].replace(folder.getAbsolutePath(), "").replace("/ToolOutputCSVFile/", "").replace(".csv", "").replace(".txt", "");
        		}else{
        			tool = allViolationCellsFiles[toolId].replace(folder.getAbsolutePath(), "").replace("/ToolOutputErrorCells/", "").replace(".csv", "").replace(".txt", "");
        		}
        		sb.append(tool).append(" + ");
        	}
        	// The returned text has the form "correct,precision,recall", as built by
        	// detectionPRGivenViolationCells(Set).
        	String[] stats = detectionPRGivenViolationCells(toolcombination2Cells.get(combination)).split(",");
        	// Drops the trailing " + ", so tools labelled a and b give "a + b".
        	sb.setLength(sb.length()-3); 
        	// Because combinations are disjoint, their sizes add up to the number of distinct
        	// cells flagged by any tool.
        	detectedErrorCount = detectedErrorCount + intersection2Size.get(combination);
        	correctlyDetectedErrorCount = Integer.parseInt(stats[0])+correctlyDetectedErrorCount;
        	// Combinations hold disjoint cells and share one dirty-cell count, so their recalls
        	// add up to the recall of the union. For example, 3 and 2 correct cells out of 10
        	// dirty give 0.3 + 0.2 = 0.5.
        	recall = recall + Double.parseDouble(stats[2]);        	
        	overlapwr.writeNext(sb.toString(),String.valueOf(intersection2Size.get(combination)), stats[0],stats[1],stats[2]);
        	sb.setLength(0);
        }
        // Union precision is computed from the totals rather than summed, because each combination
        // has its own detected count.
        precision = (double)correctlyDetectedErrorCount/detectedErrorCount;
        overlapwr.writeNext("Union",String.valueOf(detectedErrorCount), String.valueOf(correctlyDetectedErrorCount), String.valueOf(precision),String.valueOf(recall));
        overlapwr.close();
		
		// write the errors that no tool has detected
		HashSet<String> unDetectedErrors = new HashSet<String>();
		int numDetectedCells = detectedCell2ToolIDs.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		
		
		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				// A cell counts as detected if any tool flagged it, that is, if it is a key of
				// detectedCell2ToolIDs.
				if (!inputCell.equals(groundCell) && detectedCell2ToolIDs.containsKey((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
				if (!inputCell.equals(groundCell) && !detectedCell2ToolIDs.containsKey((i + 1) + "," + (j + 1))) {
					unDetectedErrors.add((i + 1) + "," + (j + 1));
					// Columns written: 1-based row, 1-based column, column name, input value,
					// ground value.
					diff.writeNext(String.valueOf(i+1), String.valueOf(j+1), inputTable.getColumnName(j), inputCell,groundCell);
				}
			}
		}
		diff.close();
		// Results leave this method only through the two CSV files and standard output.
		return null;
	}

	/**
	 * Returns a new array without the entries whose path contains ".DS_Store", keeping the rest in
	 * order. Example: ["a", "x/.DS_Store", "c"] marks index 1 and yields ["a", "c"].
	 */
	private String[] removeBadFiles(String[] outputDBCSVs) {
		TIntList badIds = new TIntArrayList();
		for(int i=0; i < outputDBCSVs.length; i++)
			if(outputDBCSVs[i].contains(".DS_Store"))
				badIds.add(i);
		// The array is sized exactly, so the second pass fills every slot.
		String[] newList = new String[outputDBCSVs.length - badIds.size()];
		int j = 0;
		for(int i=0; i < outputDBCSVs.length; i++)
			if(!badIds.contains(i))
				newList[j++] = outputDBCSVs[i];
		return newList;
	}

	/**
	 * Scores the union of all tools' detections and writes each dirty cell that is missing from
	 * it. Only the union is kept, so tool order does not affect the result, and the path arrays
	 * are used as given without filtering.
	 */
	public void detectionPRGiven_ViolationsCellss_OutputDBs(String[] allViolationCellsFiles,
			String[] outputDBCSVs) throws IOException {
		HashSet<String> allDetectedCells = new HashSet<String>();
		for (String allViolationCellsFile : allViolationCellsFiles) {
			allDetectedCells.addAll(detectionPRGivenViolationCells(allViolationCellsFile));
		}
		for (String outputDBCSV : outputDBCSVs) {
			allDetectedCells.addAll(detectionPRGivenOutputDB(outputDBCSV));
		}
		// compute precision
		HashSet<String> unDetectedErrors = new HashSet<String>();
		int numDetectedCells = allDetectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;

		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				if (!inputCell.equals(groundCell) && allDetectedCells.contains((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
				if (!inputCell.equals(groundCell) && !allDetectedCells.contains((i + 1) + "," + (j + 1))) {
					unDetectedErrors.add((i + 1) + "," + (j + 1));
				}
			}
		}

		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.err.println("Number of Dirty cells: " + numDirtyCells);
		System.err.println("Number of Detected cells: " + numDetectedCells);
		System.err.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.err.println("Detection Precision: " + precision);
		System.err.println("Detection Recall: " + recall);

		// The file is written next to the input file, for example
		// inputDB.csv_undetectedErrors.csv, with one line per cell as row,col,input value,ground
		// value.
		PrintWriter out = new PrintWriter(new FileWriter(inputDBCSV + "_undetectedErrors" + ".csv"));
		for (String undetectedCell : unDetectedErrors) {
			// Keys are 1-based, so one is subtracted to index the tables again.
			int rowID = Integer.valueOf(undetectedCell.split(",")[0]) - 1;
			int colID = Integer.valueOf(undetectedCell.split(",")[1]) - 1;
			out.println(
					undetectedCell + "," + inputTable.getCellValues(rowID, colID) + "," + groundTable.getCellValues(rowID, colID));
		}
		out.close();
	}

	/**
	 * Reads the detected cells of one tool and prints its detection precision and recall.
	 */
	public HashSet<String> detectionPRGivenViolationCells(String allViolationCellsFile) throws IOException {
		HashSet<String> detectedCells = new HashSet<String>();

		BufferedReader in = new BufferedReader(new FileReader(allViolationCellsFile));
		String line = null;
		while ((line = in.readLine()) != null) {
			// Quotes are stripped so a line such as "3","4" becomes 3,4 and matches the 1-based
			// keys. A line in any other form never matches a table cell but still adds to the
			// detected count, and duplicate lines collapse in the set.
			detectedCells.add(line.replace("\"", ""));
		}
		in.close();

		// compute precision
		int numDetectedCells = detectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;

		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				if (!inputCell.equals(groundCell) && detectedCells.contains((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
			}
		}

		// An empty file gives NaN precision; with no dirty cells there can be no correct ones, so
		// recall is NaN.
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		
		System.out.println("*******************");
		System.out.println(allViolationCellsFile);
		System.out.println("Number of Dirty cells: " + numDirtyCells);
		System.out.println("Number of Detected cells: " + numDetectedCells);
		System.out.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.out.println("Detection Precision: " + precision);
		System.out.println("Detection Recall: " + recall);
		System.out.println("*******************");
		return detectedCells;
	}

	/**
	 * Scores a ready-made cell set without reading a file; find_Overlaps calls it for each tool
	 * combination and parses the returned "correct,precision,recall" text.
	 */
	public String detectionPRGivenViolationCells(Set<String> detectedCells) throws IOException {
		// compute precision
		int numDetectedCells = detectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;

		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				if (!inputCell.equals(groundCell) && detectedCells.contains((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
			}
		}

		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		
		System.out.println("*******************");
		System.out.println("Number of Dirty cells: " + numDirtyCells);
		System.out.println("Number of Detected cells: " + numDetectedCells);
		System.out.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.out.println("Detection Precision: " + precision);
		System.out.println("Detection Recall: " + recall);
		System.out.println("*******************");
		
		return "" + numCorrectlyDetectedCells + "," + precision + "," + recall;
	}
	
	/**
	 * A repaired table detects a cell by changing it: any position where the output differs from
	 * the input is flagged, whether or not the new value equals the ground value.
	 */
	public HashSet<String> detectionPRGivenOutputDB(String outputDBCSV) {
		HashSet<String> detectedCells = new HashSet<String>();
		InMemoryTable outputTable = new InMemoryTable(outputDBCSV, true);
		// compute precision
		int numDetectedCells = 0;
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;

		// The loops are bounded by the output table's shape, so only positions inside it are
		// counted here as dirty or detected.
		for (int i = 0; i < outputTable.getNumRows(); i++) {
			for (int j = 0; j < outputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				String outputCell = outputTable.getCellValues(i, j);

				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				if (!outputCell.equals(inputCell)) {
					numDetectedCells++;
					detectedCells.add((i + 1) + "," + (j + 1));
				}
				// Correct means changed by the tool and dirty in the input, so a dirty cell
				// repaired to a wrong value still counts as correctly detected.
				if (!outputCell.equals(inputCell) && !inputCell.equals(groundCell)) {
					numCorrectlyDetectedCells++;
				}
			}
		}

		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.out.println("*******************");
		System.out.println(outputDBCSV);
		System.out.println("Number of Dirty cells: " + numDirtyCells);
		System.out.println("Number of Detected cells: " + numDetectedCells);
		System.out.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.out.println("Detection Precision: " + precision);
		System.out.println("Detection Recall: " + recall);
		System.out.println("*******************");
		return detectedCells;
	}

	/**
	 * Writes each dirty cell as row,col,input value,ground value, column by column, so every dirty
	 * cell of the first column comes before those of the second.
	 */
	public void printDirtyCells(String diffFile) throws IOException {
		PrintWriter diff = new PrintWriter(new FileWriter(diffFile));

		for (int j = 0; j < inputTable.getNumCols(); j++) {

			for (int i = 0; i < inputTable.getNumRows(); i++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					diff.println((i + 1) + "," + (j + 1) + "," + inputCell + "," + groundCell);
				}
			}

		}

		diff.close();

	}

	/**
	 * Paths are built by swapping the folder name. For <folder>/ToolOutputCSVFile/x.csv the files
	 * are <folder>/ToolOutputDetectedCells/x_detectedCells.csv and
	 * <folder>/ToolOutputCorrectCells/x_CorrectCells.csv. Those folders must already exist, since
	 * FileWriter does not create directories.
	 */
	private void printDetectedandCorrectlyDetectedCells(String outputDBCSV) throws IOException {
		PrintWriter detectedCells = new PrintWriter(
				new FileWriter(outputDBCSV.replace("ToolOutputCSVFile", "ToolOutputDetectedCells").replace(".csv", "")
						+ "_detectedCells" + ".csv"));

		PrintWriter correctCells = new PrintWriter(
				new FileWriter(outputDBCSV.replace("ToolOutputCSVFile", "ToolOutputCorrectCells").replace(".csv", "")
						+ "_CorrectCells" + ".csv"));
		InMemoryTable outputTable = new InMemoryTable(outputDBCSV, true);

		// This method loops over the input table's shape, while detectionPRGivenOutputDB loops
		// over the output table's shape.
		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				String outputCell = outputTable.getCellValues(i, j);

				if (!outputCell.equals(inputCell)) {
					detectedCells.println((i + 1) + "," + (j + 1));
				}
				if (!outputCell.equals(inputCell) && !inputCell.equals(groundCell)) {
					correctCells.println((i + 1) + "," + (j + 1));
				}
			}
		}

		detectedCells.close();
		correctCells.close();

	}

	/**
	 * Copies the violation file unchanged into the ToolOutputDetectedCells folder, then writes the
	 * subset of its cells that are dirty into the ToolOutputCorrectCells folder.
	 */
	private void printCorrectlyDetectedCells(String violationCellsFile) throws IOException {

		HashSet<String> detectedCells = new HashSet<String>();

		// REPLACE_EXISTING lets a repeated run overwrite an earlier copy instead of failing.
		Files.copy(Paths.get(violationCellsFile),
					Paths.get(violationCellsFile.replace("ToolOutputErrorCells", "ToolOutputDetectedCells")),
					StandardCopyOption.REPLACE_EXISTING);

		BufferedReader in = new BufferedReader(new FileReader(violationCellsFile));
		String line = null;
		while ((line = in.readLine()) != null) {
			// Uses the same quote stripping as detectionPRGivenViolationCells, so both methods
			// match the same lines to cells.
			detectedCells.add(line.replace("\"", ""));
		}
		in.close();

		// Only ".csv" is removed from the name, so x.csv gives x_CorrectCells.csv while x.txt
		// gives x.txt_CorrectCells.csv.
		PrintWriter correctCells = new PrintWriter(
				new FileWriter(violationCellsFile.replace("ToolOutputErrorCells", "ToolOutputCorrectCells").replace(".csv", "")
						+ "_CorrectCells" + ".csv"));

		for (int i = 0; i < inputTable.getNumRows(); i++) {
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell) && detectedCells.contains((i + 1) + "," + (j + 1))) {
					correctCells.println((i + 1) + "," + (j + 1));
				}
			}
		}

		correctCells.close();
	}

	public static void main(String[] args) throws IOException {
		// The dataset folder is taken from the first command-line argument.
		String dataset_dir = args[0];
		aggregate_results(dataset_dir);
	}

	public static void aggregate_results(String dataset_dir) throws IOException {

		// specify the path to the local directory or server directory which
		// contains the results of all tools
		// The following structure is needed: a ground truth file (groundDB.csv),
		// the input file (inputDB.csv), a list of files containing identified errors 
		// (ToolOutputErrorCells subdirectory) and the cleaned repaired data set(s)
		// (ToolOutputCSVFile subdirectory).

		File folder = new File(dataset_dir);
		File[] listOfFiles = folder.listFiles();
		// listFiles returns null for a missing or unreadable folder; an empty list then makes the
		// checks below report groundDB.csv as absent.
		if (listOfFiles == null) listOfFiles = new File[0];

		File groundDB = null;
		File inputDB = null;
		File ToolOutputErrorCellsDir = null;
		File ToolOutputCSVFileDir = null;
		
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().equals("groundDB.csv")) {
				groundDB = listOfFiles[i];
			} else if (listOfFiles[i].isFile() && listOfFiles[i].getName().equals("inputDB.csv")) {
				inputDB = listOfFiles[i];
			} else if (listOfFiles[i].isDirectory() && listOfFiles[i].getName().equals("ToolOutputCSVFile")) {
				ToolOutputCSVFileDir = listOfFiles[i];
			} else if (listOfFiles[i].isDirectory() && listOfFiles[i].getName().equals("ToolOutputErrorCells")) {
				ToolOutputErrorCellsDir = listOfFiles[i];
			}
		}
		// Each missing input ends the run with a message before any table is loaded.
		if(groundDB == null){
			System.err.println("groundDB.csv must be present");
			return;
		}
		if(inputDB == null){
			System.err.println("inputDB.csv must be present");
			return;
		}
		if(ToolOutputCSVFileDir == null){
			System.err.println("ToolOutputCSVFile directory must be present");
			return;
		}
		if(ToolOutputErrorCellsDir == null){
			System.err.println("ToolOutputErrorCells directory must be present");
			return;
		}
		// pr to compare
		PR pr = new PR(groundDB.getAbsolutePath(), inputDB.getAbsolutePath());

		// files containing error cells detected by other tools
		File[] toolOutputErrorFiles = ToolOutputErrorCellsDir.listFiles();
		// Paths are absolute, which lets find_Overlaps strip the folder path from them when it
		// labels tools.
		String[] allViolationCellsFiles = new String[toolOutputErrorFiles.length];
		for (int i = 0; i < toolOutputErrorFiles.length; i++)
			allViolationCellsFiles[i] = toolOutputErrorFiles[i].getAbsolutePath();
		// they are the list of files containing cells with violations

		//repaired outputDBs
		File[] toolOutputCSVFiles = ToolOutputCSVFileDir.listFiles();

		String[] outputDBCSVs = new String[toolOutputCSVFiles.length];
		for (int i = 0; i < toolOutputCSVFiles.length; i++)
			outputDBCSVs[i] = toolOutputCSVFiles[i].getAbsolutePath();
		// they are the list of output repairs from all tools

		pr.find_Overlaps(allViolationCellsFiles, outputDBCSVs, folder);
		// Each k from 1 to 4 adds a line "k,correct,precision,recall". Every call reloads and
		// rescores all tool outputs and prints their per-tool statistics again.
		PrintWriter out = new PrintWriter(
				new FileWriter(folder.getAbsolutePath() + File.separator + "k_precision_recall.csv"));
		for (int k = 1; k < 5; k++) {
			String pcommar = pr.detectionPR_aggregator(allViolationCellsFiles, outputDBCSVs, k, folder);
			out.println(k + "," + pcommar);
		}
	
		out.close();
	}
}
