package com.hp.sanmgr.cs.harvester.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
 * A default action sequence that hold information about a sequence, ie, the
 * name, number of stages, etc.
 */
public class MutableSequence extends Sequence {

    /** Serial version ID. */
    static final long serialVersionUID = -683467573201430333L;

    /** The type information about this type of sequence. */
    private String type;

    /** A list of all the stages, used for getting each stage. */
    private List stages = new ArrayList();

    /**
     * Constructs an ActionSequence with the initial stage for the ActionSequence
     * to be in, the stage and an ordered (natural order) set of
     * all the stages in this ActionSequence, and the type information about
     * this ActionSequence. The allStages set cannot contain null objects or
     * non-String objects.
     * 
     * @param aType
     *            The type information about this ActionSequence.
     * @param allStages
     *            The set of all string stages in this ActionSequence.
     * @throws IllegalArgumentException
     *             iff (allStages contains non-String objects) or
     *             (anStageNumber < 0) or (less than 1 element in allStages)
     *             (aType == null)
     */
    public MutableSequence(String aType, SortedSet allStages)
            throws IllegalArgumentException {
        // Starts at stage 0, so allStages must hold at least one element.
        this(aType, 0, allStages);
    }

    /**
     * Constructs an ActionSequence with the initial stage for the ActionSequence
     * to be in, the stage and an ordered (natural order) set of
     * all the stages in this ActionSequence, and the type information about
     * this ActionSequence. The allStages set cannot contain null objects or
     * non-String objects.
     * 
     * @param aType
     *            The type information about this MutableSequence.
     * @param currentStage
     *            The initial stage for this ActionSequence.
     * @param allStages
     *            The set of all string stages in this ActionSequence.
     * @throws IllegalArgumentException
     *             iff aType or allStages contain null or non-String objects, or
     *             (anStageNumber < 0) or (less than 1 element in allStages) or
     *             (aType == null)
     */
    public MutableSequence(String aType, int currentStage, SortedSet allStages)
            throws IllegalArgumentException {
        // The stages must be set before the stage, because setStage() validates against
        // getTotal(). An empty set fails here with "Illegal stage", since no index is below 0
        // stages.
        if (!setType(aType)) {
            throw new IllegalArgumentException("Illegal type");
        }
        if (!setStages(allStages)) {
            throw new IllegalArgumentException("Illegal stages");
        }
        if (!setStage(currentStage)) {
            throw new IllegalArgumentException("Illegal stage");
        }
    }

    /**
     * A read-only view over the live list, so it reflects later setStages() calls.
     */
    public List getStages() {
        return Collections.unmodifiableList(stages);
    }

    public String getType() {
        return type;
    }

    /**
     * Sets the list of stages for this mutable sequence. The list of allStages
     * replaces the current list of stages. The allStages set cannot contain a
     * null objects or non-String objects. A null set will do nothing.
     * <p>
     * <li>NOTE: this intentionally does nothing on failure.
     * 
     * @param allStages
     *            The complete list of all strings.
     * @return <TT>true</TT> iff allStages is not null and contains only
     *         String objects, <TT>false</TT> otherwise.
     */
    public boolean setStages(SortedSet allStages) {
        // All-or-nothing. Every element is checked before the list is touched, so one non-String
        // leaves the old stages intact. The current stage number is not adjusted here.
        boolean success = false;
        synchronized (stages) {
        	if (allStages != null) {
        		success = true;
        		Iterator iteration = allStages.iterator();
        		while (iteration.hasNext() && success) {
        			Object item = iteration.next();
        			if (!(item instanceof String))
        				success = false;
        		}
        		if (success) {
        			stages.clear();
        			// Stage indexes follow the set's order. Example: {"C","A","B"} with natural
        			// order gives [A, B, C], so stage 1 is "B".
        			stages.addAll(allStages);
        		}
        	}
        }
        return success;
    }

    /**
     * Sets the type information for this action sequence. The type may not be
     * null.
     * 
     * @param aType
     *            The non null type information for the action sequence.
     * @return <TT>true</TT> if aType is not null and successfully set.
     *         <TT>false</TT> otherwise.
     */
    public boolean setType(String aType) {
        // Locks the same monitor as setStages(), so type and stage-list updates do not interleave.
        synchronized (stages) {
        	if (aType != null) {
        		type = aType;
        		return true;
        	} else
        		return false;
        }
    }
}
