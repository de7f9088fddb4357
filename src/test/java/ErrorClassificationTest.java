/*
 * Checks ErrorClassification. main sorts the correct-cell files that PR writes into the per-type
 * files T1 to T4. The helper measures what share of the dirty cells a set of cells covers. The
 * first test runs PR on a fresh copy of the sample to produce ToolOutputCorrectCells before main
 * reads it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class ErrorClassificationTest extends JobTest {

	@Test
	public void mainFilesCorrectCellsByToolType() throws Exception {
		File dataset = sample("dataset");
		output(() -> PR.main(new String[] { dataset.getPath() }));
		File correct = new File(dataset, "ToolOutputCorrectCells");
		File aggregate = new File(dataset, "ToolOutputCorrectCells_Aggregate");
		// The _Aggregate folder sits beside the input folder under the same name plus a suffix,
		// and is created here before main runs.
		aggregate.mkdir();
		output(() -> ErrorClassification.main(new String[] { correct.getPath() }));
		assertEquals(Collections.singleton("2,2"), lineSet(new File(aggregate, "T1"))); // tamr
		assertEquals(new HashSet<>(Arrays.asList("2,2", "3,3")), lineSet(new File(aggregate, "T2"))); // holistic
		assertEquals(new HashSet<>(Arrays.asList("3,3", "5,3")), lineSet(new File(aggregate, "T3"))); // gaussian
		assertEquals(Collections.singleton("2,2"), lineSet(new File(aggregate, "T4"))); // trifacta
	}

	@Test
	public void unknownToolNameIsReported() throws Exception {
		File dir = tmp.newFolder("cells");
		tmp.newFile("cells/Dedupe_CorrectCells.csv");
		new File(dir + "_Aggregate").mkdir();
		String printed = output(() -> ErrorClassification.main(new String[] { dir.getPath() }));
		// File names are reported lower-cased. An unmatched name still leaves T1 present but
		// empty, since lines would throw on a missing file.
		assertEquals("Uncognized file: dedupe_correctcells.csv", printed.trim());
		assertEquals(0, lines(new File(dir + "_Aggregate", "T1")).size());
	}

	@Test
	public void coverageIsTheShareOfDirtyCellsPerType() throws Exception {
		ErrorClassification ec = new ErrorClassification(RESOURCES + "sample/groundDB.csv", RESOURCES + "sample/inputDB.csv");
		// 1,1 is clean, so only 2,2 and 3,3 of the 4 dirty cells count
		assertEquals(0.5, ec.percentage_covered_helper(new HashSet<>(Arrays.asList("2,2", "3,3", "1,1"))), 0);
		// The added cell 5,3 is one of the 4 dirty cells, so Outliers prints 1 / 4 = 0.25 while
		// the other types stay at 0.
		ec.outliers_correctedlyDetected.add("5,3");
		String printed = output(ec::percentage_covered);
		assertTrue(printed.contains("Duplicate Errors: 0.0\nConstraint Violations: 0.0\nOutliers: 0.25\nSyntactic: 0.0\n"));
	}
}
