package com.hp.sanmgr.cs.util.resources;

import java.util.HashMap;

/**
 * The named values that describe a <code>Key</code>.
 */
public class KeyDescriptor extends HashMap
{
}
