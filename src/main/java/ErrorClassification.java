/*
 * Sorts lists of correctly detected cells from several cleaning tools into four error types and
 * measures how much of the dirty data each type covers. aggragte_errors reads every file in a
 * directory and adds its lines to one of four sets, chosen by keywords in the file name, and
 * outputAggregate_Result writes the sets to files T1 to T4. percentage_covered compares the input
 * and ground-truth tables cell by cell. It needs the two-argument constructor, because the
 * no-argument one used by main leaves both tables null.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//This is used to check which types of errors each approach catches
public class ErrorClassification {                                                                     
	
	InMemoryTable groundTable;
	InMemoryTable inputTable;
	String inputDBCSV;
	
	ErrorClassification () {
	}
	
	//takes the ground truth and the dataset containing errors
	ErrorClassification (String groundDBCSV, String inputDBCSV) {
		groundTable = new InMemoryTable(groundDBCSV, true);
		inputTable = new InMemoryTable(inputDBCSV, true);
		this.inputDBCSV = inputDBCSV;
		
	}
	
	/**
	 * Each set holds cell keys as text lines, and a line found in several files of one type is
	 * kept once. percentage_covered_helper looks keys up as 1-based row,column with no spaces, for
	 * example 1,3 for row 0, column 2.
	 */
	Set<String> duplicates_correctedlyDetected = new HashSet<>();
 
	
	Set<String> constraintViolations_correctedlyDetected = new HashSet<>();
	
	
	Set<String> outliers_correctedlyDetected = new HashSet<>();
	
	Set<String> syntactic_correctedlyDetected = new HashSet<>();


	/**
	 * The directory must exist, since listFiles returns null otherwise. Files that fail to read
	 * are reported and skipped.
	 */
	private void aggragte_errors(String correctedlyDetectedErrorDir) throws IOException {

		//get list of files in the directory
		File folder = new File(correctedlyDetectedErrorDir);
		File[] listOfFiles = folder.listFiles(); 

		for (int i = 0; i < listOfFiles.length; i++) 
		 {
		     // Subdirectories are skipped.
		     if (listOfFiles[i].isFile()) 
		     {
		    	 
		       //get file name
		       String fileName = listOfFiles[i].getName().toLowerCase();
		       //read lines
		       List<String> correctedlyDetected = null;
		       try{
		    	   correctedlyDetected = Files.readAllLines(listOfFiles[i].toPath());
		       }catch(Exception e){
		    	   System.err.println("Unreadable file: "+fileName+" ("+e+")");
		       }

		       if(correctedlyDetected!= null) {
		    	   // The checks run in order and the first keyword found wins, so a name
		    	   // containing both rule and outlier counts as a constraint violation.
		    	   if(fileName.contains("tamr") || fileName.contains("tamer")) {
				    	 duplicates_correctedlyDetected.addAll(correctedlyDetected);
					} else if(fileName.contains("rule") || fileName.contains("katara") || fileName.contains("katra") || fileName.contains("holistic")) {
						constraintViolations_correctedlyDetected.addAll(correctedlyDetected);
					} else if( fileName.contains("outlier") ||  fileName.contains("mixture") 
							|| fileName.contains("gaussian") || fileName.contains("histogram")) {
				    	 outliers_correctedlyDetected.addAll(correctedlyDetected);
					} else if(fileName.contains("trifacta") || fileName.contains("openrefine") || fileName.contains("grefine")) {
						syntactic_correctedlyDetected.addAll(correctedlyDetected);
					} else {
						System.err.println("Uncognized file: "+fileName);
					}
		       }
		    
		     }
		 }
	}

	/**
	 * The directory must already exist. Each T file is overwritten, and its lines come out in
	 * hash-set order rather than input order.
	 */
	public void outputAggregate_Result(String aggre_dir) throws IOException {
	
		String duplicate = aggre_dir+File.separator+"T1";
		 String constraintViolations = aggre_dir+File.separator+"T2";
		 String outlier = aggre_dir+File.separator+"T3";
		 String syntactic = aggre_dir+File.separator+"T4";
		
		PrintWriter out = new PrintWriter(new FileWriter(duplicate));
		for(String s: duplicates_correctedlyDetected)
			out.println(s);
		out.close();
	
		out = new PrintWriter(new FileWriter(constraintViolations));
		for(String s: constraintViolations_correctedlyDetected)
			out.println(s);
		out.close();
		
		out = new PrintWriter(new FileWriter(outlier));
		for(String s: outliers_correctedlyDetected)
			out.println(s);
		out.close();
		
		out = new PrintWriter(new FileWriter(syntactic));
		for(String s: syntactic_correctedlyDetected)
			out.println(s);
		out.close();
	}

	public void percentage_covered() {
		// share of dirty cells correctly detected per error type
		System.out.println("Duplicate Errors: "+percentage_covered_helper(duplicates_correctedlyDetected));
		System.out.println("Constraint Violations: "+percentage_covered_helper(constraintViolations_correctedlyDetected));
		System.out.println("Outliers: "+percentage_covered_helper(outliers_correctedlyDetected));
		System.out.println("Syntactic: "+percentage_covered_helper(syntactic_correctedlyDetected));
				
	}

	/**
	 * Counts the cells whose input value differs from the ground truth and, of those, the ones
	 * listed in the set; listed cells that are not dirty add nothing. Example: 4 dirty cells, 3 of
	 * them listed, gives 0.75. With no dirty cells the result is NaN. The ground table must have
	 * at least as many rows and columns as the input table.
	 */
	public double percentage_covered_helper(Set<String> correctedDetectedCells) {
		int numDirtyCells = 0;
		int numCoveredCells = 0;
		for(int i = 0; i< inputTable.getNumRows(); i++) {
			for(int j = 0; j<inputTable.getNumCols(); j++) {
				String inputCell = inputTable.getCellValues(i, j);
				String groundCell = groundTable.getCellValues(i, j);//corresponding ground cell
				if(! inputCell.equals(groundCell)) {
					// dirty cells are those where input != ground 
					numDirtyCells++;
				}
				//covered cell is a correctly detection
				if(! inputCell.equals(groundCell) && correctedDetectedCells.contains((i+1)+ ","+ (j+1))) {
					  numCoveredCells++;
				}
			}
		}
		return (double)numCoveredCells/numDirtyCells;
	}
	
	public static void main(String[] args) throws IOException {
		String[] datasets = { 
				"/Users/example/Dropbox/PHD Projects/QuantitativeCleaning/VennDiagram/Animal/ToolOutputCorrectCells",
				"/Users/example/Dropbox/PHD Projects/QuantitativeCleaning/VennDiagram/Axciom/ToolOutputCorrectCells",
				"/Users/example/Dropbox/PHD Projects/QuantitativeCleaning/VennDiagram/citation/ToolOutputCorrectCells",
				"/Users/example/Dropbox/PHD Projects/QuantitativeCleaning/VennDiagram/MERCK/ToolOutputCorrectCells",
				"/Users/example/Dropbox/PHD Projects/QuantitativeCleaning/VennDiagram/MITFINANCE/ToolOutputCorrectCells"
		};
		// Any arguments replace the built-in dataset list. Each dataset's T files go to a
		// directory named with an _Aggregate suffix, which must already exist.
		if (args.length > 0) datasets = args;

		for(String dataset : datasets) {
		ErrorClassification ec = new ErrorClassification();
		ec.aggragte_errors(dataset);
		ec.outputAggregate_Result(dataset+"_Aggregate");
		}
		
	}
	
}
