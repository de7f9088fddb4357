/*
 * Holds a whole CSV file, read as UTF-8 with comma separators and double quotes, as a list of
 * rows, and can take the first row as the header. Row indices used by getCellValues and the
 * getTIDs lookups are 0-based positions among the data rows, counted after the header is removed.
 * split_into_files writes the rows back out in numbered chunks.
 */
import au.com.bytecode.opencsv.CSVReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InMemoryTable {
    String csvFile;
    int numRows;
    /**
     * Taken from the first data row. Rows of other lengths are not checked, so indexing past the
     * end of a short row throws.
     */
    int numCols;
    List<String[]> cells = new ArrayList<String[]>();
    String[] header;

    InMemoryTable(String csvFile, boolean hasHeader, boolean omitLastRow) {
        this.csvFile = csvFile;
        try {
            CSVReader csvReader = new CSVReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"), ',', '"');
            String[] colValues;
            boolean firstLine = true;
            while ((colValues = csvReader.readNext()) != null) {
            	if(firstLine && hasHeader){
            		header = colValues;
            		firstLine = false;
            		continue;
            	}
                cells.add(colValues);
            }
            // omitLastRow drops the final data row; the size check stops an empty table from
            // failing here.
            if(omitLastRow && cells.size() >= 1){
            	cells.remove(cells.size()-1);
            }
            csvReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        numRows = cells.size();
        // At least one data row is required: an unreadable or empty file leaves cells empty after
        // the error is printed, and get(0) then throws.
        numCols = cells.get(0).length;
        System.out.println("Num Rows: " + numRows + " NumCols: " + numCols);
    }

    InMemoryTable(String csvFile, boolean hasHeader) {
        this.csvFile = csvFile;
        try {
            CSVReader csvReader = new CSVReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"), ',', '"');
            String[] colValues;
            boolean firstLine = true;
            while ((colValues = csvReader.readNext()) != null) {
            	if(firstLine && hasHeader){
            		header = colValues;
            		firstLine = false;
            		continue;
            	}
                cells.add(colValues);
            }
            csvReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        numRows = cells.size();
        // As in the three-argument constructor, at least one data row is required here.
        numCols = cells.get(0).length;
        System.out.println("Num Rows: " + numRows + " NumCols: " + numCols);
    }

    public String getColumnName(int j){
    	return header[j];
    }
    public String getCellValues(int i, int j) {
        return cells.get(i)[j];
    }

    /**
     * Returns the indices of rows whose column j equals value exactly, in row order, or an empty
     * list when none match.
     */
    public List<Integer> getTIDs(int j, String value) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < numRows; i++) {
            if (cells.get(i)[j].equals(value)) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * A row is kept only if every entry of the map matches its column, so an empty map keeps every
     * row. Example: {2: x, 5: y} returns the rows with x in column 2 and y in column 5.
     */
    public List<Integer> getTIDs(Map<Integer, String> col2Value) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < numRows; i++) {
        	boolean skip =  false;
            for (int j : col2Value.keySet()) {
                if (!cells.get(i)[j].equals(col2Value.get(j))) {
                   skip = true;
                   break;
                }
            }
            if(!skip)
            	result.add(i);
        }
        return result;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getNumCols() {
        return numCols;
    }

	public void split_into_files(int numFiles) throws IOException {
		// Each part holds numRows / numFiles + 1 rows, except the last. Example: 10 rows in 3
		// files gives 4, 4 and 2; 10 rows in 5 files gives 3, 3, 3 and 1, and no fifth file.
		// numFiles must be positive, and the header is not written.
		int fileSize = numRows / numFiles + 1; 
		int rowIndex = 0;
		for(int i = 0; i< numFiles && rowIndex < numRows; i++) {
			PrintWriter out = new PrintWriter(csvFile+"_"+i+".csv");
			do {
				out.println(String.join(",", cells.get(rowIndex) ));
				rowIndex++;
			}while (rowIndex % fileSize != 0 && rowIndex < numRows);
			out.close();
		}
	}
}
