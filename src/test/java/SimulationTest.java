import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SimulationTest extends JobTest {

	static final String[] DATASETS = { "black", "citation", "animal", "merck", "finance" };

	/**
	 * Per tool: A 6 detected and 5 correct (0.83), B 6 and 2 (0.33), C 2 and 1 (0.5). The Union row
	 * is left out by the table.
	 */
	File overlaps() throws IOException {
		File file = tmp.newFile("Tool_overlaps.csv");
		Files.write(file.toPath(), Arrays.asList("\"Output combination\",\"Detected errors\",\"Correctly detected errors\",\"Precision\",\"Recall\"",
				"\"A\",\"4\",\"4\",\"1.0\",\"0.4\"", "\"A + B\",\"2\",\"1\",\"0.5\",\"0.1\"",
				"\"B\",\"4\",\"1\",\"0.25\",\"0.1\"", "\"C\",\"2\",\"1\",\"0.5\",\"0.1\"",
				"\"Union\",\"12\",\"7\",\"0.5833333333333334\",\"0.7\""));
		return file;
	}

	@Test
	public void mainWritesTenThresholdRowsPerDataset() throws Exception {
		File folder = tmp.newFolder("exps");
		for (String name : DATASETS) {
			File dataset = sample("exps/" + name);
			output(() -> PR.main(new String[] { dataset.getPath() }));
		}
		Files.copy(new File(folder, "black/Tool_overlaps.csv").toPath(), new File(folder, "Tool_overlaps.csv").toPath());
		String printed = output(() -> Simulation.main(new String[] { folder.getPath() }));
		assertTrue(printed.trim().endsWith("Success!"));
		for (String name : DATASETS) {
			for (String kind : new String[] { "_union.txt", "_order.txt" }) {
				List<String> rows = lines(new File(folder, name + kind));
				assertEquals(10, rows.size());
				for (int i = 0; i < 10; i++) {
					String[] fields = rows.get(i).split(" ");
					assertEquals(i / 10.0, Double.valueOf(fields[0]), 1e-9);
					// all 6 detected cells, 3 of them correct, whatever the sample
					assertEquals("6 3", fields[3] + " " + fields[4]);
				}
			}
		}
	}

	// Ratio 1 samples every cell. At 0.6 holistic (2/3) and gaussian (1) pass, tamr and trifacta
	// (1/2) do not; in order, gaussian is validated first and the rest then fall to 1/2.
	@Test
	public void samplingKeepsToolsAtOrAboveTheThreshold() throws Exception {
		File dataset = sample("dataset");
		output(() -> PR.main(new String[] { dataset.getPath() }));
		Simulation sim = new Simulation(dataset + "/Tool_overlaps.csv", 1, 1 / 0.6, 0.6);
		StringWriter union = new StringWriter();
		StringWriter order = new StringWriter();
		try (PrintWriter unionWriter = new PrintWriter(union); PrintWriter orderWriter = new PrintWriter(order)) {
			output(() -> sim.sampling(dataset + "/", 0.6, 1, unionWriter, orderWriter));
		}
		assertEquals(" 4 3 6 3 6 6" + System.lineSeparator(), union.toString());
		assertEquals(" 2 2.0 6 3 6 6" + System.lineSeparator(), order.toString());
	}

	@Test
	public void strategiesOverTheOverlapTable() throws Exception {
		Simulation sim = new Simulation(overlaps().getPath(), 1, 2, 0.4);
		sim.analyze();
		String status = output(sim::checkStatus);
		assertTrue(status, status.contains("Tools Combinations:\n1 A \n2 A B \n1 B \n1 C \n"));
		// valid above 0.4: A then C; A claims rows A and A + B, C row C
		assertEquals("12.0 8.0 8.0 6.0", sim.simulatePrecisionDescending());
		List<Pair<String, Double>> bca = Arrays.asList(new Pair<>("B", 0.0), new Pair<>("C", 0.0), new Pair<>("A", 0.0));
		assertEquals("14.0 12.0 12.0 7.0", sim.simulateOrder(bca));
		// B's unclaimed rows hold 2 of 6, below delta, so they stay for A
		assertEquals("12.0 8.0", sim.simulatePartialSlice(bca));
		assertEquals("Simulate All Orders\n 8.0 6.0 0.75 8.0 6.0 0.75\n",
				output(sim::simulateAllOrder));
		assertEquals("4.0", output(sim::simulateAllPartialOrder).trim());
		// A first; A + B then leaves B at 1 of 4, below delta after C
		assertEquals("12.0 8.0", sim.simulateEntropyMaximization());
	}

	// D shows up only beside A, so A's rows leave it nothing; C must still be taken after A.
	@Test
	public void entropyMaximizationPassesOverToolsWithNoRowsLeft() throws Exception {
		File file = tmp.newFile("overlaps_d.csv");
		Files.write(file.toPath(), Arrays.asList("\"Output combination\",\"Detected errors\",\"Correctly detected errors\"",
				"\"A\",\"4\",\"4\"", "\"A + D\",\"2\",\"1\"", "\"C\",\"2\",\"1\"", "\"Union\",\"8\",\"6\""));
		Simulation sim = new Simulation(file.getPath(), 1, 2, 0.4);
		sim.analyze();
		assertEquals("12.0 8.0", sim.simulateEntropyMaximization());
	}

	@Test
	public void validToolsNeedMoreThanDeltaWhileSlicesTakeDeltaItself() throws Exception {
		Simulation sim = new Simulation(overlaps().getPath(), 1, 2, 0.5);
		sim.analyze();
		assertEquals(1, sim.valid_tools.size());
		assertEquals("A", sim.valid_tools.get(0).first);
		// rows A, A + B and C (precisions 1.0, 0.5, 0.5): 8 detected, 6 correct
		assertEquals("12.0 8.0", sim.simulateSlice());
	}
}
