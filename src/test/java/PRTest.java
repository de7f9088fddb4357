/*
 * Checks PR and PR2 on the sample dataset described below. JobTest.sample copies it fresh for each
 * test, so the files one test writes never reach another. Most tests run PR.main on the dataset
 * folder and compare the printed figures and the files left there: per-k precision and recall, the
 * tool overlap table, remaining errors, and per-tool detected and correct cells. Others build PR
 * or PR2 directly from groundDB.csv and inputDB.csv. One test runs PR2 in a child Java process
 * whose working directory holds a zip with the ground truth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The sample has 4 dirty cells: 2,2 3,3 4,2 5,3. holistic flags 2,2 3,3 1,1; gaussian 3,3 5,3;
 * tamr changes 2,2 (to a wrong value) and the clean 5,2; trifacta changes the clean 1,3 and 2,2.
 */
public class PRTest extends JobTest {

	/**
	 * Each row gives k, the correct cells flagged by at least k tools, precision and recall. At k
	 * = 1 the union has 6 cells with 3 correct, giving 0.5 and 3 / 4 = 0.75. At k = 4 nothing is
	 * flagged, so precision is 0 / 0 = NaN.
	 */
	static final String[] K_ROWS = { "1,3,0.5,0.75", "2,2,1.0,0.5", "3,1,1.0,0.25", "4,0,NaN,0.0" };

	/**
	 * A single-tool row counts only cells no other tool flagged: 5,3 for gaussian, 1,1 for
	 * holistic, 5,2 for tamr and 1,3 for trifacta. Shared cells land on combination rows, such as
	 * 3,3 on gaussian + holistic and 2,2 on the three-tool row. The Union row equals k = 1.
	 */
	static final Set<String> OVERLAPS = new HashSet<>(Arrays.asList(
			"Output combination,Detected errors,Correctly detected errors,Precision,Recall",
			"gaussian,1,1,1.0,0.25", "holistic,1,0,0.0,0.0", "tamr,1,0,0.0,0.0", "trifacta,1,0,0.0,0.0",
			"gaussian + holistic,1,1,1.0,0.25", "holistic + tamr + trifacta,1,1,1.0,0.25",
			"Union,6,3,0.5,0.75"));

	/** Tool_overlaps.csv's rows unquoted, with the tools of each combination in name order. */
	static Set<String> overlaps(File dataset) throws IOException {
		Set<String> rows = new HashSet<>();
		for (String line : lines(new File(dataset, "Tool_overlaps.csv"))) {
			// Quotes are removed and the line is split only at its first comma, which separates
			// the combination name from the four figures and leaves the figures joined.
			String[] fields = line.replace("\"", "").split(",", 2);
			// The tool names of a combination are sorted through a TreeSet, so the comparison does
			// not depend on the order PR listed them in.
			rows.add(String.join(" + ", new TreeSet<>(Arrays.asList(fields[0].split(" \\+ ")))) + "," + fields[1]);
		}
		return rows;
	}

	// A cell flagged by k tools counts for every threshold up to k: 2,2 (three tools) is the only
	// correct cell left at k = 3, and none at k = 4.
	@Test
	public void mainScoresEachToolAndWritesTheAggregates() throws Exception {
		File dataset = sample("dataset");
		String printed = output(() -> PR.main(new String[] { dataset.getPath() }));
		// Only holistic's block is checked. Of its 3 flagged cells, 2,2 and 3,3 are dirty, giving
		// precision 2 / 3 and recall 2 / 4.
		assertTrue(printed.contains("holistic.csv\nNumber of Dirty cells: 4\n"
				+ "Number of Detected cells: 3\nNumber of Correctly Detected cells: 2\n"
				+ "Detection Precision: 0.6666666666666666\nDetection Recall: 0.5\n"));
		assertEquals(Arrays.asList(K_ROWS), lines(new File(dataset, "k_precision_recall.csv")));
		assertEquals(OVERLAPS, overlaps(dataset));
		// 4,2 is the one dirty cell that no tool flags. The row quotes the row, column, column
		// name, input value and true value.
		assertEquals(Arrays.asList("\"4\",\"2\",\"name\",\"d0ra\",\"dora\""),
				lines(new File(dataset, "remainingErrors.csv")));
		// trifacta comes as a whole table from ToolOutputCSVFile, and its detected cells are the
		// ones that differ from the input: 1,3 and 2,2.
		assertEquals(Arrays.asList("1,3", "2,2"), lines(new File(dataset, "ToolOutputDetectedCells/trifacta_detectedCells.csv")));
		// A cell counts as correct when it is detected and dirty, whatever its new value. tamr's
		// wrong value at 2,2 still counts, while its change at the clean 5,2 does not.
		assertEquals(Arrays.asList("2,2"), lines(new File(dataset, "ToolOutputCorrectCells/tamr_CorrectCells.csv")));
		assertEquals(Arrays.asList("2,2", "3,3"), lines(new File(dataset, "ToolOutputCorrectCells/holistic_CorrectCells.csv")));
		// holistic's cell list is copied unchanged into ToolOutputDetectedCells.
		assertEquals(lines(new File(dataset, "ToolOutputErrorCells/holistic.csv")),
				lines(new File(dataset, "ToolOutputDetectedCells/holistic.csv")));
	}

	@Test
	public void missingGroundTruthIsReportedAndNothingWritten() throws Exception {
		File dataset = sample("dataset");
		// Without groundDB.csv, main prints a message and must write none of its outputs.
		new File(dataset, "groundDB.csv").delete();
		String printed = output(() -> PR.main(new String[] { dataset.getPath() }));
		assertEquals("groundDB.csv must be present", printed.trim());
		assertFalse(new File(dataset, "k_precision_recall.csv").exists());
		assertFalse(new File(dataset, "Tool_overlaps.csv").exists());
		assertEquals(0, new File(dataset, "ToolOutputDetectedCells").list().length);
	}

