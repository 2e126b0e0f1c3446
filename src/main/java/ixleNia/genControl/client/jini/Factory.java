/*
 * Creates the concrete Client for one discovered Slots service; Exchange calls it and turns any
 * thrown exception into a null occupant.
 */
package ixleNia.genControl.client.jini;

import ixleNia.genControl.client.server.Slots;

import net.jini.core.lookup.ServiceID;

public interface Factory
{

  Client createClient(ThreadGroup p_rThreadGroup,
		      int p_iPriority,
		      Steward p_rSteward,
		      Log p_rLog,
		      ServiceID p_rServiceID,
		      Slots p_rSlots,
		      String p_strName)
    throws Exception;

}
