/*
 * Checks ActionSequence built from a pending, a default and a mutable sequence: how stages and
 * percent complete advance, how stages set while handling change the totals, and equality by name
 * and mutable type, with UniqueActionSequence equal only to itself.
 */
package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.SimpleLoggingService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Action sequences: their stages, completion and equality.
 */
public class SequenceTest
{

	/**
	 * The mutable type separates otherwise equal lists, and the TreeSet sorts the stages so
	 * "parse" comes before "store".
	 */
	private static List sequences(String mutableType)
	{
		return Arrays.asList(new Object[] {
				new PendingSequence(),
				new DefaultSequence(),
				new MutableSequence(mutableType, new TreeSet(Arrays
						.asList(new Object[] { "parse", "store" }))) });
	}

	@Test
	public void advancesStageAndPercentAcrossSequences()
	{
		ActionSequence action = new ActionSequence("harvest", sequences("Data"));
		// Four stages in all, with "parse" and "store" two of them; the percent is stage over
		// total, so 0/4 gives 0.0 at the start and 3/4 gives 0.75 after three next calls.
		assertEquals(4, action.getTotalStages());
		assertEquals(0.0, action.getPercentComplete(), 0.0);

		assertTrue(action.next());
		assertEquals(DefaultSequence.EXECUTING, action.getCurrentSequence()
				.getStageName());
		assertTrue(action.next());
		assertTrue(action.next());
		assertEquals("store", action.getCurrentSequence().getStageName());
		assertEquals(3, action.getCurrentStage());
		assertEquals(0.75, action.getPercentComplete(), 0.0);
		// At the last stage next fails, and nextSequence fails because no sequence follows.
		assertFalse(action.next());
		assertFalse(action.nextSequence());

		try
		{
			// A stage that is not a String is rejected.
			new MutableSequence("Data", new TreeSet(Arrays
					.asList(new Object[] { Integer.valueOf(1) })));
			fail("Took a stage that is no name.");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void totalStagesFollowStagesSetWhileHandling()
	{
		final MutableSequence luns = new MutableSequence("luns", new TreeSet(
				Collections.singleton("discover")));
		ActionSequence action = new ActionSequence("luns", Arrays
				.asList(new Object[] { new PendingSequence(), luns }));
		// run is called directly on this thread, and the content handler is given no lock.
		new ContentActionHandler(action, 5, new SimpleLoggingService(false),
				Collections.singletonList(new AbstractContentHandler(null)
				{
					public void begin()
					{
						// begin replaces the one stage with three and advances twice, leaving
						// stage 3 of 4, so 3/4 gives 0.75.
						luns.setStages(new TreeSet(Arrays.asList(new Object[] {
								"lun-1", "lun-2", "lun-3" })));
						advanceStage();
						advanceStage();
					}
				})).run();

		assertEquals(3, action.getCurrentStage());
		assertEquals(4, action.getTotalStages());
		assertEquals(0.75, action.getPercentComplete(), 0.0);
	}

	@Test
	public void equalityFollowsNameAndTypes()
	{
		ActionSequence action = new ActionSequence("harvest", sequences("Data"));
		// Equal name and sequences with the same mutable type make equal sequences; a different
		// name or type does not.
		assertEquals(action, new ActionSequence("harvest", sequences("Data")));
		assertFalse(action.equals(new ActionSequence("other", sequences("Data"))));
		assertFalse(action.equals(new ActionSequence("harvest",
				sequences("Other"))));

		// A UniqueActionSequence equals only itself, not one built the same way nor a plain
		// ActionSequence.
		UniqueActionSequence unique = new UniqueActionSequence("harvest",
				sequences("Data"));
		assertEquals(unique, unique);
		assertFalse(unique.equals(new UniqueActionSequence("harvest",
				sequences("Data"))));
		assertFalse(unique.equals(action));
	}
}
