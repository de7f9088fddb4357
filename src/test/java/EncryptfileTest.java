import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EncryptfileTest extends JobTest {

	@Test
	public void everyCellComesBackFromItsCipherText() throws Exception {
		String printed = output(() -> Encryptfile.main(new String[] { RESOURCES + "sample/groundDB.csv" }));
		String n = "\n";
		// the cipher text is printed as raw bytes, so only the plain text lines are compared
		assertEquals(18, printed.split("decrypt:" + n, -1).length - 1);
		for (String cell : new String[] { "id", "name", "city", "1", "anna", "berlin", "lima" }) {
			assertTrue(cell, printed.contains("decrypt:" + n + cell + n));
		}
	}
}
