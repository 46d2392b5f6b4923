package com.hp.sanmgr.cs.harvester.handlers;

import java.util.Arrays;
import java.util.List;

/**
 * Single-stage sequence: getStage() is always 0, and next() always returns false.
 */
public class DefaultSequence extends Sequence {
    public static final String EXECUTING = "Executing";

    /** The (String) type of this DefaultSeqence. */
    public static final String TYPE = "DefaultSequence";

    /** The List version of the single stage. */
    public static final List STAGES = Arrays.asList(new Object[] { EXECUTING });

    /**
     * Constructs the default sequence.
     */
    public DefaultSequence() {
        super();
    }

    public List getStages() {
        return STAGES;
    }

    public String getType() {
        return TYPE;
    }
}
