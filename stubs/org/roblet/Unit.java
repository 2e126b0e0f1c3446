package org.roblet;

/**
 * Stand-in for the roblet library's Unit, which no package registry serves: the marker interface
 * that the interfaces of a roblet server's units extend. It has no members.
 */
public interface Unit {
}
