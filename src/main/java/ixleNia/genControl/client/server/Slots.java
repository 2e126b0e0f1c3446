package ixleNia.genControl.client.server;

/** The service type under which roblet servers are listed at Jini lookup services. */

public interface Slots
{
}
