package co.zenrevio.android.anchors;

/**
 * Definicje trybow widoku activity
 */
public enum ActivityModel {
    GeneralList, Vote, CreateNew, Details, ShowAnchorsForWord
}
