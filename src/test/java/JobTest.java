import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Shared set-up of the job tests: the sample copied to a scratch folder, and captured output. */
public abstract class JobTest {

	interface Call {
		void run() throws Exception;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String RESOURCES = "src/test/resources/";

	/** A copy of the sample dataset folder, with the two folders that PR writes into. */
	File sample(String name) throws IOException {
		Path from = Paths.get(RESOURCES + "sample");
		Path to = tmp.getRoot().toPath().resolve(name);
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		new File(to.toFile(), "ToolOutputDetectedCells").mkdir();
		new File(to.toFile(), "ToolOutputCorrectCells").mkdir();
		return to.toFile();
	}

	/** Runs the call and returns what it printed to standard output and standard error, lines ended by \n. */
	static String output(Call call) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(buffer, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			call.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString("UTF-8").replace(System.lineSeparator(), "\n");
	}

	static List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	static Set<String> lineSet(File file) throws IOException {
		return new HashSet<>(lines(file));
	}
}
