/*
 * Five command constants; the enum has no fields or methods.
 */
package co.zenrevio.android.components.common;

public enum CurrentCommand
{
	Know, NotSure, DontKnow, NotSpecified, PutOff
}
