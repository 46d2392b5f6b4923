package com.hp.sanmgr.cs.harvester.handlers;

import java.util.Arrays;
import java.util.List;

/**
 * Single-stage sequence: getStage() is always 0, and next() always returns false.
 */
public class PendingSequence extends Sequence {
    public static final String PENDING = "Pending";

    /** The (String) type of this PendingSequence. */
    public static final String TYPE = "PendingSequence";

    /** The List version of the single stage. */
    public static final List STAGES = Arrays.asList(new Object[] { PENDING });

    /**
     * Constructs the pending sequence.
     */
    public PendingSequence() {
        super();
    }

    public List getStages() {
        return STAGES;
    }

    public String getType() {
        return TYPE;
    }
}
