/*
 * Runs action handlers through a real Harvester whose one BaseDirector holds a SimpleBuilder, with
 * the messages sent collected by a SimpleEventService. Recording content handlers write each lock,
 * begin, data item, end and unlock into one shared log, so tests can assert the exact order of
 * those steps. messages waits until enough messages have been sent and the harvester holds no
 * handlers, which also means unlocking is done. The tests cover lock and unlock order, failing
 * unlocks, priority, aborts, delivery of data items and data sets, stage advances and
 * transactions.
 */
package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.clay.util.TaskQueue;
import com.hp.clay.util.TransactionQueue;
import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.messages.BaseMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.BaseDirector;
import com.hp.sanmgr.cs.harvester.modules.SimpleBuilder;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.QueuingServiceBridge;
import com.hp.sanmgr.cs.harvester.services.SimpleEventService;
import com.hp.sanmgr.cs.harvester.services.SimpleLoggingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.Data;
import com.hp.sanmgr.cs.util.resources.FailedLockOperation;
import com.hp.sanmgr.cs.util.resources.Lock;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Action handlers run from a task queue with the harvester's listeners, as in
 * the server: their messages come out on the harvester's event service.
 */
public class ActionHandlersTest
{
	private static final LoggingService LOG = new SimpleLoggingService(false);

	/**
	 * Handlers append from queue worker threads while the test thread reads, so the list is
	 * synchronized.
	 */
	private List log = Collections.synchronizedList(new ArrayList());
	private SimpleEventService events = new SimpleEventService();
	private Harvester harvester;

	/**
	 * Has a harvester, with one builder answering every message with the
	 * handler, handle a message.
	 */
	private void handle(QueuingService queuing, final ActionHandler handler)
	{
		// The builder ignores the message and returns the given handler, and no connection service
		// is passed.
		start(queuing, new SimpleBuilder(null, events, LOG, "test", 0)
		{
			protected ActionHandler handleMessage(Message message)
			{
				return handler;
			}
		});
		harvester.handle(new BaseMessage(1, "go"));
	}

	/**
	 * Starts a harvester with the one builder.
	 */
	private void start(QueuingService queuing, SimpleBuilder builder)
	{
		Map directors = new HashMap();
		directors.put("test", new BaseDirector(Collections.singletonList(builder)));
		harvester = new Harvester(queuing, LOG, events, directors);
		// The harvester is enabled before handling, since a disabled harvester drops messages.
		harvester.enable(true);
	}

	private static QueuingService taskQueue()
	{
		return new SimpleQueuingServiceBridge(new TaskQueue(1, 2, 0, "test", 0));
	}

