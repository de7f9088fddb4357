import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import gnu.trove.map.TIntObjectMap;

public class DeDupEvaluatorTest extends JobTest {

	static final String PAIRS = "TP: 2\nFP: 2\nPrecision: 0.5\nFN: 2\nRecall: 0.5\n";

	// Truth {r1,r2,r3},{r4,r5},{r6} against detection {r1,r2},{r3,r4,r5},{r6}: the pairs r1-r2 and
	// r4-r5 are found, r1-r3 and r2-r3 are missed, r3-r4 and r3-r5 are wrong.
	@Test
	public void mainPrintsPairCountsOfTheSample() throws Exception {
		String printed = output(() -> DeDupEvaluator.main(new String[] {
				RESOURCES + "dedup/groundTruth.csv", RESOURCES + "dedup/detected.csv" }));
		assertEquals(PAIRS, printed);
	}

	@Test
	public void mainWithOneArgumentPrintsUsage() throws Exception {
		String printed = output(() -> DeDupEvaluator.main(new String[] { "truth.csv" }));
		// trim drops the trailing line ending, so only the usage text itself is compared.
		assertEquals("Run the program with evaluator.jar inputfile.txt", printed.trim());
	}

	@Test
	public void obfuscatedFileIsTheGroundTruthOfTheEvaluator() throws Exception {
		File truth = tmp.newFile("truth.csv");
		try (PrintWriter out = new PrintWriter(truth)) {
			out.print("cluster,record\n1,r1\n1,r2\n1,r3\n2,r4\n2,r5\n3,r6\n");
		}
		DeDupEvaluator.obfuscatefile(truth.getPath());
		File obfuscated = new File(truth.getPath() + "obfuscated.csv");
		// cluster 1 + record 1 - 500000
		assertEquals("\"r1\",\"-499998\"", lines(obfuscated).get(1));
		// Used as ground truth, the rewritten file must give the same pair counts as the plain
		// one, so it must keep the same grouping of records.
		String printed = output(() -> DeDupEvaluator.main(new String[] {
				obfuscated.getPath(), RESOURCES + "dedup/detected.csv" }));
		assertEquals(PAIRS, printed);
	}

	// r3 is missing from the detection, so it stands alone there; r7 is missing from the truth, so
	// its pair with r6 is wrong.
	@Test
	public void recordsMissingFromEitherFileStandAlone() throws Exception {
		File detected = tmp.newFile("detected.csv");
		try (PrintWriter out = new PrintWriter(detected)) {
			out.print("cluster,record\n1,r1\n1,r2\n2,r4\n2,r5\n3,r6\n3,r7\n");
		}
		String printed = output(() -> DeDupEvaluator.main(new String[] {
				RESOURCES + "dedup/groundTruth.csv", detected.getPath() }));
		// With r3 alone, r6-r7 is the only wrong pair, giving precision 2 / 3. Recall stays 2 / 4
		// because r1-r3 and r2-r3 are still missed.
		assertEquals("TP: 2\nFP: 1\nPrecision: 0.6666666666666666\nFN: 2\nRecall: 0.5\n", printed);
	}

	@Test
	public void evaluateClustersReportsDifferingColumnsOfEachCluster() throws IOException {
		File records = tmp.newFile("records.csv");
		// Each row holds cluster, id and two value columns. The twelve x fields appended below pad
		// each row to the sixteen header columns and are equal across every cluster.
		String[][] rows = {
				{ "1", "0", "7", "a" }, { "1", "1", "8", "a" }, // differ in column 2
				{ "2", "2", "7", "p" }, { "2", "3", "7", "q" }, { "2", "4", "7", "q" }, // column 3
				{ "3", "5", "7", "a" } }; // a single, dropped
		try (PrintWriter out = new PrintWriter(records)) {
			out.println("cluster,id,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11,c12,c13,c14,c15");
			for (String[] row : rows) {
				out.println(String.join(",", row) + ",x,x,x,x,x,x,x,x,x,x,x,x");
			}
		}
		// Column 0 is read as the cluster and column 1 as the record id. The single-row cluster 3
		// is left out of the returned map.
		TIntObjectMap<List<String[]>> clusters = DeDupEvaluator.evaluateClusters(records.getPath(), 0, 1);
		assertEquals(2, clusters.size());
		assertEquals(2, clusters.get(1).size());
		assertEquals(3, clusters.get(2).size());
		// Each line is quoted. The first value is one more than the row's id here, which is its
		// data-row position counting from 1. The second value is the index of the column where the
		// row's cluster disagrees.
		assertEquals(new HashSet<>(Arrays.asList("\"1\",\"2\"", "\"2\",\"2\"", "\"3\",\"3\"", "\"4\",\"3\"", "\"5\",\"3\"")),
				lineSet(new File(records.getPath() + "removed_records.csv")));
	}
}
