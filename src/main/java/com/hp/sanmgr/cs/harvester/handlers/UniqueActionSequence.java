package com.hp.sanmgr.cs.harvester.handlers;

import java.util.List;

public class UniqueActionSequence extends ActionSequence {
	/**
	 * Constructs the unique action sequence with the specified name and set of
	 * parameters, unique from any other user of an action sequence.
	 * 
	 * @param aName
	 *            The name for this action sequence.
	 * @param allSequences
	 *            The sequences of this ActionSequence.
	 * @throws NullPointerException
	 *             iff (aName is null) or (allSequences is null)
	 * @throws IllegalArgumentException
	 *             iff (allSequences contains null or non Sequence objects) or
	 *             (allSequences is empty) or (aName is empty)
	 */
	public UniqueActionSequence(String aName, List allSequences)
			throws NullPointerException, IllegalArgumentException {
		this(aName, 0, allSequences);
	}

	public UniqueActionSequence(String aName, int activeSequence,
						   List allSequences)
			throws NullPointerException, IllegalArgumentException {
		super(aName, activeSequence, allSequences);
	}

	/**
	 * Identity equality: two instances with the same name and sequences are never equal.
	 */
	public boolean equals(Object otherObject) {
		if (otherObject == this) {
			return true;
		} else {
			return false;
		}

	}

	public int hashCode() {
		// Consistent with identity equality, since equal instances are the same object.
		return super.hashCode() ^ getName().hashCode();
	}
}
