package com.hp.sanmgr.cs.harvester.services;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Puts all messages onto a list for later retrieval via {@link #getMessages()}
 * and removal via {@link #clearMessages()}. Thread safe.
 */
public class SimpleEventService implements EventService {
	
	/**
	 * List of all messages
	 */
	List allMessages=new LinkedList();
	
	/**
	 *Puts message onto internal list
	 */
	public void sendMessage(Object message) {
		// All access locks the list itself, so add, clear and copy never interleave.
		synchronized (allMessages) {
			allMessages.add(message);
		}
	}
	

	/**
	 * Clear internal list
	 */
	public void clearMessages() {
		synchronized (allMessages) {
			allMessages.clear();
		}
	}

	/**
	 * Retrieve internal list of messages
	 * @return copy of all messages sent so far
	 */
	public List getMessages() {
		synchronized (allMessages) {
			// Returns a snapshot: later sends or clears do not change the returned list.
			return new ArrayList(allMessages);
		}		
	}
	


}
