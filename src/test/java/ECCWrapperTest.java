/*
 * Each test runs ECCWrapper in a child JVM against a fake update-server folder and checks what it
 * prints, its exit status and which files land in the target folder. Before each test, writeServer
 * fills that folder with a catalog of four packages and one small file per package. run wraps the
 * request elements in a Policy document that names the target folder and the 7100-02 filter, then
 * passes it to runWithInput. check empties the target folder before a run so that assertDownloaded
 * sees only that run's files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs ECCWrapper as its users do, in a child process, against a catalog written here. */
public class ECCWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passed to the child as the system property ecc.server, which UpdateOrderContext reads as the
	 * folder holding the catalog and package files.
	 */
	private File server;

	/**
	 * Not created here; only a download creates it, so a run whose order fails leaves it absent.
	 */
	private File target;

	@Before
	public void writeServer() throws Exception {
		server = tmp.newFolder("server");
		target = new File(tmp.getRoot(), "target");
		// Each catalog line gives a file name, then its tags. Only "old" carries 6100-08, so the
		// 7100-02 filter excludes it, and rte2 supersedes rte1.
		write("catalog", "rte1 bos.rte 7100-02 fileset/7.1.2.1 apar/IV00001 ptf/U800001 critical\n"
				+ "rte2 bos.rte 7100-02 fileset/7.1.2.2 apar/IV00002 security supersedes/rte1\n"
				+ "net bos.net 7100-02 fileset/7.1.2.1 ptf/U800003 critical security\n"
				+ "old bos.rte 6100-08 fileset/6.1.8.0 apar/IV00002 critical\n");
		// Each file holds "name package\n", which is 13 bytes, so one package sums to 13 and two
		// sum to 26.
		for (String name : new String[] { "rte1", "rte2", "net", "old" })
			write(name, name + " package\n");
	}

	@Test
	public void ordersDownloadsAndCloses() throws Exception {
		String out = run("<RqType>Fileset</RqType><RqName>bos.rte</RqName><RqLevel>7.1.2.1</RqLevel>", 0);
		assertTrue(out, out.contains("Number of packages: 1\nSize of packages: 13\n"));
		assertTrue(out, out.endsWith("Closing context...\nDownload completed successfully\n"));
		assertDownloaded("rte1");
		// One package downloaded leaves main waiting for the whole download.
		new ECCWrapperCallback().downloadPackageComplete(ECCWrapper.uoc, null);
		assertFalse(ECCWrapper.downloadIsComplete);
	}

	@Test
	public void eachRequestTypePicksItsPackages() throws Exception {
		String out = run("<RqType>Fileset</RqType><RqName>bos.rte</RqName>", 0);
		// Without a level, both bos.rte packages for 7100-02 match: 2 files of 13 bytes give 26.
		assertTrue(out, out.contains("Number of packages: 2\nSize of packages: 26\n"));
		assertDownloaded("rte1", "rte2");
		// The last of a repeated element counts, and text split by a comment is joined.
		check("<RqType>PTF</RqType><RqType>APAR</RqType><RqName>IV0<!--x-->0002</RqName>", "rte2");
		check("<RqType>PTF</RqType><RqName>U800003</RqName>", "net");
		// rte1, net and old are tagged critical, but old fails the 7100-02 filter; names compare
		// sorted, so net comes first.
		check("<RqType>Critical</RqType>", "net", "rte1");
		check("<RqType>Security</RqType>", "net", "rte2");
		// rte1 is missing here because rte2 carries supersedes/rte1.
		check("<RqType>Latest</RqType>", "net", "rte2");
	}

	@Test
	public void errorsEndInExitStatus2() throws Exception {
		String out = run("<RqType>Unknown</RqType>", 2);
		assertTrue(out, out.matches("(?s).*orderUpdatesFailed\\(\\).*Closing context\\.\\.\\.\nException occurred\n.*"));
		assertFalse(out, out.contains("Downloading updates..."));
		assertFalse(target.exists());

		// "gone" is listed in the catalog but has no file, so copying it fails.
		write("catalog", "gone 7100-02 critical\n");
		out = run("<RqType>Critical</RqType>", 2);
		assertTrue(out, out.contains("downloadPackageFailed()\n"));
		assertTrue(out, out.contains("Exception occurred\n"));

		out = runWithInput("not a policy", 2);
		assertTrue(out, out.contains("Exception reading input\n"));
	}

	private void check(String elements, String... downloaded) throws Exception {
		// listFiles gives null if target does not exist, so check needs an earlier successful run.
		for (File file : target.listFiles())
			file.delete();
		run(elements, 0);
		assertDownloaded(downloaded);
	}

	private void assertDownloaded(String... names) {
		String[] files = target.list();
		Arrays.sort(files);
		assertArrayEquals(names, files);
	}

	private String run(String elements, int status) throws Exception {
		return runWithInput("<Policy>\n<DLTarget>" + target + "</DLTarget><FilterML>7100-02</FilterML>"
				+ elements + "</Policy>", status);
	}

	private String runWithInput(String input, int status) throws Exception {
		// The same java binary and class path let the child load ECCWrapper and the stub library,
		// and stderr is merged into the captured output.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Decc.server=" + server, "-cp", System.getProperty("java.class.path"), "ECCWrapper")
				.redirectErrorStream(true).start();
		// Closing stdin ends the input, so the child can finish reading the policy.
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, status, process.waitFor());
		return out;
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(new File(server, name).toPath(), text);
	}
}
