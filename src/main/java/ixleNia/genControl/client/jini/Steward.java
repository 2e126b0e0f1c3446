package ixleNia.genControl.client.jini;

/** Handle carrying the data a Client needs to set up its Occupant base.
*/
public interface Steward
{
}
