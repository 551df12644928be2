/*
 * Copies bytes between streams, files, byte arrays and strings through static methods that all use
 * one 2 KB chunk size. The string readers build on writeToBytes, which pulls a stream into memory
 * chunk by chunk, while the copy methods push an input stream into a file or output stream the
 * same way. Read, write and charset failures surface as BusinessException, so callers handle one
 * exception type. Streams passed in by the caller are never closed here, only ones a method opens
 * for itself.
 */
package com.zenvoria.essc.frame.http;

import com.zenvoria.essc.frame.exception.BusinessException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static stream helpers. Failures are rethrown wrapped in BusinessException.
 */
public class IOHelper {
    /**
     * Chunk size for every read loop here, 2048 bytes, so memory per call stays small apart from
     * the collected output.
     */
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * Reads until read returns -1 at end of stream, appending each chunk; a 5000-byte stream
     * typically takes reads of 2048, 2048 and 904 bytes. The caller's stream is left open.
     */
    public static byte[] writeToBytes(InputStream in) throws BusinessException {
        byte[] b = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int c = 0;
            while ((c = in.read(b, 0, BUFFER_SIZE)) > 0) {
                baos.write(b, 0, c);
            }

            return baos.toByteArray();
        } catch (Exception e) {

            throw new BusinessException(e);
        } finally {

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * Reads exactly length bytes, asking for at most BUFFER_SIZE per call and counting down by
     * what each read actually returned. The do-while runs once even for length 0, where a
     * zero-length read adds nothing and the loop ends. If the stream ends early, read returns -1,
     * the write with that count throws, and the caller gets a BusinessException.
     */
    public static byte[] writeToBytes(InputStream in, int length) throws BusinessException {
        byte[] b = new byte[BUFFER_SIZE];
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int remaining = length;
            int c = 0;
            do {
                // Example with length 3000: the first pass asks for 2048, and if all arrive
                // remaining is 952, so the next pass asks for exactly 952 and no byte past length
                // is consumed.
                if (BUFFER_SIZE < remaining) {
                    c = in.read(b, 0, BUFFER_SIZE);
                    baos.write(b, 0, c);
                    remaining -= c;
                } else {
                    c = in.read(b, 0, remaining);
                    baos.write(b, 0, c);
                    remaining -= c;
                }

            } while (remaining > 0);
            return baos.toByteArray();
        } catch (Exception e) {

            throw new BusinessException(e);
        } finally {

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
            }

        }
    }

    /**
     * Opens the file, hands it to the stream version and closes it in finally on every path; read
     * errors arrive already wrapped, so only a file that cannot be opened is wrapped here.
     */
    public static byte[] writeToBytes(File file) throws BusinessException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return writeToBytes(in);
        } catch (FileNotFoundException ex) {
            throw new BusinessException(ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }

    }

    /**
     * Errors are printed and rethrown. The file is closed on every path; the input stream is
     * never closed here.
     */
    public static void writeToFile(InputStream input, File file) throws BusinessException {
        try (FileOutputStream fosto = new FileOutputStream(file)) {
            byte[] bt = new byte[BUFFER_SIZE];
            int c = 0;
            // The file was created or truncated when opened, so a failure midway leaves a partial
            // file behind.
            while ((c = input.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BusinessException(ex);
        }

    }

    /**
     * Same chunked copy as writeToFile but into a caller-owned stream, which is neither flushed
     * nor closed here.
     */
    public static void writeToOutputStream(InputStream input, OutputStream file) throws BusinessException {
        try {

            byte[] bt = new byte[BUFFER_SIZE];
            int c = 0;
            while ((c = input.read(bt)) > 0) {
                file.write(bt, 0, c);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BusinessException(ex);
        }

    }

    /**
     *
     * @param in
     * @param charset
     *            如果为null或者""，则用系统默认字符集解析
     * @throws BusinessException
     */
    public static String writeToString(File in, String charset) throws BusinessException {
        String back;
        if (charset == null || charset.equals("")) {
            back = new String(writeToBytes(in));
        } else {
            // The whole file is read before the charset name is checked, so an unknown name fails
            // only after the read, as a BusinessException.
            try {
                back = new String(writeToBytes(in), charset);
            } catch (UnsupportedEncodingException ex) {
                throw new BusinessException(ex);
            }
        }
        return back;
    }

    /**
     *
     * @param in
     * @param charset
     *            如果为null或者""，则用系统默认字符集解析
     * @throws BusinessException
     */
    public static String writeToString(InputStream in, String charset) throws BusinessException {
        String back;
        if (charset == null || "".equals(charset)) {
            back = new String(writeToBytes(in));
        } else {
            // As in the File overload, the stream is fully consumed before the charset is checked;
            // the stream itself stays open.
            try {
                back = new String(writeToBytes(in), charset);
            } catch (UnsupportedEncodingException ex) {
                throw new BusinessException(ex);
            }
        }
        return back;
    }

    public static String writeToStringByLine(File f, String charset) throws BusinessException {

        // Try-with-resources closes the file stream; on the normal path the reader wrappers are
        // closed first, explicitly.
        try (FileInputStream in = new FileInputStream(f)) {
            InputStreamReader read = new InputStreamReader(in, charset);// 考虑到编码格式

            BufferedReader pread = new BufferedReader(read);
            String lineTxt = null;
            while ((lineTxt = pread.readLine()) != null) {
                System.out.println(lineTxt);

            }
            pread.close();
            read.close();
        } catch (Exception e) {
            throw new BusinessException(e);
        }

        return null;
    }

    /**
     * 将字符串转为输入流.
     */
    public static InputStream writeToInputStream(String in, String charset) throws BusinessException {

        // A null string yields a null stream rather than an exception, so callers must check the
        // result.
        if (in == null) {
            return null;
        }

        try {
            // The string is encoded once with the named charset; an unknown name is printed and
            // rethrown as BusinessException.
            byte[] input = in.getBytes(charset);
            return new ByteArrayInputStream(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new BusinessException(e);
        }

    }

    /**
     * Behaves the same as writeToOutputStream: a chunked copy that leaves both caller streams open
     * and unflushed.
     */
    public static void writetoOutputStream(InputStream input, OutputStream file) throws BusinessException {
        try {

            byte[] bt = new byte[BUFFER_SIZE];
            int c = 0;
            while ((c = input.read(bt)) > 0) {
                file.write(bt, 0, c);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BusinessException(ex);
        }

    }

}
