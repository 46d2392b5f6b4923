/*
 * Server-side RMI dispatcher for HarvesterManagement. dispatch turns an incoming call into an
 * operation number and reads any arguments from the call's input stream. It then invokes the
 * matching method on the HarvesterManagement object and writes any result to the result stream.
 * Operation numbers 0 to 3 follow the order of the operations array: enable, handle, isEnabled,
 * shutdown.
 */
package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.harvester.messages.Message;

public final class HarvesterManagement_Skel implements java.rmi.server.Skeleton
{
	private static final java.rmi.server.Operation[] operations = {
			new java.rmi.server.Operation("void enable(boolean)"),
			new java.rmi.server.Operation("void handle(com.hp.sanmgr.cs.harvester.messages.Message)"),
			new java.rmi.server.Operation("boolean isEnabled()"),
			new java.rmi.server.Operation("void shutdown()") };

	/**
	 * Checked against the caller's hash when the caller names the operation by number; a mismatch
	 * raises SkeletonMismatchException.
	 */
	private static final long interfaceHash = 5806570923615315102L;

	public HarvesterManagement_Skel()
	{
	}

	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
			throws java.lang.Exception
	{
		// A negative opnum means the caller identified the method by hash. Each known hash is
		// mapped to its index in operations, and an unknown hash is rejected with
		// UnmarshalException.
		if (opnum < 0)
		{
			if (hash == 7078568985502512080L)
			{
				opnum = 0;
			} else if (hash == 5680568174729189576L)
			{
				opnum = 1;
			} else if (hash == 2149366798248456458L)
			{
				opnum = 2;
			} else if (hash == -7207851917985848402L)
			{
				opnum = 3;
			} else
			{
				throw new java.rmi.UnmarshalException("invalid method hash");
			}
		} else
		{
			if (hash != interfaceHash)
				throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
		}

		// The cast throws ClassCastException if the object passed in is not a HarvesterManagement.
		HarvesterManagement server = (HarvesterManagement) obj;

		switch (opnum)
		{
			case 0:
			{
				boolean $param_boolean_1;
				try
				{
					java.io.ObjectInput in = theCall.getInputStream();
					$param_boolean_1 = in.readBoolean();
				} catch (java.io.IOException ex)
				{
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} finally
				{
					// Releasing in finally frees the input stream even when reading the argument
					// fails, and always before the server method runs.
					theCall.releaseInputStream();
				}
				server.enable($param_boolean_1);
				try
				{
					// Opening the result stream with true reports a normal return even though
					// enable returns nothing.
					theCall.getResultStream(true);
				} catch (java.io.IOException ioex)
				{
					throw new java.rmi.MarshalException("error marshalling return", ioex);
				}
				break;
			}

			case 1:
			{
				Message $param_Message_1;
				try
				{
					java.io.ObjectInput in = theCall.getInputStream();
					$param_Message_1 = (Message) in.readObject();
				} catch (java.io.IOException ex)
				{
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} catch (java.lang.ClassNotFoundException ex)
				{
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} finally
				{
					theCall.releaseInputStream();
				}
				server.handle($param_Message_1);
				try
				{
					theCall.getResultStream(true);
				} catch (java.io.IOException ioex)
				{
					throw new java.rmi.MarshalException("error marshalling return", ioex);
				}
				break;
			}

			case 2:
			{
				// isEnabled takes no arguments, so the input stream is released at once.
				theCall.releaseInputStream();
				boolean $result = server.isEnabled();
				try
				{
					java.io.ObjectOutput out = theCall.getResultStream(true);
					out.writeBoolean($result);
				} catch (java.io.IOException ex)
				{
					throw new java.rmi.MarshalException("error marshalling return", ex);
				}
				break;
			}

			case 3:
			{
				theCall.releaseInputStream();
				server.shutdown();
				try
				{
					theCall.getResultStream(true);
				} catch (java.io.IOException ioex)
				{
					throw new java.rmi.MarshalException("error marshalling return", ioex);
				}
				break;
			}

			default:
				throw new java.rmi.UnmarshalException("invalid method number");
		}
	}

	public java.rmi.server.Operation[] getOperations()
	{
		// Returns a copy so callers cannot alter the shared static array.
		return operations.clone();
	}

}
