/*
 * Simulates validating the output of several error-detection tools under a precision threshold,
 * and reports how many cells get checked and how many of them are true errors. The main path,
 * driven by main, reads each tool's detected-cell file and the correct-cell files from a dataset
 * folder. It samples a fraction of each tool's cells to estimate its precision, then compares
 * validating every tool above the threshold against a greedy order that repeatedly takes the most
 * precise tool and strips its cells from the others. A second family of methods works from a
 * tool-overlap table instead: analyze must run first to fill the per-row lists and per-tool counts
 * that checkStatus, simulateOrder, simulateEntropyMaximization and the permutation methods read.
 */
import com.google.common.collect.Collections2;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Simulation {
	
	// tolerance when comparing a precision against the threshold
	private static final double EPS = -0.00001;
	String precisionTablePath;
	InMemoryTable precisionTable;
	/**
	 * Column positions in each precisionTable row: tool names, detected count, correct count and
	 * row precision.
	 */
	int tools_idx;
	int detect_idx;
	int correct_idx;
	int precision_idx;
	/**
	 * cost is charged per validated cell and value earned per correct cell; delta is the precision
	 * cutoff the table-based simulations use.
	 */
	double cost;
	double value;
	double delta;
	
	//all the statistic tables
	ArrayList<Pair<String, Double>> valid_tools;
	/**
	 * all_tools holds every tool with its precision from analyze, while valid_tools keeps only
	 * those above delta.
	 */
	ArrayList<Pair<String, Double>> all_tools;
	/**
	 * tool_comb, tool_detected_error and tool_correct_error are parallel lists indexed by table
	 * row, so position j in each describes the same row.
	 */
	ArrayList<HashSet<String>> tool_comb;
	ArrayList<Integer> tool_detected_error;
	ArrayList<Integer> tool_correct_error;
	/**
	 * Maps a tool name to (detected, correct) summed over every row that names it;
	 * simulateEntropyMaximization subtracts from these pairs and removes entries.
	 */
	Map<String, Pair<Integer, Integer>> precisions;
	
	/**
	 * The table is loaded eagerly here, but every statistic collection stays empty until analyze
	 * runs.
	 */
	public Simulation (String precisionTablePath, double cost, double value, double delta) throws IOException{
		this.precisionTablePath = precisionTablePath;
		//load the precisionTable
		this.precisionTable = new InMemoryTable(precisionTablePath, true, true);
		this.cost = cost;
		this.value = value;
		this.delta = delta;
		this.tools_idx = 0;
		this.detect_idx = 1;
		this.correct_idx = 2;
		this.precision_idx = 3;
		
		//all the statitstic variables
		this.valid_tools = new ArrayList<Pair<String, Double>>();
		this.all_tools = new ArrayList<>();
		this.tool_comb = new ArrayList<>();
		this.tool_detected_error = new ArrayList<>();
		this.tool_correct_error = new ArrayList<>();
		this.precisions = new HashMap<>();
	}
	
	/**
	 * Returns a copy without the entries containing ".DS_Store", in the same order; the first pass
	 * counts them so the result array can be sized exactly.
	 */
	private String[] removeBadFiles(String[] outputDBCSVs) {
	    TIntList badIds = new TIntArrayList();
	    
	    for (int i = 0; i < outputDBCSVs.length; i++) {
	      if (outputDBCSVs[i].contains(".DS_Store")) {
	        badIds.add(i);
	      }
	    }
	    
	    String[] newList = new String[outputDBCSVs.length - badIds.size()];
	    int j = 0;
	    for (int i = 0; i < outputDBCSVs.length; i++)
	      if (!badIds.contains(i))
	        newList[j++] = outputDBCSVs[i];
	    return newList;
	  }
	
	
	/**
	 * Reads every line of the given file as one cell.
	 * @throws IOException
	 */
	public HashSet<String> detectionPRGivenViolationCells(String allViolationCellsFile)
	    throws IOException {
		// Duplicate lines collapse into one entry, and an empty file gives an empty set.
		HashSet<String> detectedCells = new HashSet<>();
	    BufferedReader in = new BufferedReader(new FileReader(allViolationCellsFile));
	    String line = null;
	    while ((line = in.readLine()) != null) {
	      	detectedCells.add(line);
	    }
	    in.close();
	    return detectedCells;
	}
	
	/**
	 * th is the precision threshold and RATIO the fraction of each tool's cells sampled; the
	 * caller prints the threshold first, and this method finishes each writer's line with six
	 * numbers.
	 */
	public void sampling(String output_dir, double th, double RATIO, PrintWriter union_writer, PrintWriter order_writer) throws IOException {
		
	    File folder = new File(output_dir);
	    File[] listOfFiles = folder.listFiles();
	    File DetectedDir = null;
	    File CorrectDir = null;

	    for (int i = 0; i < listOfFiles.length; i++) {
	      if (listOfFiles[i].isDirectory()) {
	        if (listOfFiles[i].getName().equals("ToolOutputCorrectCells")) {
	        	CorrectDir = listOfFiles[i];
	        } else if (listOfFiles[i].getName().equals("ToolOutputDetectedCells")) {
	        	DetectedDir = listOfFiles[i];
	        }
	      }
	    }
    
	    // Returning here writes nothing to either writer.
	    if (CorrectDir == null) {
	      System.err.println("ToolOutputCorrectCells directory must be present");
	      return;
	    }
	    
	    if (DetectedDir == null) {
		      System.err.println("ToolOutputErrorCells directory must be present");
		      return;
	    }
    
	    File[] DetectedFiles = DetectedDir.listFiles();
	    String[] detectedCellsFiles = new String[DetectedFiles.length];
	    for (int i = 0; i < DetectedFiles.length; i++) {
	    	detectedCellsFiles[i] = DetectedFiles[i].getAbsolutePath();
	    }
    
	    File[] CorrectFiles = CorrectDir.listFiles();
	    String[] correctCellsFiles = new String[CorrectFiles.length];
	    for (int i = 0; i < CorrectFiles.length; i++) {
	    	correctCellsFiles[i] = CorrectFiles[i].getAbsolutePath();
	    }
	    
	    Map<String, HashSet<String>> tool2DetectedCells = new HashMap<>();
	    HashSet<String> partialTruth = new HashSet<>();
	    HashSet<String> simpleUnion = new HashSet<>();
	    ArrayList<String> tool_names = new ArrayList<>();
	    // The .DS_Store entries are dropped before numTools is taken from the correct-cell list.
	    detectedCellsFiles = removeBadFiles(detectedCellsFiles);
	    correctCellsFiles = removeBadFiles(correctCellsFiles);
	    int numTools = correctCellsFiles.length;
	    
	    // Each detected file's name serves as the tool name, and all detected cells are also
	    // gathered into simpleUnion.
	    for (int i = 0; i < detectedCellsFiles.length; i++) {
	    	HashSet<String> nowDetected = detectionPRGivenViolationCells(detectedCellsFiles[i]);
	    	String toolName = new File(detectedCellsFiles[i]).getName();
	    	tool2DetectedCells.put(toolName, nowDetected);
	    	tool_names.add(toolName);
	    	simpleUnion.addAll(nowDetected);
	    }
	    
	    // partialTruth, the union of every correct-cell file, is the reference each overlap count
	    // is measured against.
	    for (int i =0; i < correctCellsFiles.length; i++) {
	    	partialTruth.addAll(detectionPRGivenViolationCells(correctCellsFiles[i]));
	    }
	    
	    //do sampling
	    Random random = new Random();
	    HashSet<String> sampleUnion = new HashSet<>();
	    HashMap<String, HashSet<String>> toolSampleCells = new HashMap<>();
	    // Random distinct positions are drawn until their count reaches detectedNum * RATIO, i.e.
	    // the ceiling; e.g. 45 cells at 0.05 gives 2.25, so 3 positions are drawn.
	    for (int i = 0; i <numTools; i++) {
	    	HashSet<String> samples = new HashSet<>();
	    	HashSet<Integer> sampleIdx = new HashSet<>();
	    	int detectedNum = tool2DetectedCells.get(tool_names.get(i)).size();
	    	while (sampleIdx.size() < detectedNum * RATIO) {
	    		sampleIdx.add(random.nextInt(detectedNum));
	    	}
	    	
	    	// Positions refer to the HashSet's iteration order, so the cell at each drawn position
	    	// in that walk is kept.
	    	int idx = 0;
	    	for (String cell : tool2DetectedCells.get(tool_names.get(i))) {
	    		if (sampleIdx.contains(idx)) {
	    			samples.add(cell);
	    		}
	    		idx++;
	    	}
	    	toolSampleCells.put(tool_names.get(i), samples);
	    	sampleUnion.addAll(samples);
	    }
	    
	  //do the evaluation directly
	    HashSet<String> allToDetect = new HashSet<>();
	    // A tool whose sample precision passes contributes all of its detected cells, not just the
	    // sample; an empty sample gives 0/0 = NaN, which fails the comparison.
	    for (int i = 0; i < numTools; i++) {
	    	double toolPrecision = GetOverlapNum(toolSampleCells.get(tool_names.get(i)), partialTruth) * 1.0 / toolSampleCells.get(tool_names.get(i)).size();
	    	if (toolPrecision - th >= EPS){
	    		allToDetect.addAll(tool2DetectedCells.get(tool_names.get(i)));
	    	}
	    }
	    
	    
	    int allTrueErrors = GetOverlapNum(allToDetect, partialTruth);
	    
	    // Fields: cells validated, true errors among them, union of all detections, truth size and
	    // sample size.
	    union_writer.print(" " + allToDetect.size() + " " + allTrueErrors + " " + simpleUnion.size() + " " + partialTruth.size() + " " + sampleUnion.size());
	    
	    // The sampled cells were inspected too, so the last field counts them along with the
	    // validated cells.
	    allToDetect.addAll(sampleUnion);
	    union_writer.println(" " + allToDetect.size());
	  	  
	    double all_true = 0;
	    HashSet<String> all_validates = new HashSet<>();
	    
	    List<Pair<String, Double>> order_tools = new ArrayList<>();
	    System.out.println("Simulate Entropy Maximization: ");
	    
	    // Each round re-estimates every tool's precision from its remaining sample cells,
	    // validates the best tool's remaining cells, and stops when no samples remain or the best
	    // falls below th.
	    while (true) {
	    	order_tools.clear();
	    	for (int i =0; i < numTools; i++) {
	    		HashSet<String> sampleCells = toolSampleCells.get(tool_names.get(i));
	    		if (!sampleCells.isEmpty()) {
	    			double toolPrecision = GetOverlapNum(sampleCells, partialTruth) * 1.0  / sampleCells.size();
	    			order_tools.add(new Pair<String, Double>(tool_names.get(i), toolPrecision));
	    		}
	    	}
	    	
	    	if (order_tools.isEmpty()) {
	    		break;
	    	}
	    	
	    	Collections.sort(order_tools, new Comparator<Pair<String, Double> >()
		    {
		        public int compare( Pair<String, Double>  p1, Pair<String, Double> p2 )
		        {
		            return (p2.second.compareTo(p1.second));
		        }
		       });
	    	
	    	System.out.print("The Ordering Now Is: ");
	    	for (Pair<String, Double> pair : order_tools) {
	    		System.out.print(pair.first + ": " + pair.second + ", ");
	    	}
	    	System.out.println(".");
	    	
	    	// After the descending sort the first tool is the best, so if it fails the threshold
	    	// every other tool does too.
	    	Pair<String, Double> selectedTool = order_tools.get(0);
	    	int tool_validates = 0;
	    	int tool_true = 0;

	    	if (selectedTool.second - th >= EPS) {
	    		// A copy is iterated because the inner loop removes each cell from every tool's
	    		// set, including this one, which would break iteration over the original.
	    		HashSet<String> toolDetectedCells =new HashSet<>( tool2DetectedCells.get(selectedTool.first));
	    		tool_validates += toolDetectedCells.size();
	       		all_validates.addAll(toolDetectedCells);
	    		for (String string : toolDetectedCells) {
	    			if (partialTruth.contains(string)) {
	    				tool_true ++;
	    				all_true ++;
	    			}
	    			
	    			//remove all the entry
	    			for (String name : tool_names) {
	    				tool2DetectedCells.get(name).remove(string);
	    				toolSampleCells.get(name).remove(string);
	    			}
	    		}		
	    	}else {
	    		break;
	    	}
	    }
	    // Because each cell is validated at most once, the overlap recount should equal the
	    // running total.
	    System.out.println(" should be same" + GetOverlapNum(all_validates, partialTruth) + " == " + all_true);
	    // The order file gets the same field layout as the union file, for the greedy order.
	    order_writer.print(" " + all_validates.size() + " " + all_true + " " + simpleUnion.size() + " " + partialTruth.size()+ " " + sampleUnion.size());

	    all_validates.addAll(sampleUnion);
	    order_writer.println(" " + all_validates.size());
	}
	
	  
	/**
	 * Counts elements of the first set found in the second; the cost grows with the first set's
	 * size.
	 */
	private int GetOverlapNum(HashSet<String> hashSet, HashSet<String> partialTruth) {
		int count = 0;
		for(String string : hashSet) {
			if (partialTruth.contains(string)) count++;
		}
		return count;
	}


	/**
	 * The tool column is split on runs of spaces or plus signs, so "A+B C" gives A, B and C, and
	 * the row's counts are added to each of them.
	 */
	public void analyze() throws IOException {
		for (int i = 0; i < precisionTable.getNumRows(); i++) {
			String[] tools = precisionTable.getCellValues(i, tools_idx).split("[ +]+");
			int detectederror = Integer.valueOf(precisionTable.getCellValues(i, detect_idx));
			int correcterror = Integer.valueOf(precisionTable.getCellValues(i, correct_idx));
			
			tool_detected_error.add(detectederror);
			tool_correct_error.add(correcterror);
			HashSet<String> hashSet = new HashSet<>();
			for (int j = 0; j < tools.length; j++) {
				hashSet.add(tools[j]);
				if (!precisions.containsKey(tools[j])) {
					precisions.put(tools[j], new Pair<Integer, Integer>(detectederror, correcterror));
				}
				else {
					Pair<Integer, Integer> pair = precisions.get(tools[j]);
					pair.first = pair.first + detectederror;
					pair.second = pair.second + correcterror;
				}
			}
			
			tool_comb.add(hashSet);
		}
		
		
		for (Map.Entry<String, Pair<Integer, Integer>> entry : precisions.entrySet()) {
			// Precision is correct over detected summed across rows; e.g. rows (10, 8) and (5, 1)
			// give 9 / 15 = 0.6, and only a precision strictly above delta makes a tool valid.
			double pre = (double)entry.getValue().second / entry.getValue().first;
			if (pre > delta) {
				valid_tools.add(new Pair<String, Double>(entry.getKey(), pre));
			}
			all_tools.add(new Pair<String, Double>(entry.getKey(), pre));
		}
		
		System.out.println();
	}
	
	/**
	 * Prints the collections analyze fills, so it shows empty lists if called before analyze.
	 */
	public void checkStatus() {
		System.out.println("=========== START CHECKING STATUS ===========");
		System.out.println("Validate Tools:");
		for (Pair<String, Double> pair : valid_tools) {
			System.out.println(pair.first + " " + pair.second);
		}
		System.out.println();
		
		System.out.println("All Tools:");
		for (Pair<String, Double> pair : all_tools) {
			System.out.println(pair.first + " " + pair.second);
		}
		
		System.out.println();
		
		System.out.println("Detected Errors:");
		for (Integer integer : tool_detected_error) {
			System.out.println(integer);
		}
		
		System.out.println();
		
		System.out.println("Correct Errors:");
		for (Integer integer : tool_correct_error) {
			System.out.println(integer);
		}
		
		System.out.println();
		
		System.out.println("Tools Combinations:");
		for (HashSet<String> hashSet : tool_comb) {
			System.out.print(hashSet.size() + " ");
			for (String cell : hashSet) {
				System.out.print(cell + " ");
			}
			System.out.println();
		}
		
		System.out.println("=========== FINISHED CHECKING STATUS ===========");

	}
	
	/**
	 * Counts every row whose own precision column is at least delta, ignoring tool order; prints
	 * value minus cost and returns "value cost".
	 */
	public String simulateSlice() throws IOException {
		double all_cost = 0;
		double all_value = 0;

		for (int i = 0; i < precisionTable.getNumRows(); i++) {
			int detectederror = Integer.valueOf(precisionTable.getCellValues(i, detect_idx));
			int correcterror = Integer.valueOf(precisionTable.getCellValues(i, correct_idx));
			double tools_precision = Double.valueOf(precisionTable.getCellValues(i, precision_idx));
			if (tools_precision >= delta) {
				all_cost += detectederror * cost;
				all_value += correcterror * value;
			}					
		}
		
		System.out.print(" " + (all_value - all_cost));
		return all_value + " " + all_cost;
	}
	
	/**
	 * The sort is in place, so later permutation runs start from this descending order.
	 */
	public String simulatePrecisionDescending() throws IOException {		
		Collections.sort(valid_tools, new Comparator<Pair<String, Double> >()
	    {
	        public int compare( Pair<String, Double>  p1, Pair<String, Double> p2 )
	        {
	            return (p2.second.compareTo(p1.second));
	        }
	       });
		return simulateOrder(valid_tools);
	}
	
	/**
	 * Each row goes to the first tool in the list that appears in it; e.g. with order B, A, a row
	 * naming A and B is charged to B and skipped for A. Returns "value cost validated correct".
	 */
	public String simulateOrder( List<Pair<String, Double>> order_tools) throws IOException {
		double all_cost = 0;
		double all_value = 0;
		double all_correct = 0;
		double all_validates = 0;
	
		ArrayList<Boolean> slice_visited = new ArrayList<>();
		for (int i = 0; i < precisionTable.numRows; i++) {
			slice_visited.add(false);
		}
		
		for (int i = 0; i < order_tools.size(); i++) {
			double tool_cost = 0;
			double tool_value = 0;
			
			double tool_correct = 0;
			double tool_validates = 0;
			
			for (int j = 0; j < precisionTable.numRows; j++) {
				if (slice_visited.get(j) == false && tool_comb.get(j).contains(order_tools.get(i).first)) {
					slice_visited.set(j, true);
					all_cost += tool_detected_error.get(j) * cost;
					tool_cost += tool_detected_error.get(j) * cost;
					
					all_validates += tool_detected_error.get(j);
					tool_validates += tool_detected_error.get(j);
					
					all_value += tool_correct_error.get(j) * value;
					tool_value += tool_correct_error.get(j) * value;
					
					all_correct += tool_correct_error.get(j);
					tool_correct += tool_correct_error.get(j);
				}
			}
			
		
		}
		
		
		System.out.print(" " + all_validates +" " + all_correct + " " + (all_validates == 0 ? 0 : all_correct * 1.0 / all_validates) );
		return all_value + " " + all_cost + " " + all_validates + " " + all_correct;
	}

	/**
	 * Needs analyze first and consumes precisions, so analyze has to be run again before any later
	 * use of those counts.
	 */
	public String simulateEntropyMaximization() throws IOException {
		double all_cost = 0;
		double all_value = 0;
		double all_correct = 0;
		double all_validates = 0;
		List<Pair<String, Double>> order_tools = new ArrayList<>();
		ArrayList<Boolean> slice_visited = new ArrayList<>();
		
		for (int i = 0; i < precisionTable.numRows; i++) {
			slice_visited.add(false);
		}
		
		while (true) {
			order_tools.clear();
			for (Map.Entry<String, Pair<Integer, Integer>> entry : precisions.entrySet()) {
				// A tool whose rows were all claimed has no precision left and is passed over.
				if (entry.getValue().first == 0) continue;
				double pre = (double)entry.getValue().second / entry.getValue().first;
				order_tools.add(new Pair<String, Double>(entry.getKey(), pre));
			}
			if (order_tools.isEmpty()) {
				break;
			}
			Collections.sort(order_tools, new Comparator<Pair<String, Double> >()
		    {
		        public int compare( Pair<String, Double>  p1, Pair<String, Double> p2 )
		        {
		            return (p2.second.compareTo(p1.second));
		        }
		    });
		    Pair<String, Double> selectedTool = order_tools.get(0);
			double tool_cost = 0;
			double tool_value = 0;
			// The loop stops once the best remaining precision is below delta, leaving any
			// remaining rows unclaimed.
			if (selectedTool.second >= delta) {
				for (int j = 0; j < precisionTable.numRows; j++) {
					if (slice_visited.get(j) == false && tool_comb.get(j).contains(selectedTool.first)) {
						slice_visited.set(j, true);
						all_cost += tool_detected_error.get(j) * cost;
						tool_cost += tool_detected_error.get(j) * cost;
						
						all_validates += tool_detected_error.get(j);
						
						all_value += tool_correct_error.get(j) * value;
						tool_value += tool_correct_error.get(j) * value;
						
						all_correct += tool_correct_error.get(j);
												
						// Subtracting the claimed row from every tool it names keeps each
						// precision based only on unclaimed rows.
						for (String tool_name : tool_comb.get(j)) {
							Pair<Integer, Integer> pair = precisions.get(tool_name);
							pair.second = pair.second - tool_correct_error.get(j);
							pair.first = pair.first - tool_detected_error.get(j);
						}

					}
				}
			}
			else break;
			// Dropping the selected tool means it can never be chosen twice.
			precisions.remove(selectedTool.first);
		}

		System.out.print(" " + all_validates +" " + all_correct + " " + (all_validates == 0 ? 0 : all_correct * 1.0 / all_validates) );
		return all_value + " " + all_cost;
	}
	
	/**
	 * Like simulateOrder, but a tool claims its unclaimed rows only when their combined precision
	 * is at least delta; returns "value cost".
	 */
	public String simulatePartialSlice(List<Pair<String, Double>> order_tools) throws IOException {
		double all_cost = 0;
		double all_value = 0;
	
		ArrayList<Boolean> slice_visited = new ArrayList<>();
		for (int i = 0; i < precisionTable.numRows; i++) {
			slice_visited.add(false);
		}
		for (int i = 0; i < order_tools.size(); i++) {
			double tool_cost = 0;
			double tool_value = 0;
			int detected_num = 0;
			int correct_num = 0;
			for (int j = 0; j < precisionTable.numRows; j++) {
				if (slice_visited.get(j) == false && tool_comb.get(j).contains(order_tools.get(i).first)) {
					detected_num += tool_detected_error.get(j);
					correct_num += tool_correct_error.get(j);
				}
			}
			// When no unclaimed rows name the tool, 0/0 gives NaN and the comparison below fails,
			// so the tool is skipped.
			double partial_pre = (double)correct_num / detected_num;
			if (partial_pre >= delta) {
				for (int j = 0; j < precisionTable.numRows; j++) {
					if (slice_visited.get(j) == false && tool_comb.get(j).contains(order_tools.get(i).first)) {
						slice_visited.set(j, true);
						all_cost += tool_detected_error.get(j) * cost;
						tool_cost += tool_detected_error.get(j) * cost;
						
						all_value += tool_correct_error.get(j) * value;
						tool_value += tool_correct_error.get(j) * value;
					}
				}
			}
		}
		
		return all_value + " " + all_cost;
	}
	
	
	/**
	 * Runs simulateOrder over every ordering of valid_tools, n! of them, e.g. 120 for five tools;
	 * each run prints its own figures.
	 */
	public void simulateAllOrder() throws IOException {
		System.out.println("Simulate All Orders");
		
		for (List<Pair<String, Double>> list : Collections2.permutations(valid_tools)) {
			simulateOrder(list);
		}
		System.out.println();
	}
	
	public void simulateAllPartialOrder() throws IOException {
		double maxBenefit = Double.NEGATIVE_INFINITY;
		// The "value cost" string from simulatePartialSlice is parsed back to keep the largest
		// value minus cost.
		for (List<Pair<String, Double>> list : Collections2.permutations(valid_tools)) {
			String str = simulatePartialSlice(list);
			String[] strs = str.split(" ");
			if (maxBenefit < Double.valueOf(strs[0]) - Double.valueOf(strs[1])) {
				maxBenefit = Double.valueOf(strs[0]) - Double.valueOf(strs[1]);
			}
		}
		System.out.println(" " + maxBenefit);
	}
	
	/**
	 * An optional first argument replaces the base folder; each dataset gets a union file and an
	 * order file, one line per threshold.
	 */
	public static void main (String [] args) throws IOException {
		String[] datasets = {"black", "citation", "animal", "merck", "finance"};
		String folderPath = "/Users/someuser/Dropbox/project/evaluation/paper/exps/";
		if (args.length > 0) folderPath = args[0] + File.separator;
		for (String dataset : datasets) {
			PrintWriter union_writer = new PrintWriter (new FileWriter(folderPath + dataset + "_union.txt"));
			PrintWriter order_writer = new PrintWriter (new FileWriter(folderPath + dataset + "_order.txt"));
			// Repeated +0.1 yields ten thresholds, 0 through about 0.9, since the eleventh sum,
			// 0.9999999999999999, exceeds 0.99.
			for (double threshold = 0; threshold <= 0.99; threshold += 0.1) {
				// A fresh Simulation reloads the overlap table for each threshold, and sampling
				// uses 5% of each tool's cells.
				Simulation sim = new Simulation(folderPath + "Tool_overlaps.csv", 1, 1/threshold, threshold);
				union_writer.print(threshold);
				order_writer.print(threshold);
				sim.sampling(folderPath + dataset + "/", threshold, 0.05, union_writer, order_writer);
			}
			union_writer.close();
			order_writer.close();
		}

		System.out.println("Success!");
	}
	
}
