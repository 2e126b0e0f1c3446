/*
 * Receives log output as a source object and a message.
 */
package ixleNia.genControl.client.gM;

public interface LogM
{
  void log (Object p_rObject, Object p_rLog);
}
