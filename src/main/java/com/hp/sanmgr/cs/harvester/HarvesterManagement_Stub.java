/*
 * Client-side RMI stub that forwards enable, handle, isEnabled and shutdown to a remote object
 * through the inherited RemoteRef. A static probe chooses between two calling styles and stores
 * the choice in useNewInvoke. With the four-argument RemoteRef.invoke, each call passes a
 * reflective Method and a per-method hash. Otherwise each call opens a RemoteCall by operation
 * index and interfaceHash, writes its arguments and reads any result itself.
 */
package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.util.ComponentEnablerIF;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class HarvesterManagement_Stub
	extends RemoteStub
	implements HarvesterManagementIF, ComponentEnablerIF, Remote
{
	/**
	 * Only the fallback path uses this array; newCall selects an entry by index (0 enable, 1
	 * handle, 2 isEnabled, 3 shutdown), so reordering it changes which remote method runs.
	 */
	private static final Operation[] operations = {
		new Operation("void enable(boolean)"),
		new Operation("void handle(com.hp.sanmgr.cs.harvester.messages.Message)"),
		new Operation("boolean isEnabled()"),
		new Operation("void shutdown()")
	};
	
	/**
	 * Passed with every fallback newCall; the Method-based path sends a per-method hash instead.
	 */
	private static final long interfaceHash = 5806570923615315102L;
	
	private static final long serialVersionUID = 2;
	
	private static boolean useNewInvoke;
	private static java.lang.reflect.Method $method_enable_0;
	private static java.lang.reflect.Method $method_handle_1;
	private static java.lang.reflect.Method $method_isEnabled_2;
	private static java.lang.reflect.Method $method_shutdown_3;
	
	static {
		// Any NoSuchMethodException in this block, whether from the invoke probe or a method
		// lookup, lands in the catch and leaves every call on the fallback path.
		try {
			RemoteRef.class.getMethod("invoke", new Class[] {
						Remote.class,
						java.lang.reflect.Method.class,
						Object[].class,
						long.class });
			useNewInvoke = true;
			
			$method_enable_0 = ComponentEnablerIF.class
					.getMethod("enable", new Class[] { boolean.class });
			
			$method_handle_1 = HarvesterManagementIF.class
					.getMethod("handle", new Class[] {
						com.hp.sanmgr.cs.harvester.messages.Message.class });
			
			$method_isEnabled_2 = ComponentEnablerIF.class
					.getMethod("isEnabled", new Class[0]);
			
			$method_shutdown_3 = HarvesterManagementIF.class
					.getMethod("shutdown", new Class[0]);
		} catch (NoSuchMethodException e) {
			useNewInvoke = false;
		}
	}
	
	public HarvesterManagement_Stub() {}
	
	public HarvesterManagement_Stub(final RemoteRef ref) {
		super(ref);
	}
	
	public void enable(final boolean flag) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// The flag is boxed because invoke takes an Object array.
				ref.invoke(this, $method_enable_0, new Object[] { new Boolean(flag) }, 7078568985502512080L);
			} else {
				// Index 0 selects the enable entry in operations.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// The flag is written as a primitive, so the remote side must read exactly one
					// boolean.
					out.writeBoolean(flag);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
	
	public void handle(final com.hp.sanmgr.cs.harvester.messages.Message msg) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_handle_1, new Object[] { msg }, 5680568174729189576L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// The message is serialized, so its class must be serializable for marshalling
					// to succeed.
					out.writeObject(msg);
				} catch (java.io.IOException ex) {
					throw new MarshalException("error marshalling arguments", ex);
				}
				
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
	
	public boolean isEnabled() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// There are no arguments, so null is passed; the result must be a Boolean or the
				// cast fails.
				Object $result = ref.invoke(this, $method_isEnabled_2, null, 2149366798248456458L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				// The call is sent before its input stream is read, because the return value
				// arrives only after invoke.
				ref.invoke(call);
				try {
					ObjectInput in = call.getInputStream();
					boolean $result = in.readBoolean();
					return $result;
				} catch (java.io.IOException ex) {
					throw new UnmarshalException("error unmarshalling return", ex);
				} finally {
					// Runs in finally, so done releases the call even when reading the boolean
					// fails.
					ref.done(call);
				}
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
	
	public void shutdown() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// Like isEnabled, this passes null arguments; the void return value is ignored.
				ref.invoke(this, $method_shutdown_3, null, -7207851917985848402L);
			} else {
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
}
