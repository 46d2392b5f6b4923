package com.hp.sanmgr.cs.harvester.handlers;

import java.io.Serializable;
import java.util.List;

/**
 * Equality uses stage and type, while hashCode uses stage and the stage list. Both change with
 * next() or setStage(), so a sequence must not be advanced while it is a hash key.
 */
public abstract class Sequence implements Serializable {
    /** Serial version ID. */
    static final long serialVersionUID = -683467573201430333L;

    /** The current stage for this action sequence. */
    private volatile int stage;

    /** Constructs the sequence. */
    protected Sequence() {
        // Sets 0 without calling setStage(), which would invoke the abstract getStages() before
        // the subclass fields are initialized.
        stage = 0;
    }

    /**
     * Constructs an ActionSequence with the initial stage for the ActionSequence
     * to be in.
     * 
     * @param currentStage
     *            The initial stage for this ActionSequence.
     * @throws IllegalArgumentException
     *             iff (currentStage < 0) or (currentStage >= getTotal())
     */
    protected Sequence(int currentStage) throws IllegalArgumentException {
        // getTotal() runs here before the subclass fields are initialized, so a subclass whose
        // getStages() reads instance fields cannot use this constructor.
        if (!setStage(currentStage)) {
            throw new IllegalArgumentException("Invalid stage for sequence.");
        }
    }

    public final synchronized boolean equals(Object otherObject) {
        if (otherObject instanceof Sequence) {
            Sequence otherSequence = (Sequence) otherObject;
            return (getStage() == otherSequence.getStage())
                    && (getType().equals(otherSequence.getType()));
        } else {
            return false;
        }
    }

    /**
     * Gets the current stage that this ActionSequence is at. This will return
     * the total number of stages minus one if this action sequence is at the
     * last stage.
     * 
     * @return A unique identifier that represents the current stage for this
     *         action-sequence.
     */
    public final int getStage() {
        return stage;
    }

    /**
     * Gets a string representation of the current stage.
     * 
     * @return The string representation of the current stage for this
     *         action-sequence.
     */
    public final String getStageName() {
        return (String) getStages().get(stage);
    }

    /**
     * Gets a list of all string stages for this ActionSequence.
     * 
     * @return List A list of all the string stages.
     */
    public abstract List getStages();

    /**
     * Gets the string type of this Sequence. The type never null.
     * 
     * @return The type of this sequence.
     */
    public abstract String getType();
    
    /**
     * Gets the total number of stages this ActionSequence has.
     * 
     * @return The total number of stages for this action-sequence.
     */
    public final int getTotal() {
        return getStages().size();
    }

    public final int hashCode() {
        // Example: stage 1 with stages [A, B, C] hashes to 1 ^ [A, B, C].hashCode().
        return stage ^ getStages().hashCode();
    }

    /**
     * Moves the current stage to the next stage.
     * 
     * @return <TT>true</TT> if the stage has been set to the next stage
     *         number. <TT>false</TT> if the stage has not been set and is still
     *         the last stage.
     */
    public final synchronized boolean next() {
        // Stops at the last stage. With 3 stages, a call at stage 2 returns false and stays at 2.
        if ((stage + 1) < getTotal()) {
            stage++;
            return true;
        }
        return false;
    }

    /**
     * Sets the current stage for this ActionSequence.
     * 
     * @param aStage
     *            The number of the stage for this action-sequence.
     * @return <TT>true</TT> If the stage number is within the range of stages
     *         (between 0 and getTotal()). <TT>false</TT> otherwise
     */
    public final synchronized boolean setStage(int aStage) {
        // The valid range is 0 to getTotal() - 1. With 3 stages, setStage(3) returns false and
        // leaves the stage unchanged.
        if ((aStage >= 0) && (aStage < getTotal())) {
            stage = aStage;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a string representation of this sequence.
     * 
     * @return A string containing the current stage, type of sequence, and all
     *         the stages for this ActionSequence, demarcated with braces ("{",
     *         "}"), with a colon (":") separating the type from the stages,
     *         followed by the list of stages enumerated and each stage
     *         separated by commas. For example, if the current stage = 1 and
     *         this ActionSequence is has a type named "Type" and stages named
     *         "A", "B", and "C", then toString() would return "B{Type:[A, B, C]}".
     */
    public final String toString() {
        return new StringBuffer().append(getStageName()).append("{").append(getType()).append(":").append(getStages()).append("}").toString();
    }
}
