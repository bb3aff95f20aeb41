/*
 * Writes bytes into a file at a chosen position, buffering writes and syncing them to storage on
 * request. A RandomAccessFile and a buffered FileOutputStream share one descriptor, so seek on the
 * former moves where the latter writes. Seek only while the buffer is empty, as Downloader does
 * before each attempt's writes.
 */
package com.volcengine.cloudcore.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSink {

	private RandomAccessFile    raf;
	private FileDescriptor      fd;
	private BufferedOutputStream out;


	public FileSink(File file) throws IOException {
		try {
			raf = new RandomAccessFile(file, "rw");
			fd = raf.getFD();
			out = new BufferedOutputStream(new FileOutputStream(raf.getFD()));
		} catch (IOException e) {
			throw new IOException(e);
		}
	}

	public void write(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
	}


	public void flushAndSync() throws IOException {
		out.flush();
		fd.sync();
	}


	public void close() throws IOException {
		if (raf != null) raf.close();
		out.close();
	}


	public void seek(long position) throws IOException {
		raf.seek(position);
	}
}