	/**
	 * @return the texts of the messages sent, once there are
	 *         <code>count</code> and the handler is done.
	 */
	private List messages(int count) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		// Waiting for an empty handler set as well as the count makes sure the handler has
		// finished, unlocks included, before the log is compared; with a count of 0 only the
		// handler set matters.
		while (events.getMessages().size() < count
				|| !harvester.getHandlers().isEmpty())
		{
			if (System.currentTimeMillis() > end)
				fail("Got " + events.getMessages() + ", log " + log);
			Thread.sleep(10);
		}
		List texts = new ArrayList();
		for (Iterator iteration = events.getMessages().iterator(); iteration
				.hasNext();)
			texts.add(((Message) iteration.next()).getMessage());
		return texts;
	}

	private void awaitLog(String entry) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (!log.contains(entry))
		{
			if (System.currentTimeMillis() > end)
				fail("No '" + entry + "' in " + log);
			Thread.sleep(10);
		}
	}

	/**
	 * A content handler that records what is done to it and adds a message
	 * when it ends.
	 */
	private class Recording extends AbstractContentHandler implements
			DataContentHandler
	{
		private final String name;

		Recording(final String aName, final boolean failLock)
		{
			// The lock logs each call, and with failLock it throws FailedLockOperation, making the
			// content handler fail to lock as if its resource were busy.
			super(new Lock()
			{
				public void lock() throws FailedLockOperation
				{
					log.add("lock " + aName);
					if (failLock)
						throw new FailedLockOperation("Busy.");
				}

				public void unlock()
				{
					log.add("unlock " + aName);
				}
			}, LOG);
			name = aName;
		}

		public void begin() throws AbortedException
		{
			log.add("begin " + name);
		}

		public void end() throws AbortedException
		{
			log.add("end " + name);
			// Each handler's end adds "<name> done", which the action handler sends when the run
			// completes.
			addMessage(new BaseMessage(1, name + " done"));
		}

		public void handle(Data data)
		{
			// Items log through toString, giving entries such as "a x".
			log.add(name + " " + data);
		}
	}

	private static class Item implements Data
	{
		private final String text;

		Item(String aText)
		{
			text = aText;
		}

		public String toString()
		{
			return text;
		}
	}

	private ContentActionHandler contentHandler(List contentHandlers)
	{
		ContentActionHandler handler = new ContentActionHandler("content", 5,
				LOG, contentHandlers);
		// The success message is sent after the content handlers' own messages; the abort message
		// is sent instead when a lock fails or the handler is aborted.
		handler.setSuccessMessage(new BaseMessage(1, "success"));
		handler.setAbortMessage(new BaseMessage(1, "aborted"));
		return handler;
	}

	@Test
	public void contentHandlersRunBetweenLockAndUnlock() throws Exception
	{
		handle(taskQueue(), contentHandler(Arrays.asList(new Object[] {
				new Recording("a", false), new Recording("b", false) })));

		assertEquals(Arrays.asList(new Object[] { "a done", "b done", "success" }),
				messages(3));
		// Locks are all taken, in list order, before any begin, every begin comes before any end,
		// and unlocks come last.
		assertEquals(Arrays.asList(new Object[] { "lock a", "lock b", "begin a",
				"begin b", "end a", "end b", "unlock a", "unlock b" }), log);
	}

	private Recording failingUnlock(String name)
	{
		return new Recording(name, false)
		{
			public void unlock() throws FailedLockOperation
			{
				// Logs the unlock and then throws, so the test can see the following handler is
				// unlocked anyway.
				super.unlock();
				throw new FailedLockOperation("Not held.");
			}
		};
	}

	@Test
	public void failedUnlockStillUnlocksTheOtherHandlers() throws Exception
	{
		handle(taskQueue(), contentHandler(Arrays.asList(new Object[] {
				failingUnlock("a"), new Recording("b", false) })));
		messages(3);
		assertTrue(log.toString(), log.contains("unlock b"));

		log.clear();
		events.clearMessages();
		// A reader with no data sets, holding its handlers directly, must unlock the later handler
		// after the earlier one fails in the same way.
		handle(taskQueue(), new DataSetActionHandler("sets", new Reader(
				new String[0]), Arrays.asList(new Object[] { failingUnlock("c"),
				new Recording("d", false) }), 5, LOG));
		messages(2);
		assertTrue(log.toString(), log.contains("unlock d"));
	}

	@Test
	public void builtContentHandlersRunByTheirPriority() throws Exception
	{
		final CountDownLatch begun = new CountDownLatch(1);
		final CountDownLatch go = new CountDownLatch(1);
		QueuingService queuing = new SimpleQueuingServiceBridge(new TaskQueue(1,
				1, 0, "test", 0));
		// The first handler blocks in begin until go opens, so "low" and "high" are both queued
		// behind it.
		handle(queuing, contentHandler(Collections.singletonList(new Recording(
				"first", false)
		{
			public void begin() throws AbortedException
			{
				begun.countDown();
				try
				{
					go.await();
				}
				catch (InterruptedException exception)
				{
					throw new AbortedException(exception);
				}
			}
		})));
		begun.await();
		// A new harvester on the same queuing service builds a handler with priority 9 for "high"
		// and 1 for anything else.
		start(queuing, new SimpleBuilder(null, events, LOG, "test", 0)
		{
			protected ActionHandler handleMessage(Message message)
			{
				String name = message.getMessage();
				return getContentActionHandler(name, name.equals("high") ? 9 : 1,
						Collections.singletonList(new Recording(name, false)));
			}
		});
		harvester.handle(new BaseMessage(1, "low"));
		harvester.handle(new BaseMessage(1, "high"));
		// Waits up to about five seconds, in 10 ms steps, until both handlers are held, so both
		// are queued before the release.
		for (int wait = 0; harvester.getHandlers().size() < 2 && wait < 500; wait++)
			Thread.sleep(10);
		go.countDown();

		// "high" runs before "low" although "low" was handled first.
		assertEquals(Arrays.asList(new Object[] { "first done", "success",
				"high done", "low done" }), messages(4));
	}

	@Test
	public void failedLockOrAbortAbortsContentHandler() throws Exception
	{
		// A failed lock sends only the abort message, and begin never runs.
		handle(taskQueue(), contentHandler(Collections
				.singletonList(new Recording("a", true))));
		assertEquals(Collections.singletonList("aborted"), messages(1));
		assertTrue(!log.contains("begin a"));

		final CountDownLatch begun = new CountDownLatch(1);
		ContentActionHandler blocked = contentHandler(Collections
				.singletonList(new Recording("b", false)
				{
					public void begin()
					{
						begun.countDown();
						try
						{
							// The long sleep holds begin so that abort, called from the test
							// thread, can interrupt it; the "interrupted" entry and the missing
							// "end b" show that happened and end was skipped.
							Thread.sleep(10000);
						}
						catch (InterruptedException exception)
						{
							log.add("interrupted");
						}
					}
				}));
		events.clearMessages();
		handle(taskQueue(), blocked);
		begun.await();
		blocked.abort();
		assertEquals(Collections.singletonList("aborted"), messages(1));
		assertTrue(log.contains("interrupted"));
		assertTrue(!log.contains("end b"));
	}

	@Test
	public void dataReachesEveryDataContentHandler() throws Exception
	{
		List data = Arrays.asList(new Object[] { new Item("x"), new Item("y") });
		// Each item goes to every data content handler before the next item, giving "a x", "b x",
		// "a y", "b y".
		handle(taskQueue(), new DataContentActionHandler("data", 5, LOG, data,
				Collections.EMPTY_LIST, Arrays.asList(new Object[] {
						new Recording("a", false), new Recording("b", false) })));

		assertEquals(Arrays.asList(new Object[] { "a done", "b done" }),
				messages(2));
		assertEquals(Arrays.asList(new Object[] { "lock a", "lock b", "begin a",
				"begin b", "a x", "b x", "a y", "b y", "end a", "end b",
				"unlock a", "unlock b" }), log);
	}

	@Test
	public void dataContentHandlersErrorMessagesAreSent() throws Exception
	{
		Recording ports = new Recording("ports", false)
		{
			public void handle(Data data)
			{
				// Only "-3" yields an error message, and it comes out after the "ports done"
				// message although it was added earlier.
				if (data.toString().startsWith("-"))
					addErrorMessage(new BaseMessage(1, "negative bytes " + data));
			}
		};
		handle(taskQueue(), new DataContentActionHandler("data", 5, LOG, Arrays
				.asList(new Object[] { new Item("12"), new Item("-3") }),
				Collections.EMPTY_LIST, Collections.singletonList(ports)));

		assertEquals(Arrays.asList(new Object[] { "ports done",
				"negative bytes -3" }), messages(2));
	}

	/**
	 * Reads named data sets of lines from memory.
	 */
	private class Reader implements DataSetReader
	{
		/**
		 * Insertion order is kept, so "alpha" is read before "beta".
		 */
		private Map sets = new LinkedHashMap();

		Reader(String[] namesAndLines)
		{
			// The array holds name and lines pairs: "alpha", "1\n2" makes a set named alpha with
			// two lines.
			for (int index = 0; index < namesAndLines.length; index += 2)
				sets.put(namesAndLines[index], namesAndLines[index + 1]);
		}

		public void open()
		{
			log.add("open");
		}

		public void close()
		{
			log.add("close");
		}

		public Set getDataSetNames()
		{
			return sets.keySet();
		}

		public InputStream getInputStream(String name)
		{
			return new ByteArrayInputStream(((String) sets.get(name)).getBytes());
		}
	}

	/**
	 * Parses each line of a stream into an item.
	 */
	private static class LineParser extends AbstractStreamParser
	{
		LineParser()
		{
			super(LOG);
		}

		public void runAbortable() throws AbortedException
		{
			try
			{
				// The cast holds only when the parser is given a BufferedReader.
				BufferedReader reader = (BufferedReader) getReader();
				// beginContent, handleContent and endContent lead to the begin, handle and end of
				// the set's data content handlers, as the log of the data-set test shows; a read
				// error becomes an AbortedException.
				beginContent();
				for (String line = reader.readLine(); line != null; line = reader
						.readLine())
					handleContent(new Item(line));
				endContent();
			}
			catch (IOException exception)
			{
				throw new AbortedException(exception);
			}
		}
	}

	@Test
	public void dataSetsReachTheirHandlersThroughTheirParsers() throws Exception
	{
		DataSetActionHandler handler = new DataSetActionHandler("sets",
				new Reader(new String[] { "alpha", "1\n2", "beta", "3" }),
				Collections.EMPTY_LIST, 5, LOG);
		handler.setParser("alpha", new LineParser());
		// "beta" has no parser of its own and so uses the DEFAULT one, while each set keeps its
		// own handlers.
		handler.setParser(DataSetActionHandler.DEFAULT, new LineParser());
		handler.setDataContentHandlers("alpha", Collections
				.singletonList(new Recording("a", false)));
		handler.setDataContentHandlers("beta", Collections
				.singletonList(new Recording("b", false)));
		handle(taskQueue(), handler);

		assertEquals(Arrays.asList(new Object[] { "a done", "b done" }),
				messages(2));
		// All locks come before opening the reader; each set begins, handles its lines and ends in
		// turn, then the reader closes before the unlocks.
		assertEquals(Arrays.asList(new Object[] { "lock a", "lock b", "open",
				"begin a", "a 1", "a 2", "end a", "begin b", "b 3", "end b",
				"close", "unlock a", "unlock b" }), log);
	}

	@Test
	public void dataSetWithoutParserIsSkippedAndHandlersAdvanceTheSequence()
			throws Exception
	{
		// Starts with a PendingSequence followed by two DefaultSequences.
		ActionSequence sequence = new ActionSequence("sets", Arrays
				.asList(new Object[] { new PendingSequence(),
						new DefaultSequence(), new DefaultSequence() }));
		// No handlers are given at construction; they are set per data set below.
		DataSetActionHandler handler = new DataSetActionHandler(sequence,
				new Reader(new String[] { "alpha", "1", "beta", "2" }), null, 5,
				LOG);
		handler.setParser("alpha", new LineParser());
		Recording advancing = new Recording("a", false)
		{
			public void handle(Data data)
			{
				log.add("advanced " + advanceStage());
			}
		};
		handler.setDataContentHandlers("alpha", Collections
				.singletonList(advancing));
		// "beta" gets the DEFAULT handlers but has no parser and there is no DEFAULT parser, so it
		// is skipped and "begin b" never appears.
		handler.setDataContentHandlers(DataSetActionHandler.DEFAULT,
				Collections.singletonList(new Recording("b", false)));
		handle(taskQueue(), handler);

		assertEquals(Collections.singletonList("a done"), messages(1));
		assertTrue(log.contains("advanced true"));
		// The handler's one advance succeeds and the sequence ends at stage 2.
		assertEquals(2, sequence.getCurrentStage());
		assertTrue(!log.contains("begin b"));
	}

	@Test
	public void transactionIsReservedRunCommittedAndReleased() throws Exception
	{
		// An empty subclass is enough, because only getTransaction is used.
		SimpleBuilder builder = new SimpleBuilder(null, events, LOG, "test", 0)
		{
		};
		QueuingService queuing = new QueuingServiceBridge(new TransactionQueue(0,
				"transactions", 0), new TaskQueue(1, 1, 0, "tasks", 0));
		// The transaction wraps the content handler and runs through the transaction and task
		// queues with the same lock order and messages.
		handle(queuing, builder.getTransaction(contentHandler(Collections
				.singletonList(new Recording("a", false)))));
		assertEquals(Arrays.asList(new Object[] { "a done", "success" }),
				messages(2));
		assertEquals(Arrays.asList(new Object[] { "lock a", "begin a", "end a",
				"unlock a" }), log);

		log.clear();
		events.clearMessages();
		// "pool-b" fails to lock after "vol-3" has locked, so both are unlocked and no message at
		// all is sent, not even the abort message.
		handle(queuing, builder.getTransaction(contentHandler(Arrays
				.asList(new Object[] { new Recording("vol-3", false),
						new Recording("pool-b", true) }))));
		// The lock attempt is awaited first, so messages(0) does not return before the transaction
		// has run.
		awaitLog("lock pool-b");
		assertEquals(Collections.EMPTY_LIST, messages(0));
		assertEquals(Arrays.asList(new Object[] { "lock vol-3", "lock pool-b",
				"unlock vol-3", "unlock pool-b" }), log);
	}
}
