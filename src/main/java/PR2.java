/*
 * Scores cell-level error detection by comparing each tool's results against a ground-truth table
 * and a dirty input table, both loaded once in the constructor and shared by every method. A cell
 * is dirty when its input value differs from its ground value, and cells are keyed as 1-based
 * "row,col" strings. Tools report either a list of such keys (violation files) or a whole repaired
 * table (output DBs), where any cell changed from the input counts as detected. aggregate_results
 * locates the dataset files and runs find_Overlaps to break detections down by the exact set of
 * tools that found each cell. It then calls detectionPR_aggregator for k from 1 to 4 to score
 * cells found by at least k tools. Results go to standard output or error and to CSV files beside
 * the data.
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

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class PR2 {

	/**
	 * Correct value of each cell, indexed 0-based by row and column like inputTable; every scoring
	 * loop reads it at the input's coordinates, so it must cover at least the input table's rows
	 * and columns.
	 */
	InMemoryTable groundTable;
	InMemoryTable inputTable;
	/**
	 * Path of the input CSV, kept only to name the undetected-errors report written by
	 * detectionPRGiven_ViolationsCellss_OutputDBs.
	 */
	String inputDBCSV;

	PR2(String groundDBCSV, String inputDBCSV) {
		groundTable = new InMemoryTable(groundDBCSV, true);
		System.out.println("input table");
		inputTable = new InMemoryTable(inputDBCSV, true);
		this.inputDBCSV = inputDBCSV;
	}

	/**
	 * Scores only the cells flagged by at least k distinct tools, printing the counts to standard
	 * error and returning "correct,precision,recall"; each per-tool call also prints that tool's
	 * own statistics.
	 */
	public String detectionPR_aggregator(String[] allViolationCellsFiles, String[] outputDBCSVs, int k, File folder)
			throws IOException {
		// Tool ID to the 1-based "row,col" keys that tool flagged.
		Map<Integer, HashSet<String>> toolID2DetectedCells = new HashMap<Integer, HashSet<String>>();

		// Remove bad files from outputDBCSVs and allViolationCellsFiles
		outputDBCSVs = removeBadFiles(outputDBCSVs);
		// Both arrays are filtered before IDs are assigned, so the IDs stay dense and match the
		// indexes of the filtered arrays.
		allViolationCellsFiles = removeBadFiles(allViolationCellsFiles);

		for (int i = 0; i < allViolationCellsFiles.length; i++) {
			toolID2DetectedCells.put(i, detectionPRGivenViolationCells(allViolationCellsFiles[i]));
		}
		for (int i = 0; i < outputDBCSVs.length; i++) {
			// Output-DB tools take the IDs after the violation-file tools, so IDs run from 0 to
			// one less than the tool count. find_Overlaps maps an ID back to its file using the
			// same offset.
			toolID2DetectedCells.put(i + allViolationCellsFiles.length,
					detectionPRGivenOutputDB(outputDBCSVs[i]));
		}

		HashSet<String> detectedCellsByKTools = new HashSet<String>();
		// Inverts the map so each cell knows which tools flagged it; because the values are sets,
		// a tool counts once per cell.
		Map<String, HashSet<Integer>> detectedCell2ToolIDs = new HashMap<String, HashSet<Integer>>();
		for (int toolID : toolID2DetectedCells.keySet()) {
			for (String detectedCell : toolID2DetectedCells.get(toolID)) {
				if (detectedCell2ToolIDs.containsKey(detectedCell))
					detectedCell2ToolIDs.get(detectedCell).add(toolID);
				else {
					HashSet<Integer> toolIDs = new HashSet<Integer>();
					toolIDs.add(toolID);
					detectedCell2ToolIDs.put(detectedCell, toolIDs);
				}
			}
		}
		for (String detectedCell : detectedCell2ToolIDs.keySet()) {
			// Example with k = 2: a cell flagged by tools 0 and 3 has a set of size 2 and is kept,
			// while a cell flagged only by tool 1 is dropped.
			if (detectedCell2ToolIDs.get(detectedCell).size() >= k) {
				detectedCellsByKTools.add(detectedCell);
			}
		}

		HashSet<String> unDetectedErrors = new HashSet<String>();
		int numDetectedCells = detectedCellsByKTools.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		// A dirty cell counts as correctly detected only if its 1-based key is in the thresholded
		// set; the loop walks the input table's dimensions.
		for (int i = 0; i < inputTable.getNumRows(); i++)
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				}
				if (!inputCell.equals(groundCell)
						&& detectedCellsByKTools.contains((i + 1) + "," + (j + 1))) {
					numCorrectlyDetectedCells++;
				}
				if (!inputCell.equals(groundCell)
						&& !detectedCellsByKTools.contains((i + 1) + "," + (j + 1))) {
					unDetectedErrors.add((i + 1) + "," + (j + 1));
				}
			}
		// Both divisions are done in double, so zero detected cells or zero dirty cells give NaN
		// instead of an exception; e.g. 30 correct of 40 detected gives 0.75, and 30 of 60 dirty
		// gives recall 0.5.
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.err.println("************************");
		System.err.println("Number of Dirty cells: " + numDirtyCells);
		System.err.println("Number of Detected cells by at least " + k + " tools: "
				+ numDetectedCells);
		System.err.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.err.println("Detection Precision: " + precision);
		System.err.println("Detection Recall: " + recall);
		System.err.println("************************");
		// aggregate_results prefixes this with k to form one row of k_precision_recall.csv.
		return numCorrectlyDetectedCells + "," + precision + "," + recall;
	}

	/**
	 * Groups every detected cell by the exact set of tools that flagged it, scores each group, and
	 * writes Tool_overlaps.csv with one row per group plus a "Union" row. It also writes
	 * remainingErrors.csv listing dirty cells that no tool flagged, and per-tool detected and
	 * correct cell files.
	 */
	public String find_Overlaps(String[] allViolationCellsFiles, String[] outputDBCSVs, File folder)
			throws IOException {
		{
			Map<Integer, HashSet<String>> toolID2DetectedCells = new HashMap<Integer, HashSet<String>>();
			outputDBCSVs = removeBadFiles(outputDBCSVs);
			allViolationCellsFiles = removeBadFiles(allViolationCellsFiles);

			HashSet<String> unDetectedErrors;
			for (int i = 0; i < allViolationCellsFiles.length; i++) {
				// Writes this tool's side files before scoring it; the derived output paths must
				// point into existing directories, or the writer throws an IOException.
				printCorrectlyDetectedCells(allViolationCellsFiles[i]);
				// for violation file
				toolID2DetectedCells.put(i,
						detectionPRGivenViolationCells(allViolationCellsFiles[i]));
			}
			for (int i = 0; i < outputDBCSVs.length; i++) {
				printDetectedandCorrectlyDetectedCells(outputDBCSVs[i]);
				// for other csv
				toolID2DetectedCells.put(i + allViolationCellsFiles.length,
						detectionPRGivenOutputDB(outputDBCSVs[i]));
			}

			// Same inversion as in detectionPR_aggregator, using primitive int sets for the tool
			// IDs.
			Map<String, TIntSet> detectedCell2ToolIDs = new HashMap<String, TIntSet>();
			for (int toolID : toolID2DetectedCells.keySet()) {
				for (String detectedCell : toolID2DetectedCells.get(toolID)) {
					if (detectedCell2ToolIDs.containsKey(detectedCell))
						detectedCell2ToolIDs.get(detectedCell).add(toolID);
					else {
						TIntSet toolIDs = new TIntHashSet();
						toolIDs.add(toolID);
						detectedCell2ToolIDs.put(detectedCell, toolIDs);
					}
				}
			}

			// Stays open until every undetected dirty cell has been written at the end of the
			// method.
			CSVWriter diff = new CSVWriter(new FileWriter(folder.getAbsoluteFile()
					+ "/remainingErrors.csv"));
			unDetectedErrors = new HashSet<String>();

			// groups detected cells by the exact set of tools that found them
			TObjectIntMap<String> intersection2Size = new TObjectIntHashMap<String>();
			// Holds the cells of each group under the same key as intersection2Size, so each group
			// can be scored on its own.
			Map<String, Set<String>> toolcombination2Cells = new HashMap<String, Set<String>>();
			for (String detectedCell : detectedCell2ToolIDs.keySet()) {
				TIntSet list = detectedCell2ToolIDs.get(detectedCell);
				// The set's text form is the group key, so cells flagged by the same tools share
				// one entry.
				String listStr = list.toString();
				if (intersection2Size.containsKey(listStr)) {
					intersection2Size.increment(listStr);
					toolcombination2Cells.get(listStr).add(detectedCell);
				} else {
					intersection2Size.put(listStr, 1);
					Set<String> newCellSet = new HashSet<String>();
					newCellSet.add(detectedCell);
					toolcombination2Cells.put(listStr, newCellSet);
				}
			}

			CSVWriter overlapwr = new CSVWriter(new FileWriter(
					folder.getAbsolutePath() + File.separator + "Tool_overlaps.csv"));
			// Column header row; each later row holds one group's name, its size and the
			// "correct,precision,recall" fields of its score.
			overlapwr.writeNext("Output combination", "Detected errors",
					"Correctly detected errors", "Precision", "Recall");
			int detectedErrorCount = 0;
			int correctlyDetectedErrorCount = 0;
			double recall = 0.0, precision = 0.0;
			for (String combination : intersection2Size.keySet()) {
				// Strips the braces from the key and splits on commas to recover the numeric tool
				// IDs.
				String[] toolStrList = combination.replace("{", "").replace("}", "").split(",");
				StringBuilder sb = new StringBuilder();
				for (String toolIdAsStr : toolStrList) {
					int toolId = Integer.parseInt(toolIdAsStr);
					String tool = "";
					// IDs at or past the violation-file count belong to output DBs; e.g. with 3
					// violation files, ID 4 maps to outputDBCSVs[1].
					if (toolId >= allViolationCellsFiles.length) {
						// Builds a short tool name by removing the folder path, the subdirectory
						// segment and the extension; e.g. folder /d and file
						// /d/ToolOutputCSVFile/toolA.csv give "toolA".
						tool = outputDBCSVs[toolId - allViolationCellsFiles.length]
								.replace(folder.getAbsolutePath(), "")
								.replace("/ToolOutputCSVFile/", "").replace(".csv", "")
								.replace(".txt", "");
					} else {
						tool = allViolationCellsFiles[toolId]
								.replace(folder.getAbsolutePath(), "")
								.replace("/ToolOutputErrorCells/", "").replace(".csv", "")
								.replace(".txt", "");
					}
					sb.append(tool + " + ");
				}

				// Scores only this group's cells and splits the returned
				// "correct,precision,recall" text into its three fields.
				String[] stats = detectionPRGivenViolationCells(
						toolcombination2Cells.get(combination)).split(",");

				// Removes the trailing " + " separator (3 characters), turning "toolA + toolB + "
				// into "toolA + toolB".
				sb.setLength(sb.length() - 3);
				detectedErrorCount += intersection2Size.get(combination);
				correctlyDetectedErrorCount = Integer.parseInt(stats[0])
						+ correctlyDetectedErrorCount;
				// Summing per-group recall yields the union's recall, because the groups are
				// disjoint and share the dirty-cell denominator; e.g. 5 and 3 correct of 40 dirty
				// give 0.125 + 0.075 = 0.2 = 8/40.
				recall += Double.parseDouble(stats[2]);
				overlapwr.writeNext(sb.toString(),
						String.valueOf(intersection2Size.get(combination)), stats[0], stats[1],
						stats[2]);
				sb.setLength(0);
			}

			// Precision cannot be summed like recall because each group has a different
			// denominator, so it is recomputed from the totals.
			precision = (double) correctlyDetectedErrorCount / detectedErrorCount;
			overlapwr.writeNext("Union", String.valueOf(detectedErrorCount),
					String.valueOf(correctlyDetectedErrorCount), String.valueOf(precision),
					String.valueOf(recall));
			overlapwr.close();

			// records all undetected errors
			unDetectedErrors = new HashSet<String>();
			int numDetectedCells = detectedCell2ToolIDs.size();
			int numDirtyCells = 0;
			int numCorrectlyDetectedCells = 0;
			// Writes each dirty cell that no tool flagged as 1-based row, 1-based column, column
			// name, input value and ground value.
			for (int i = 0; i < inputTable.getNumRows(); i++)
				for (int j = 0; j < inputTable.getNumCols(); j++) {
					String inputCell = inputTable.getCellValues(i, j);
					String groundCell = groundTable.getCellValues(i, j);
					if (!inputCell.equals(groundCell)) {
						numDirtyCells++;
					}
					if (!inputCell.equals(groundCell)
							&& detectedCell2ToolIDs.containsKey((i + 1) + "," + (j + 1))) {
						numCorrectlyDetectedCells++;
					}
					if (!inputCell.equals(groundCell)
							&& !detectedCell2ToolIDs.containsKey((i + 1) + "," + (j + 1))) {
						unDetectedErrors.add((i + 1) + "," + (j + 1));
						diff.writeNext(String.valueOf(i + 1), String.valueOf(j + 1),
								inputTable.getColumnName(j), inputCell, groundCell);
					}

				}

			// Closing flushes the buffered rows to remainingErrors.csv.
			diff.close();
			return null;
		}
	}

	/**
	 * Returns a new array without entries whose path contains ".DS_Store", keeping the original
	 * order; e.g. ["a.csv", "/x/.DS_Store", "b.csv"] becomes ["a.csv", "b.csv"].
	 */
	private String[] removeBadFiles(String[] outputDBCSVs) {
		TIntList badIds = new TIntArrayList();
		for (int i = 0; i < outputDBCSVs.length; i++) {
			if (outputDBCSVs[i].contains(".DS_Store")) {
				badIds.add(i);
			}
		}
		// Sized exactly to the entries that survive, so every slot is filled by the copy loop.
		String[] newList = new String[outputDBCSVs.length - badIds.size()];
		int j = 0;
		for (int i = 0; i < outputDBCSVs.length; i++) {
			if (!badIds.contains(i)) {
				newList[j++] = outputDBCSVs[i];
			}
		}
		return newList;
	}

	/**
	 * Scores the union of every tool's detections, printing counts to standard error. It does not
	 * filter ".DS_Store" entries, so each path must be a readable file.
	 */
	public void detectionPRGiven_ViolationsCellss_OutputDBs(String[] allViolationCellsFiles,
			String[] outputDBCSVs) throws IOException {

		// aggregated values
		HashSet<String> allDetectedCells = new HashSet<String>();
		// Each per-tool call also prints that tool's own statistics to standard output.
		for (String allViolationCellsFile : allViolationCellsFiles) {
			allDetectedCells.addAll(detectionPRGivenViolationCells(allViolationCellsFile));
		}
		for (String outputDBCSV : outputDBCSVs) {
			allDetectedCells.addAll(detectionPRGivenOutputDB(outputDBCSV));
		}

		// records all undetected errors
		HashSet<String> unDetectedErrors = new HashSet<String>();

		int numDetectedCells = allDetectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		for (int i = 0; i < inputTable.getNumRows(); i++)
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
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.err.println("Number of Dirty cells: " + numDirtyCells);
		System.err.println("Number of Detected cells: " + numDetectedCells);
		System.err.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.err.println("Detection Precision: " + precision);
		System.err.println("Detection Recall: " + recall);

		// One line per undetected dirty cell, written as "row,col,input value,ground value" beside
		// the input CSV.
		PrintWriter out = new PrintWriter(new FileWriter(inputDBCSV + "_undetectedErrors.csv"));
		for (String undetectedCell : unDetectedErrors) {
			// Parses the 1-based key back into 0-based indexes for the table lookups.
			int rowID = Integer.valueOf(undetectedCell.split(",")[0]) - 1;
			int colID = Integer.valueOf(undetectedCell.split(",")[1]) - 1;
			out.println(undetectedCell + "," + inputTable.getCellValues(rowID, colID) + ","
					+ groundTable.getCellValues(rowID, colID));
		}

		out.close();
	}

	/**
	 * Reads one key per line and scores that set on its own, printing the statistics and returning
	 * the set for aggregation.
	 */
	public HashSet<String> detectionPRGivenViolationCells(String allViolationCellsFile)
			throws IOException {
		HashSet<String> detectedCells = new HashSet<String>();
		BufferedReader in = new BufferedReader(new FileReader(allViolationCellsFile));
		String line = null;
		while ((line = in.readLine()) != null) {
			// Quotes are stripped so a line such as "3","5" becomes the key 3,5 and matches the
			// keys built by the scoring loops.
			detectedCells.add(line.replace("\"", ""));
		}
		in.close();

		int numDetectedCells = detectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		for (int i = 0; i < inputTable.getNumRows(); i++)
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
		// Keys that fall outside the table or are malformed still count as detected but never as
		// correct, which lowers precision.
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
	 * Same scoring for a set already in memory; find_Overlaps uses it for each tool-combination
	 * group.
	 */
	public String detectionPRGivenViolationCells(Set<String> detectedCells) throws IOException {

		int numDetectedCells = detectedCells.size();
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		for (int i = 0; i < inputTable.getNumRows(); i++)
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
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.out.println("*******************");
		System.out.println("Number of Dirty cells: " + numDirtyCells);
		System.out.println("Number of Detected cells: " + numDetectedCells);
		System.out.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.out.println("Detection Precision: " + precision);
		System.out.println("Detection Recall: " + recall);
		System.out.println("*******************");
		// Double text never contains a comma, so callers can split this result on commas into
		// exactly three fields.
		return numCorrectlyDetectedCells + "," + precision + "," + recall;
	}

	/**
	 * Counts the output cells that still differ from ground and prints that count and its ratio to
	 * all the cells compared, looping over the output table's dimensions.
	 */
	public HashSet<String> Cleanlyness(String outputDBCSV) {
		HashSet<String> detectedCells = new HashSet<String>();
		InMemoryTable outputTable = new InMemoryTable(outputDBCSV, true);

		int numCells = 0;
		int uncleanCells = 0;
		for (int i = 0; i < outputTable.getNumRows(); i++)
			for (int j = 0; j < outputTable.getNumCols(); j++) {
				String groundCell = groundTable.getCellValues(i, j);
				String outputCell = outputTable.getCellValues(i, j);
				numCells++;

				if (!outputCell.equals(groundCell)) {
					uncleanCells++;
				}
			}
		System.out.println("Number of cells that need yet to be cleaned: " + uncleanCells);
		System.out.println("Dirtyness ratio: " + (double) uncleanCells / numCells);
		return detectedCells;
	}

	/**
	 * Treats every cell a tool changed from the input as detected, prints a detailed breakdown,
	 * and returns the 1-based keys of the changed cells.
	 */
	public HashSet<String> detectionPRGivenOutputDB(String outputDBCSV) {
		HashSet<String> detectedCells = new HashSet<String>();
		InMemoryTable outputTable = new InMemoryTable(outputDBCSV, true);
		int numDetectedCells = 0;
		int numDirtyCells = 0;
		int numCorrectlyDetectedCells = 0;
		int wronglyCleanedCells = 0;
		int destroyedCleanliness = 0;
		int undetectedCells = 0;

		for (int i = 0; i < outputTable.getNumRows(); i++)
			for (int j = 0; j < outputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				String outputCell = outputTable.getCellValues(i, j);
				// Each cell is either dirty in the input or, if clean, counted as destroyed when
				// the tool changed it away from the ground value.
				if (!inputCell.equals(groundCell)) {
					numDirtyCells++;
				} else if (!outputCell.equals(groundCell)) {
					destroyedCleanliness++;
				}

				// Example: input "NY", ground "New York" and output "NYC" is detected, correctly
				// detected and wrongly cleaned, because the output still differs from ground.
				if (!outputCell.equals(inputCell)) {
					numDetectedCells++;
					if (!outputCell.equals(groundCell) && !inputCell.equals(groundCell)) {
						wronglyCleanedCells++;
					}
					detectedCells.add((i + 1) + "," + (j + 1));
				} else if (!outputCell.equals(groundCell)) {
					undetectedCells++;
				}

				// Any change to a dirty cell counts as correct detection, whether or not the new
				// value matches ground.
				if (!outputCell.equals(inputCell) && !inputCell.equals(groundCell)) {
					numCorrectlyDetectedCells++;
				}

			}
		double precision = (double) numCorrectlyDetectedCells / numDetectedCells;
		double recall = (double) numCorrectlyDetectedCells / numDirtyCells;
		System.out.println("*******************");
		System.out.println(outputDBCSV);
		System.out.println("Number of dirty cells: " + numDirtyCells);
		System.out.println("Number of detected cells: " + numDetectedCells);
		System.out.println("Number of Correctly Detected cells: " + numCorrectlyDetectedCells);
		System.out.println("Detection Precision: " + precision);
		System.out.println("Detection Recall: " + recall);
		System.out.println("Destroyed clean cells: " + destroyedCleanliness);
		System.out.println("Wrongly cleaned cells: " + wronglyCleanedCells);
		System.out.println("Undetected cells: " + undetectedCells);
		// The three counts are disjoint and together cover every cell whose output still differs
		// from ground.
		System.out.println("Number of cells that need yet to be cleaned: "
				+ (undetectedCells + wronglyCleanedCells + destroyedCleanliness));
		System.out.println("*******************");
		return detectedCells;
	}

	/**
	 * Writes every dirty cell as "row,col,input value,ground value" with 1-based positions,
	 * ordered column by column.
	 */
	public void printDirtyCells(String diffFile) throws IOException {
		PrintWriter diff = new PrintWriter(new FileWriter(diffFile));
		for (int j = 0; j < inputTable.getNumCols(); j++)
			for (int i = 0; i < inputTable.getNumRows(); i++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell))
					diff.println((i + 1) + "," + (j + 1) + "," + inputCell + "," + groundCell);
			}
		diff.close();
	}

	/**
	 * Writes two files per output DB by swapping the ToolOutputCSVFile segment of its path: every
	 * changed cell, and the changed cells that were dirty.
	 */
	private void printDetectedandCorrectlyDetectedCells(String outputDBCSV) throws IOException {
		PrintWriter detectedCells = new PrintWriter(new FileWriter(outputDBCSV
				.replace("ToolOutputCSVFile", "ToolOutputDetectedCells").replace(".csv", "")
				+ "_detectedCells.csv"));
		PrintWriter correctCells = new PrintWriter(new FileWriter(outputDBCSV
				.replace("ToolOutputCSVFile", "ToolOutputCorrectCells").replace(".csv", "")
				+ "_CorrectCells.csv"));
		InMemoryTable outputTable = new InMemoryTable(outputDBCSV, true);
		for (int i = 0; i < inputTable.getNumRows(); i++)
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				String outputCell = outputTable.getCellValues(i, j);
				// A changed cell is written to the detected file; only if its input was also dirty
				// does it go to the correct file as well.
				if (!outputCell.equals(inputCell)) {
					detectedCells.println((i + 1) + "," + (j + 1));
				}
				if (!outputCell.equals(inputCell) && !inputCell.equals(groundCell)) {
					correctCells.println((i + 1) + "," + (j + 1));
				}

			}
		detectedCells.close();
		correctCells.close();
	}

	/**
	 * Copies the violation file into ToolOutputDetectedCells, overwriting any earlier copy, then
	 * writes the flagged cells that are dirty to ToolOutputCorrectCells.
	 */
	private void printCorrectlyDetectedCells(String violationCellsFile) throws IOException {
		HashSet<String> detectedCells = new HashSet<String>();
		Files.copy(Paths.get(violationCellsFile),
				Paths.get(violationCellsFile.replace("ToolOutputErrorCells", "ToolOutputDetectedCells")),
				StandardCopyOption.REPLACE_EXISTING);

		BufferedReader in = new BufferedReader(new FileReader(violationCellsFile));
		String line = null;

		while ((line = in.readLine()) != null) {
			detectedCells.add(line.replace("\"", ""));
		}
		in.close();
		PrintWriter correctCells = new PrintWriter(new FileWriter(violationCellsFile
				.replace("ToolOutputErrorCells", "ToolOutputCorrectCells").replace(".csv", "")
				+ "_CorrectCells.csv"));
		for (int i = 0; i < inputTable.getNumRows(); i++)
			for (int j = 0; j < inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);
				if (!inputCell.equals(groundCell) && detectedCells.contains((i + 1) + "," + (j + 1))) {
					correctCells.println((i + 1) + "," + (j + 1));
				}

			}

		correctCells.close();
	}

	/**
	 * Expects the output DB path as the first argument and support.zip in the working directory.
	 */
	public static void main(String[] args) throws IOException {
		String source = "support.zip";
		String access = "<ZIP_PASSWORD>";
		String filename = "parameters.csv";
		String outputDBCSV = args[0];
		try {
			ZipFile zipFile = new ZipFile(source);
			// A password is set only when the archive reports encryption.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(access);
			}
			// Extracts into the working directory, so parameters.csv is read from there next.
			zipFile.extractAll(".");
		} catch (ZipException e) {
			throw new IOException(e);
		}
		// The extracted parameters.csv is used as the ground table, and inputDB.csv in the working
		// directory as the input.
		PR2 pr = new PR2(filename, "inputDB.csv");
		// Deleted right after both tables are built, so the extracted file does not stay on disk.
		Files.delete(new File(filename).toPath());

		pr.detectionPRGivenOutputDB(outputDBCSV);
		System.out.println();
	}

	/**
	 * Locates the dataset files in the top level of dataset_dir, then runs the overlap analysis
	 * and the k-threshold scoring, writing k_precision_recall.csv there.
	 */
	public static void aggregate_results(String dataset_dir) throws IOException {

		File folder = new File(dataset_dir);
		File[] listOfFiles = folder.listFiles();
		// A missing or unreadable directory is treated as empty, so the groundDB.csv message below
		// is printed.
		if (listOfFiles == null) listOfFiles = new File[0];
		File groundDB = null;
		File inputDB = null;
		File ToolOutputErrorCellsDir = null;
		File ToolOutputCSVFileDir = null;

		// Only the top level is scanned; names must match exactly, including case.
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				if (listOfFiles[i].getName().equals("groundDB.csv")) {
					groundDB = listOfFiles[i];
				} else if (listOfFiles[i].getName().equals("inputDB.csv")) {
					inputDB = listOfFiles[i];
				}
			} else if (listOfFiles[i].isDirectory()) {
				if (listOfFiles[i].getName().equals("ToolOutputCSVFile")) {
					ToolOutputCSVFileDir = listOfFiles[i];
				} else if (listOfFiles[i].getName().equals("ToolOutputErrorCells")) {
					ToolOutputErrorCellsDir = listOfFiles[i];
				}
			}
		}
		// Only the first missing item is reported before returning.
		if (groundDB == null) {
			System.err.println("groundDB.csv must be present");
			return;
		} else if (inputDB == null) {
			System.err.println("inputDB.csv must be present");
			return;
		} else if (ToolOutputCSVFileDir == null) {
			System.err.println("ToolOutputCSVFile directory must be present");
			return;
		} else if (ToolOutputErrorCellsDir == null) {
			System.err.println("ToolOutputErrorCells directory must be present");
			return;
		}

		PR2 pr = new PR2(groundDB.getAbsolutePath(), inputDB.getAbsolutePath());
		File[] toolOutputErrorFiles = ToolOutputErrorCellsDir.listFiles();
		// listFiles gives no guaranteed order, so tool IDs, and the order of groups in
		// Tool_overlaps.csv, may differ between runs.
		String[] allViolationCellsFiles = new String[toolOutputErrorFiles.length];
		for (int i = 0; i < toolOutputErrorFiles.length; i++) {
			allViolationCellsFiles[i] = toolOutputErrorFiles[i].getAbsolutePath();
		}
		File[] toolOutputCSVFiles = ToolOutputCSVFileDir.listFiles();
		String[] outputDBCSVs = new String[toolOutputCSVFiles.length];
		for (int i = 0; i < toolOutputCSVFiles.length; i++) {
			outputDBCSVs[i] = toolOutputCSVFiles[i].getAbsolutePath();
		}

		pr.find_Overlaps(allViolationCellsFiles, outputDBCSVs, folder);
		PrintWriter out = new PrintWriter(new FileWriter(folder.getAbsolutePath() + File.separator
				+ "k_precision_recall.csv"));
		// Writes one row per k from 1 to 4 in the form "k,correct,precision,recall".
		for (int k = 1; k < 5; k++) {
			String pcommar = pr.detectionPR_aggregator(allViolationCellsFiles, outputDBCSVs, k,
					folder);
			out.println(k + "," + pcommar);
		}
		out.close();
	}
}
