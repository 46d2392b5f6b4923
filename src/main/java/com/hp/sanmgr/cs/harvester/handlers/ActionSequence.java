package com.hp.sanmgr.cs.harvester.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Storage container for the ordered sequence of data actions to
 * perform ordering and outputting of messages to the user.
 *
 * @see Sequence
 */
public class ActionSequence implements Serializable {
  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  static final long serialVersionUID = 504815006917164053L;

  private String name;
  private List sequences = new ArrayList();
  /**
   * hashcode is computed once in the constructor. This holds because name and sequences are only
   * set there. totalStages is recomputed on each getTotalStages call.
   */
  private int hashcode, totalStages, currentSequence;

  /**
   * <p>Primary constructor for the container.</p>
   * <p>This uses sequence 0 as the default value.</p>
   *
   * @param aName The name of the sequence - Parameter cannot be null
   * @param allSequences A List of Sequence instances - Parameter cannot be null or empty
   * @throws IllegalArgumentException if the name or the sequence list is not valid
   */
  public ActionSequence(String aName, List allSequences) {
    this(aName, 0, allSequences);
  }

  /**
   * <p>Primary constructor for the container.  The active sequence index
   * is not checked.</p>
   *
   * @param aName The name of the sequence - Parameter cannot be null
   * @param activeSequence The sequence Index to use - Must be a valid index into the List
   * @param allSequences A List of Sequence instances - Parameter cannot be null or empty
   * @throws IllegalArgumentException if the name or the sequence list is not valid
   */
  public ActionSequence(String aName, int activeSequence, List allSequences) {

    // Both checks must pass before generateHash, which dereferences the name and the type of every
    // sequence.
    if (!setName(aName)) {
      throw new IllegalArgumentException("Illegal sequence name");
    }
    if (!setSequence(allSequences)) {
      throw new IllegalArgumentException("Illegal sequence");
    }

    generateHash();
    generateTotalStages();
    // The index is not checked. An out-of-range value first fails in getCurrentSequence, toString
    // or getCurrentStage with IndexOutOfBoundsException.
    currentSequence = activeSequence;
  }

