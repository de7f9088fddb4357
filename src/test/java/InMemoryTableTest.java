/*
 * Checks InMemoryTable row lookup and file splitting on a copy of the sample inputDB.csv. Its five
 * data rows get TIDs 0 to 4 after the header.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class InMemoryTableTest extends JobTest {

	@Test
	public void selectsRowsAndSplitsIntoFiles() throws Exception {
		File dataset = sample("dataset");
		String input = new File(dataset, "inputDB.csv").getPath();
		InMemoryTable table = new InMemoryTable(input, true);
		// Only the row whose column 2 holds exactly oslo matches, giving TID 3.
		assertEquals(Arrays.asList(3), table.getTIDs(2, "oslo"));

		Map<Integer, String> match = new HashMap<>();
		// An empty condition map matches every row.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), table.getTIDs(match));
		match.put(1, "carl");
		match.put(2, "Rome");
		assertEquals(Arrays.asList(2), table.getTIDs(match));
		match.put(2, "rome");
		// Matching is case-sensitive, so the lower-case rome finds nothing, although row 2 holds
		// Rome.
		assertEquals(Collections.emptyList(), table.getTIDs(match));

		// 5 rows in 2 files: 5 / 2 + 1 = 3 rows, then the other 2, with no header
		table.split_into_files(2);
		assertEquals(Arrays.asList("1,anna,berlin", "2,b0b,paris", "3,carl,Rome"), lines(new File(input + "_0.csv")));
		assertEquals(Arrays.asList("4,d0ra,oslo", "5,emil,lma"), lines(new File(input + "_1.csv")));

		// 5 rows in 4 files: 2, 2 and 1 row, and the rows run out before the last file
		table.split_into_files(4);
		// This split rewrites files _0 and _1 as well. Only _2 is checked, and it holds the fifth
		// row.
		assertEquals(Arrays.asList("5,emil,lma"), lines(new File(input + "_2.csv")));
	}
}
