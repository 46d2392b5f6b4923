/*
 * Stand-in for JCore's com.hp.jcore.framework.ComponentInfo, which no registry
 * serves: what the host tells a component about itself. Nothing is read from
 * it here.
 */
package com.hp.jcore.framework;

/**
 * The host's description of a started component.
 */
public class ComponentInfo
{
}
