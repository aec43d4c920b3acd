/*
 * Collects column writes in a list and hands them to the inherited CqlCache.put in arrival order,
 * on an explicit flush() or once the list reaches bufferSize. put and flush are synchronized on
 * the instance, so a write cannot slip in while a flush is running.
 */
package com.ralvabex.datasource.cassandra;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffers the writes until flush(). Unless dontFlush is set, the buffer is flushed when it holds
 * bufferSize writes.
 */
public class LocalCqlCache extends CqlCache {

	private int bufferSize = 100;
	private boolean dontFlush;
	private List<Object[]> buffer = new ArrayList<Object[]>();

	public void setBufferSize(int bufferSize)
	{
		this.bufferSize = bufferSize;
	}

	public void setDontFlush(boolean dontFlush)
	{
		this.dontFlush = dontFlush;
	}

	@Override
	public synchronized void put(String columnFamily, String row, String column, ByteBuffer value) throws Exception
	{
		buffer.add(new Object[] {columnFamily, row, column, value});
		// With bufferSize 3 the third put flushes all three writes; a bufferSize of 0 or less
		// flushes on every put.
		if (!dontFlush && buffer.size() >= bufferSize)
			flush();
	}

	public synchronized void flush() throws Exception
	{
		for (Object[] write : buffer)
			super.put((String) write[0], (String) write[1], (String) write[2], (ByteBuffer) write[3]);
		// If a super.put throws, this clear is skipped, so every buffered write, including those
		// already passed on, stays for the next flush.
		buffer.clear();
	}
}
