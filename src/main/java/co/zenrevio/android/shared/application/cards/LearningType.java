/*
 * Names the two ways a card can be practised: writing or remembering.
 */
package co.zenrevio.android.shared.application.cards;

public enum LearningType {
	Writing, 
	Remembering
}
