import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeDupEvaluator {

	
	public static void main(String[] args) {
		try {
			if(args.length < 2) {
				System.out.println("Run the program with evaluator.jar inputfile.txt");
				return;
			} 
			evaluateClustersPR(args[0],args[1], 0,1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * A pair of records is a true positive when both clusterings put them together, a false
	 * positive when only the detection does, and a false negative when only the ground truth does.
	 */
	public static void evaluateClustersPR(String gtFile, String inputFile, int cluster_field_id, int record_id) throws IOException { 

		CSVReader reader = new CSVReader(new FileReader(new File(inputFile)));
		CSVReader gReader  = new CSVReader(new FileReader(new File(gtFile)));
		
		//Map a cluster id to record ids
		TIntObjectMap<List<String>> correct_cluster_to_records = generateObfClusters(gReader, cluster_field_id);
		gReader.close();
		//map record id to cluster id
		TObjectIntHashMap<String> correct_id_to_cluster = getRecordToClusterMapping(correct_cluster_to_records);
		
		
		TIntObjectMap<List<String>> cluster_to_records = generateClusters(reader,cluster_field_id);
		reader.close();
		TObjectIntHashMap<String> id_to_cluster = getRecordToClusterMapping(cluster_to_records);
		
	
		// checkedIds lets each detected cluster contribute once per ground-truth group it
		// overlaps. Matched records are not used again as starting points, and they are counted in
		// skippedIds so that pairs already charged to FP are not charged twice.
		int TP = 0;
		int FP = 0;
		Set<String> checkedIds = new HashSet<String>();
		
			for(String id : id_to_cluster.keySet()) {
				if(checkedIds.contains(id))
					continue;
				int cluster_id = id_to_cluster.get(id);
				// Without the containsKey check, get would return the map's no-entry value for an
				// absent id instead of -1.
				int gtcluster_id = correct_id_to_cluster.containsKey(id)? correct_id_to_cluster.get(id): -1;
				List<String> detectedIds = cluster_to_records.get(cluster_id);
				// A record missing from the ground truth stands alone there.
				List<String> gtIds = gtcluster_id == -1 ? Arrays.asList(id) : correct_cluster_to_records.get(gtcluster_id);
				// Example: detected {a,b,c}, ground truth {a,b} and {c}. Starting at a, matchedIds
				// is 2, so TP gains 1 and FP gains (3-2-0)*2 = 2 for a-c and b-c. Starting at c,
				// skippedIds is 2 and matchedIds is 1, so FP gains (3-1-2)*1 = 0, giving TP 1 and
				// FP 2 whichever record is visited first.
				int matchedIds = 0;
				int skippedIds = 0;
				
				//detected ids that are already checked
				for(String detectedId: detectedIds) {
					if(checkedIds.contains(detectedId))
						skippedIds++;
				}
				
				
				for(String detectedId: detectedIds) {
					if(gtIds.contains(detectedId)) {
						matchedIds++;
						checkedIds.add(detectedId);
					}
				}
				//all combination of matched pairs
				TP += matchedIds*(matchedIds-1)/2;
				//all combination of unmatched pairs
				FP += (detectedIds.size()-matchedIds-skippedIds)*matchedIds;
			}
		System.out.println("TP: "+TP);
		System.out.println("FP: "+FP);
		
		// The cast avoids integer division; when TP and FP are both 0 this prints NaN, and recall
		// does the same when TP and FN are both 0.
		System.out.println("Precision: "+ ((double)TP/(TP+FP)));
		
		////////Recall
		int FN = 0;
		// Recall repeats the walk with the roles swapped and reuses TP, since shared pairs are the
		// same from either side.
		checkedIds = new HashSet<String>();
	
		for(String id : correct_id_to_cluster.keySet()) {
			if(checkedIds.contains(id))
				continue;
		   int cluster_id = id_to_cluster.containsKey(id)? id_to_cluster.get(id): -1;
			int gtcluster_id = correct_id_to_cluster.get(id);
			// A record missing from the detection stands alone there.
			List<String> detectedIds = cluster_id == -1 ? Arrays.asList(id) : cluster_to_records.get(cluster_id);
			List<String> gtIds = correct_cluster_to_records.get(gtcluster_id);
			int matchedIds = 0;
			int skippedIds = 0;
			// Example: ground truth {a,b,c}, detected {a,b} and {c}. Starting at a adds (3-2-0)*2
			// = 2 to FN, and starting at c adds (3-1-2)*1 = 0.
			for(String gtId: gtIds) {
				if(checkedIds.contains(gtId))
				   skippedIds++;
			}
			for(String gtId: gtIds) {
				if(detectedIds.contains(gtId)) {
					matchedIds++;
					checkedIds.add(gtId);
				}
			}
			//all combination of unmatched pairs
			FN += (gtIds.size()-matchedIds-skippedIds)*matchedIds;
		}
		System.out.println("FN: "+FN);
		System.out.println("Recall: "+ ((double)TP/(TP+FN)));
		
		
	}

	/**
	 * If an id is listed under several clusters, it keeps whichever cluster keys() returned last,
	 * an order the hash map does not fix.
	 */
	private static TObjectIntHashMap<String> getRecordToClusterMapping(
			TIntObjectMap<List<String>> cluster_to_records) {
		TObjectIntHashMap<String> id_to_cluster = new TObjectIntHashMap<String>();
		for(int clusterId: cluster_to_records.keys()) {
			List<String> ids = cluster_to_records.get(clusterId);
			for(String id : ids) {
				id_to_cluster.put(id, clusterId);
			}		
		}
		return id_to_cluster;
	}
	
	/**
	 * Groups consecutive rows by the integer in column cluster_field_id, keeping whole rows but
	 * only clusters of two or more rows, then has outputErrors list their disagreeing columns and
	 * returns the map.
	 */
	public static TIntObjectMap<List<String[]>> evaluateClusters(String inputFile, int cluster_field_id, int record_id) throws IOException { 

		
		CSVReader reader = new CSVReader(new FileReader(new File(inputFile)));
		CSVWriter uncertain_outputFile = new CSVWriter(new FileWriter(new File(inputFile.replace("\\.csv","")+"uncertain.csv")));
		CSVWriter removed_outputFile = new CSVWriter(new FileWriter(new File(inputFile.replace("\\.csv","")+"removed_records.csv")));
		
		String[] nextRecord = null;
		int cluster_id=-1;
		String[] header = null;
		
		TIntObjectMap<List<String[]>> cluster_to_records = new TIntObjectHashMap<List<String[]>>();
		
		if((nextRecord = reader.readNext())!= null) {
			header = nextRecord;
		}
		
		List<String[]>cluster = new ArrayList<String[]>();

		while((nextRecord = reader.readNext())!= null) {
			
			if(cluster_id == -1) {
				cluster_id = Integer.valueOf(nextRecord[cluster_field_id]);
				cluster.add(nextRecord);
				continue;
			}
			int cluster_new_id = Integer.valueOf(nextRecord[cluster_field_id]);
			// A change of value closes the current cluster; a value that appears again later
			// starts a new list, which put stores in place of the earlier one.
			if(cluster_id != cluster_new_id) {
				
				if(cluster.size()>1) {
					cluster_to_records.put(cluster_id, cluster);
				}
				cluster_id = cluster_new_id;
				cluster = new ArrayList<String[]>();
			}
			cluster.add(nextRecord);
			
		}
		
		// The last cluster is never followed by a change of value, so it is stored after the loop.
		if(cluster.size()>1) {
			cluster_to_records.put(cluster_id, cluster);
		}
		reader.close();
		uncertain_outputFile.close();
		removed_outputFile.close();
		
		outputErrors(inputFile, cluster_to_records, record_id);
		
		
		for(List<String[]> c : cluster_to_records.valueCollection() )
		{
			String[] firstrecord = c.get(0);
			for(int i = 1; i < c.size(); i++) {
				
				String[] record = c.get(i);
				int ssn_field = 15;
				int LIFNR_field = 2;
				
				if(firstrecord[ssn_field].equals(record[ssn_field])) {
					if(!firstrecord[LIFNR_field].equals(record[LIFNR_field])) {
					}
				}
			}
		}
		return cluster_to_records;
	}

	/**
	 * Record ids in column record_id must parse as integers, and the column count comes from each
	 * cluster's first record. Example: records with ids 4 and 9 that differ only in column 3 yield
	 * rows 5,3 and 10,3.
	 */
	public static void outputErrors(String inputFile,
			TIntObjectMap<List<String[]>> cluster_to_records, int record_id  ) throws IOException {
		
		CSVWriter error_outputFile = new CSVWriter(new FileWriter(new File(inputFile.replace("\\.csv","")+"removed_records.csv")));
		//for every column whose values differ within a cluster, write each record id (1-based) with the column index
		for(List<String[]> cluster: cluster_to_records.valueCollection()) {
			
			nextColumn:
			for(int i = 0; i< cluster.get(0).length; i++) {
				//skip record id
				if(i == record_id) {
					continue;
				}
				String[] firstRecord = cluster.get(0);
				for(String record[]: cluster) {

					//if at least one has different values for this attribute
					if(!firstRecord[i].equals(record[i]))
					{
						for(String record_2[]: cluster)
							error_outputFile.writeNext(new String[]{(Integer.valueOf(record_2[record_id])+1)+"",i+""});
						// Jumping to the next column writes each disagreeing column once per
						// cluster, however many records differ in it.
						continue nextColumn;
					}
				}
				
			}
		}
		error_outputFile.flush();
		error_outputFile.close();
	}

	/**
	 * Uses the same consecutive grouping as evaluateClusters, but keeps only the id from column 1
	 * and stores clusters of any size. With no data rows, an empty list is stored under -1.
	 */
	private static TIntObjectMap<List<String>> generateClusters(
			CSVReader reader, int cluster_field_id ) throws NumberFormatException, IOException {
		String[] nextRecord = null;
		int cluster_id=-1;
		String[] header = null;
		
		TIntObjectMap<List<String>> cluster_to_records = new TIntObjectHashMap<List<String>>();
		
		if((nextRecord = reader.readNext())!= null) {
			header = nextRecord;
		}
		
		List<String>cluster = new ArrayList<String>();

		while((nextRecord = reader.readNext())!= null) {
			
			if(cluster_id == -1) {
				cluster_id = Integer.valueOf(nextRecord[cluster_field_id]);
				cluster.add(nextRecord[1]);
				continue;
			}
			int cluster_new_id = Integer.valueOf(nextRecord[cluster_field_id]);
			if(cluster_id != cluster_new_id) {
				
				cluster_to_records.put(cluster_id, cluster);
				cluster_id = cluster_new_id;
				cluster = new ArrayList<String>();
			}
			cluster.add(nextRecord[1]);
			
		}
		
		cluster_to_records.put(cluster_id, cluster);
			
		return cluster_to_records;
	}
	
private static TIntObjectMap<List<String>> generateObfClusters(
			CSVReader reader, int cluster_field_id ) throws NumberFormatException, IOException {
		String[] nextRecord = null;
		int cluster_id=-1;
		String[] header = null;
		
		TIntObjectMap<List<String>> cluster_to_records = new TIntObjectHashMap<List<String>>();
		
		if((nextRecord = reader.readNext())!= null) {
			header = nextRecord;
		}
		
		List<String>cluster = new ArrayList<String>();

		while((nextRecord = reader.readNext())!= null) {
			
			if(cluster_id == -1) {
				cluster_id = Integer.valueOf(nextRecord[cluster_field_id + 1]) - Integer.valueOf(nextRecord[0].substring(1)) + 500000;
				cluster.add(nextRecord[0]);
				continue;
			}
			int cluster_new_id = Integer.valueOf(nextRecord[cluster_field_id + 1]) - Integer.valueOf(nextRecord[0].substring(1)) + 500000;
			if(cluster_id != cluster_new_id) {
				
				cluster_to_records.put(cluster_id, cluster);
				cluster_id = cluster_new_id;
				cluster = new ArrayList<String>();
			}
			cluster.add(nextRecord[0]);
			
		}
		
		cluster_to_records.put(cluster_id, cluster);
			
		return cluster_to_records;
	}

/**
 * Copies the header. Column 0 must be an integer cluster, and column 1 a record id whose text
 * after the first character is an integer. Example: cluster 7 and record "r42" are written as
 * r42, -499951, the ground truth that evaluateClustersPR reads.
 */
public static void obfuscatefile(String inputFile) throws IOException {
	
	CSVReader reader = new CSVReader(new FileReader(new File(inputFile)));
	CSVWriter obfuscated_outputFile = new CSVWriter(new FileWriter(new File(inputFile.replace("\\.csv","")+"obfuscated.csv")));
	
	String[] nextRecord = null;
	String[] header = null;
	
	
	if((nextRecord = reader.readNext())!= null) {
		header = nextRecord;
		obfuscated_outputFile.writeNext(header);
	}

	while((nextRecord = reader.readNext())!= null) {
		int cluster_id = Integer.valueOf(nextRecord[0]);
		String record_id = nextRecord[1];
		cluster_id = cluster_id + Integer.valueOf(record_id.substring(1)) - 500000;
		// writeNext takes varargs, so each output row is the record id followed by the shifted
		// value, which is the layout generateObfClusters reads.
		obfuscated_outputFile.writeNext(record_id, cluster_id+"");
		
	}
	
	obfuscated_outputFile.flush();
	obfuscated_outputFile.close();
	reader.close();
	
}
}
