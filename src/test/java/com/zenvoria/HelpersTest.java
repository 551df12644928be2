/*
 * Tests small helpers by the results they must give. IOHelper copies between streams, files,
 * strings and byte arrays and wraps I/O failures in BusinessException. Two XmlHelper classes
 * flatten OUT elements into one JSON object, JsonHelper turns XML into JSON text, and OFRect keeps
 * its edges. TemporaryFolder supplies files that are removed after each test.
 */
package com.zenvoria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalvavex.szt.struct.OFRect;
import com.zenvoria.essc.frame.exception.BusinessException;
import com.zenvoria.essc.frame.http.IOHelper;
import com.zenvoria.frame.json.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A stream of n 'x' bytes, so expected lengths are exactly n.
	 */
	private static InputStream bytes(int n) {
		byte[] data = new byte[n];
		Arrays.fill(data, (byte) 'x');
		return new ByteArrayInputStream(data);
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if call throws BusinessException. If nothing is thrown, fail() raises an
	 * AssertionError that is not caught here, and any other exception also escapes.
	 */
	private static void assertWrapped(Call call) throws Exception {
		try {
			call.run();
			fail();
		} catch (BusinessException expected) {
		}
	}

	@Test
	public void ioHelperCopiesStreamsFilesAndTextAndWrapsFailures() throws Exception {
		assertEquals(5000, IOHelper.writeToBytes(bytes(5000)).length);
		// The limit of 4500 cuts a 6000-byte stream short.
		assertEquals(4500, IOHelper.writeToBytes(bytes(6000), 4500).length);

		File file = folder.newFile();
		// GBK uses 2 bytes for each of these three characters, hence 6 bytes in the file.
		IOHelper.writeToFile(IOHelper.writeToInputStream("社保卡", "GBK"), file);
		assertEquals("社保卡", IOHelper.writeToString(file, "GBK"));
		assertEquals(6, IOHelper.writeToBytes(file).length);
		// Per this assertion, an empty charset name still decodes the UTF-8 bytes correctly.
		assertEquals("社保卡", IOHelper.writeToString(IOHelper.writeToInputStream("社保卡", "UTF-8"), ""));
		// Reading this file line by line is expected to give null.
		assertNull(IOHelper.writeToStringByLine(file, "GBK"));
		// null text gives a null stream, not an exception.
		assertNull(IOHelper.writeToInputStream(null, "UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOHelper.writeToOutputStream(bytes(3000), out);
		// Both spellings append to the same stream: 3000 plus 3000 gives 6000.
		IOHelper.writetoOutputStream(bytes(3000), out);
		assertEquals(6000, out.size());

		final File missing = new File(folder.getRoot(), "missing.txt");
		final InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
		// The parent directory "missing" does not exist, so writing fails.
		assertWrapped(() -> IOHelper.writeToFile(bytes(10), new File(folder.getRoot(), "missing/file")));
		assertWrapped(() -> IOHelper.writeToBytes(missing));
		assertWrapped(() -> IOHelper.writeToStringByLine(missing, "UTF-8"));
		// broken throws on every read, which both copy methods must wrap.
		assertWrapped(() -> IOHelper.writeToBytes(broken));
		assertWrapped(() -> IOHelper.writeToOutputStream(broken, new ByteArrayOutputStream()));
		// Unknown charset names must be wrapped too.
		assertWrapped(() -> IOHelper.writeToString(bytes(1), "no-such-charset"));
		assertWrapped(() -> IOHelper.writeToInputStream("x", "no-such-charset"));
	}

	@Test
	public void bothXmlHelpersCollectThePairsOfEveryOut() throws Exception {
		String xml = "<ROOT><OUT><JSLSH>0001</JSLSH><BALANCE><ITEMS><ITEM name=\"a\">1</ITEM><ITEM name=\"b\">2</ITEM></ITEMS></BALANCE></OUT>"
				+ "<OUT><BALANCE><ITEMS><ITEM name=\"c\">3</ITEM></ITEMS></BALANCE></OUT></ROOT>";
		// compact, and indented with whitespace between the elements
		for (String text : new String[] { xml, xml.replace("><", ">\n\t<") }) {
			// The indented copy checks that whitespace between elements is not taken as values.
			// Both helper classes must give the same result.
			for (JSONObject json : new JSONObject[] { com.zenvoria.essc.frame.xml.XmlHelper.praseXMLOut(text),
					com.zenvoria.frame.xml.XmlHelper.praseXMLOut(text) }) {
				// JSLSH from the first OUT and the ITEM values, keyed by their name attribute,
				// from both OUT elements all end up in one object.
				assertEquals("0001 1 2 3", json.optString("JSLSH") + " " + json.optString("a") + " " + json.optString("b") + " " + json.optString("c"));
			}
		}
	}

	@Test
	public void jsonHelperTurnsXmlIntoJsonAndFailureIntoNull() {
		// Repeated b elements become a JSON array of strings.
		assertEquals("{\"a\":{\"b\":[\"1\",\"2\"]}}", JsonHelper.prase("<a><b>1</b><b>2</b></a>"));
		assertNull(JsonHelper.prase(null));
	}

	@Test
	public void ofRectStoresTheFourEdges() {
		OFRect rect = new OFRect();
		rect.set(1, 2, 3, 4);
		// set takes left, top, right and bottom in that order.
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, new int[] { rect.iLeft, rect.iTop, rect.iRight, rect.iBottom });
	}
}