  /**
   * Two instances are equal if they share the hash value, the number of
   * sequences and the type of each sequence in order.
   *
   * @see java.lang.Object#equals
   */
  public boolean equals(Object otherObject) {
    if (otherObject instanceof ActionSequence) {
      ActionSequence otherAction = (ActionSequence) otherObject;

      // The name is compared only through the hash. Equal sizes guarantee otherIteration never
      // runs out before iteration.
      if ((this.hashCode() == otherAction.hashCode()) &&
          (this.getTotalSequences() == otherAction.getTotalSequences())) {

        // Compare sequences, coming to a fail quickly
        Iterator iteration = sequences.iterator(), otherIteration = otherAction.getAllSequences().iterator();
        while (iteration.hasNext()) {
          Sequence sequence = (Sequence) iteration.next(), otherSeq = (Sequence) otherIteration.next();
          if (!sequence.getType().equals(otherSeq.getType())) {
          return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Types are XOR-ed, so order does not matter and a repeated type cancels out. For example, name
   * hash h with types A,B gives h^a^b, the same as B,A, and A,A gives just h. equals still
   * compares the types in order.
   */
  private void generateHash() {
    hashcode = this.name.hashCode();
    Iterator iteration = sequences.iterator();
    while (iteration.hasNext()) {
      Sequence sequence = (Sequence) iteration.next();
      hashcode = hashcode^sequence.getType().hashCode();
    }
  }

  private void generateTotalStages() {
    int total = 0;
    Iterator iteration = sequences.iterator();
    while (iteration.hasNext()) {
      Sequence sequence = (Sequence) iteration.next();
      total += sequence.getTotal();
    }
    totalStages = total;
  }

  /**
   * Returns an unmodifiable view of the List of Sequence instances known
   * to this instance.
   *
   * @return The List containing the known Sequence instances
   */
  public List getAllSequences() {
    // The view cannot be modified but reflects the internal list.
    return Collections.unmodifiableList(this.sequences);
  }

  /**
   * The name of the action.
   *
   * @return The action's name.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Returns the current Sequence instance being worked on.
   *
   * @return The current working Sequence instance
   */
  public Sequence getCurrentSequence() {
    return (Sequence) sequences.get(currentSequence);
  }

  /**
   * Get the current working sequence's index.
   *
   * @return Current Sequence index
   */
  public int getCurrentSequenceIndex() {
    return currentSequence;
  }

  /**
   * Returns the stage the running process is working on.  This is the
   * absolute stage across all overall sequences, not just the current
   * sequence instance.
   * <p>The first stage index value is 0.</p>
   *
   * @return The current stage in the sequence, between 0 and getTotalStages()
   */
  public int getCurrentStage() {
    // Whole totals of the earlier sequences are added, then the stage within the current one.
    // Totals [3,5,2] at index 2, stage 1 give 3+5+1 = 9.
    int currentStage = 0;
    for (int x = 0; x < currentSequence; x++) {
      Sequence sequence = (Sequence) sequences.get(x);
      currentStage += sequence.getTotal();
    }

    currentStage += getCurrentSequence().getStage();

    return currentStage;
  }

  /**
   * Generates the completed fraction based on the stages in the process.
   *
   * @return The ratio of the current stage to the total stages.
   */
  public double getPercentComplete() {
    // With the example above, 9/10 = 0.9. When the total is 0 this is double division, so it
    // yields NaN or Infinity instead of throwing.
    return ((double)getCurrentStage()/getTotalStages());
  }

  /**
   * Returns the total number of sequences expected to run.
   *
   * @return The total number of sequence instances.
   */
  public int getTotalSequences() {
    return this.sequences.size();
  }

  /**
   * Returns the total number of stages represented by the sequencing.
   *
   * @return The total number of stages.
   */
  public int getTotalStages() {
    generateTotalStages();
    return this.totalStages;
  }

  /**
   * Provides a hash value based off of the name and Sequence instances.
   *
   * @return The hash value for this instance.
   */
  public int hashCode() {
    return this.hashcode;
  }

  /**
   * Moves to the next stage in the current sequence, or to the next sequence
   * when the current one cannot advance.  If this is called on the last
   * stage of the last sequence, false will be returned.
   *
   * @return true if a stage or sequence was advanced, false otherwise.
   * @see Sequence#next
   */
  public boolean next() {
    boolean successful = true;

    synchronized (this.sequences) {
      // When the current sequence cannot advance, only the index moves. The next sequence is not
      // advanced and keeps whatever stage it holds.
      if (!getCurrentSequence().next()) {
        successful = false;

        // On the last sequence nothing changes and false is returned.
        if (currentSequence + 1 < getTotalSequences()) {
          currentSequence++;
          successful = true;
        }
      }
    }

    return successful;
  }

   /**
   * Moves to the next ordered sequence.  If this is called on the last
   * the instance will not be modified and false will be returned.
   *
   * @return true if the sequence was advanced, false otherwise.
   */
  public boolean nextSequence() {
      boolean successful = false;

      synchronized (this.sequences) {
          if (currentSequence + 1 < getTotalSequences()) {
              currentSequence++;
              successful = true;
          }
      }

      return successful;
  }

  private boolean setName(String aName) {
    if (aName != null) {
      this.name = aName;
      return true;
    }
    return false;
  }

  private boolean setSequence(List aSequence) {
    // Null or empty input is rejected.
    if ((aSequence == null) || (aSequence.size() <= 0)) {
      return false;
    }

    // All elements must be Sequence instances
    Iterator iteration = aSequence.iterator();
    // Every element is checked before anything is copied, so a rejected list leaves the instance
    // unchanged.
    while (iteration.hasNext()) {
      Object anObject = iteration.next();
      if (!(anObject instanceof Sequence)) {
        return false;
      }
    }

    // The elements are copied, so later changes to the caller's list do not reach this instance.
    sequences.clear();
    sequences.addAll(aSequence);
    return true;
  }

  /**
   * Generates a clearer string for debugging purposes.
   *
   * @return The string form for this instance.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.getName());
    buffer.append("- [");
    buffer.append(this.getCurrentSequence().toString());
    buffer.append("] {");
    buffer.append(this.getAllSequences());
    buffer.append("}");
    return buffer.toString();
  }
}
