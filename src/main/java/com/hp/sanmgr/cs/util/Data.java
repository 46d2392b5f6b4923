package com.hp.sanmgr.cs.util;

/**
 * One item of harvested data, handed to <code>DataContentHandler</code>s.
 */
public interface Data
{
}