	@Test
	public void dsStoreFilesAreSkipped() throws Exception {
		File dataset = sample("dataset");
		for (String dir : new String[] { "ToolOutputErrorCells", "ToolOutputCSVFile" }) {
			// These files name 1,1 and 4,2, which would change the overlap counts if they were
			// read, so the unchanged table shows they are skipped.
			Files.write(new File(dataset, dir + "/.DS_Store").toPath(), "1,1\n4,2\n".getBytes(StandardCharsets.UTF_8));
		}
		output(() -> PR.main(new String[] { dataset.getPath() }));
		assertEquals(OVERLAPS, overlaps(dataset));
		assertFalse(new File(dataset, "ToolOutputDetectedCells/.DS_Store").exists());
	}

	@Test
	public void unionOfAllToolsAndDirtyCells() throws Exception {
		File dataset = sample("dataset");
		String input = new File(dataset, "inputDB.csv").getPath();
		// The ground truth comes first and the input table second.
		PR pr = new PR(new File(dataset, "groundDB.csv").getPath(), input);
		// Cell lists and whole output tables are passed as separate arrays. The union of all four
		// tools gives 6 cells, 3 of them among the 4 dirty ones.
		String printed = output(() -> pr.detectionPRGiven_ViolationsCellss_OutputDBs(
				new String[] { dataset + "/ToolOutputErrorCells/holistic.csv", dataset + "/ToolOutputErrorCells/gaussian.csv" },
				new String[] { dataset + "/ToolOutputCSVFile/tamr.csv", dataset + "/ToolOutputCSVFile/trifacta.csv" }));
		assertTrue(printed.contains("Number of Dirty cells: 4\nNumber of Detected cells: 6\n"
				+ "Number of Correctly Detected cells: 3\nDetection Precision: 0.5\nDetection Recall: 0.75\n"));
		// The undetected-errors file sits beside the input under a suffix. It holds the row,
		// column, input value and true value, unquoted.
		assertEquals(Arrays.asList("4,2,d0ra,dora"), lines(new File(input + "_undetectedErrors.csv")));

		File dirty = new File(dataset, "dirty.csv");
		pr.printDirtyCells(dirty.getPath());
		// Each line is one cell where input and ground truth differ, giving the input value before
		// the true value, in the order shown.
		assertEquals(Arrays.asList("2,2,b0b,bob", "4,2,d0ra,dora", "3,3,Rome,rome", "5,3,lma,lima"), lines(dirty));
	}

	@Test
	public void pr2AggregatesWithFullerFiguresAndMeasuresCleanliness() throws Exception {
		File dataset = sample("dataset");
		// PR2.aggregate_results must write the same k table and overlap table as PR.main.
		String printed = output(() -> PR2.aggregate_results(dataset.getPath()));
		assertEquals(Arrays.asList(K_ROWS), lines(new File(dataset, "k_precision_recall.csv")));
		assertEquals(OVERLAPS, overlaps(dataset));
		assertTrue(printed.contains("Destroyed clean cells: 1"));

		PR2 pr = new PR2(dataset + "/groundDB.csv", dataset + "/inputDB.csv");
		// tamr leaves 2,2 wrong, 3,3 4,2 5,3 dirty and 5,2 made wrong: 5 of 15 cells
		printed = output(() -> pr.Cleanlyness(dataset + "/ToolOutputCSVFile/tamr.csv"));
		// 5 / 15 = 0.333...; the sample's 15 cells are 5 rows by 3 columns.
		assertTrue(printed.contains(
				"Number of cells that need yet to be cleaned: 5\nDirtyness ratio: 0.3333333333333333\n"));
	}

	@Test
	public void pr2MainScoresAnOutputTableAgainstTheArchivedTruth() throws Exception {
		File dataset = sample("dataset");
		File dir = tmp.newFolder("run");
		// PR2 reads support.zip from its working directory, so the ground truth is stored there
		// under the entry name parameters.csv.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "support.zip")))) {
			zip.putNextEntry(new ZipEntry("parameters.csv"));
			zip.write(Files.readAllBytes(new File(dataset, "groundDB.csv").toPath()));
			zip.closeEntry();
		}
		Files.copy(new File(dataset, "inputDB.csv").toPath(), new File(dir, "inputDB.csv").toPath());
		// PR2 extracts into and reads from its working directory, so it runs in a process of its own.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "PR2", dataset + "/ToolOutputCSVFile/tamr.csv")
				.directory(dir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe.
		String printed = new String(readAll(process), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
		assertEquals(0, process.waitFor());
		// tamr alone detects 2 cells, 2,2 and 5,2, and 1 of them is correct, giving precision 1 /
		// 2 and recall 1 / 4. 5,2 is the destroyed clean cell and 2,2 the wrongly cleaned one.
		assertTrue(printed, printed.contains("Number of dirty cells: 4\nNumber of detected cells: 2\n"
				+ "Number of Correctly Detected cells: 1\nDetection Precision: 0.5\nDetection Recall: 0.25\n"
				+ "Destroyed clean cells: 1\nWrongly cleaned cells: 1\nUndetected cells: 3\n"
				+ "Number of cells that need yet to be cleaned: 5\n"));
		// The extracted parameters.csv must be gone from the working directory once PR2 ends.
		assertFalse(new File(dir, "parameters.csv").exists());
	}

	static byte[] readAll(Process process) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// The loop ends when read returns -1, which happens once the child closes its output.
		while ((n = process.getInputStream().read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
